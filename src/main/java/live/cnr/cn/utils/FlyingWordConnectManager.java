package live.cnr.cn.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

import live.cnr.cn.entity.FlyingWord;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞屏连接Socket及接收消息通知UI更新
 */

public class FlyingWordConnectManager {
    private String mFlyingWordAddress;
    private WebSocketClient mFlyingWordWebSocketClient;
    private OnWebSocketStateListener mListener;


    public interface OnWebSocketStateListener {
        void onMessage(FlyingWord flyingWord);
    }

    public FlyingWordConnectManager(String flyingWordAddress, OnWebSocketStateListener listener) {
        mFlyingWordAddress = flyingWordAddress;
        mListener = listener;
    }

    /**
     * 连接飞屏
     */
    public void connectWebsocket() {
        // Builds and connects a new client only when no open event has been seen yet, so an open
        // connection is kept. A malformed address is caught and printed.
        try {
            if (!TextUtils.isEmpty(mFlyingWordAddress) && !isFlyingWordConnected) {
                // A client still connecting is closed before a new one replaces it.
                closedConnect();
                initFlyingWordClient();
                connectFlyingWord();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void initFlyingWordClient() throws URISyntaxException {
        // These callbacks run off the calling thread. Each one posts a code to the handler, so the
        // state flag and the listener are only touched on the handler's thread.
        mFlyingWordWebSocketClient = new WebSocketClient(new URI(mFlyingWordAddress)) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // A client closed or replaced while it was still connecting closes as it opens.
                if (mFlyingWordWebSocketClient != this) {
                    close();
                    return;
                }
                fWWebsocketHandler.sendEmptyMessage(1);
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    FlyingWord flyingWord = new FlyingWord();
                    // If msg or uname is missing, an empty FlyingWord is still delivered.
                    if (jsonObject != null && jsonObject.has("msg") && jsonObject.has("uname")) {
                        flyingWord.setMsg(jsonObject.optString("msg"));
                        flyingWord.setSender(jsonObject.optString("uname"));
                    }
                    Message msg = fWWebsocketHandler.obtainMessage(3);
                    msg.obj = flyingWord;
                    fWWebsocketHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A replaced client's events say nothing of the current one.
                if (mFlyingWordWebSocketClient != null && mFlyingWordWebSocketClient != this) {
                    return;
                }
                fWWebsocketHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(Exception e) {
                if (mFlyingWordWebSocketClient != null && mFlyingWordWebSocketClient != this) {
                    return;
                }
                fWWebsocketHandler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        };
    }

    /**
     * Handles these codes: 0 closed, 1 open, 2 error, 3 message. The no-arg Handler binds to the
     * creating thread's Looper, so the manager must be built on a Looper thread.
     */
    Handler fWWebsocketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Mlog.i("====FlyingWOrd---What", msg.what + "");
            switch (msg.what) {
                case 0:
                    isFlyingWordConnected = false;
                    break;
                case 1:
                    isFlyingWordConnected = true;
                    break;
                case 2:
                    isFlyingWordConnected = false;
                    break;
                case 3:
                    FlyingWord flyingWord = (FlyingWord) msg.obj;
                    mListener.onMessage(flyingWord);
                    break;
            }
        }
    };

    /**
     * Becomes true only once onOpen has been handled. A second call before then starts a new
     * connection, and the replaced client closes as it opens.
     */
    private boolean isFlyingWordConnected = false;

    private void connectFlyingWord() {
        Mlog.e("====connectFlyingWord", "connectFlyingWord");
        // connect() runs on a new thread so the caller is not blocked. The thread connects the
        // client built for it, even once a close has cleared the field.
        final WebSocketClient client = mFlyingWordWebSocketClient;
        new Thread() {
            @Override
            public void run() {
                client.connect();
            }
        }.start();
    }

    /**
     * 关闭Socket连接
     */
    public void closedConnect() {
        // Closes and clears the client, connected or still connecting.
        if (mFlyingWordWebSocketClient != null && !TextUtils.isEmpty(mFlyingWordAddress)) {
            mFlyingWordWebSocketClient.close();
            mFlyingWordWebSocketClient = null;
        }
    }
}
