package live.cnr.cn.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

import live.cnr.cn.constant.ApiConstant;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播和聊天室服务端连接管理类
 */

public class HostAndServerChatManager {
    private String presenterChatAddress;
    private String mRoomId;
    private WebSocketClient mWebSocketClient;
    /**
     * Static, so every instance shares this flag. The listener is each instance's own, so a
     * manager keeps no screen after it is gone.
     */
    private static boolean isPresenterChatConnected = false;
    private OnWebSocketStateListener mListener;

    public static boolean isPresenterChatConnected() {
        return isPresenterChatConnected;
    }

    public HostAndServerChatManager(String roomId, OnWebSocketStateListener listener) {
        mRoomId = roomId;
        mListener = listener;
    }

    public void connectWebSocket() {
        try {
            if (!isPresenterChatConnected) {
                // A client still connecting is closed before a new one replaces it.
                closeWebSocket();
                initSocketClient();
                connect();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化WebSocketClient
     */
    private void initSocketClient() throws URISyntaxException {
        // Inserts the room id into the WEBSOCKETURL format.
        presenterChatAddress = String.format(ApiConstant.WEBSOCKETURL, mRoomId);
        mWebSocketClient = new WebSocketClient(new URI(presenterChatAddress)) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // A client closed or replaced while it was still connecting closes as it opens.
                if (mWebSocketClient != this) {
                    close();
                    return;
                }
                websocketHandler.sendEmptyMessage(1);
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    StringBuffer builder = new StringBuffer();
                    // If "message" is missing, an empty string is still passed on.
                    if (jsonObject != null && jsonObject.has("message")) {
                        builder.append(jsonObject.get("message"));
                    }
                    Message msg = websocketHandler.obtainMessage(3);
                    msg.obj = builder.toString();
                    websocketHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A replaced client's events say nothing of the current one.
                if (mWebSocketClient != null && mWebSocketClient != this) {
                    return;
                }
                websocketHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(Exception e) {
                if (mWebSocketClient != null && mWebSocketClient != this) {
                    return;
                }
                websocketHandler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        };
    }

    /**
     * Handler bound to the Looper of the thread that builds the manager. Codes: 0 closed, 1 open,
     * 2 error, 3 message.
     */
    private Handler websocketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Mlog.i("====Chatmsg.what", msg.what + "");
            switch (msg.what) {
                case 0:

                    isPresenterChatConnected = false;
                    // mListener must be set before any event arrives.
                    mListener.onClosed("聊天室已断开!");
                    break;
                case 1:
                    isPresenterChatConnected = true;
                    mListener.onOpen("聊天室连接成功!");
                    break;
                case 2:
                    isPresenterChatConnected = false;
                    mListener.onError("聊天室连接失败!");
                    break;
                case 3:
                    mListener.onMessage(msg.obj.toString());
                    break;
            }
        }
    };

    private void connect() {
        Mlog.i("====chatConnect", "chatConnect");
        // The thread connects the client built for it, even once a close has cleared the field.
        final WebSocketClient client = mWebSocketClient;
        new Thread() {
            @Override
            public void run() {
                client.connect();
            }
        }.start();
    }

    /**
     * 关闭WebSocket连接
     */
    public void closeWebSocket() {
        // Closes and clears the client, connected or still connecting.
        if (mWebSocketClient != null && !TextUtils.isEmpty(presenterChatAddress)) {
            mWebSocketClient.close();
            mWebSocketClient = null;
        }
    }

    /**
     * 发送消息
     */
    public void sendMessage(String msg, String name) {
        // Uses the current client: connectWebSocket must have run, and after closeWebSocket the
        // field is null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", msg);
            jsonObject.put("userName", name);
            mWebSocketClient.send(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnWebSocketStateListener {
        void onClosed(String msg);

        void onError(String msg);

        void onMessage(String msg);

        void onOpen(String msg);
    }
}
