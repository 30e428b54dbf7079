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
        // Builds a new client on every call and replaces the old reference even while connected.
        // Connecting starts only when no open event has been seen yet. A malformed address is
        // caught and printed.
        try {
            initFlyingWordClient();
            if (mFlyingWordWebSocketClient != null && !TextUtils.isEmpty(mFlyingWordAddress) && !isFlyingWordConnected) {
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
                fWWebsocketHandler.sendEmptyMessage(1);
            }

            @Override
            public void onMessage(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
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
            public void onClose(int i, String s, boolean b) {
                fWWebsocketHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(Exception e) {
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
     * Becomes true only once onOpen has been handled. Two calls before then both start a
     * connection.
     */
    private boolean isFlyingWordConnected = false;

    private void connectFlyingWord() {
        Mlog.e("====connectFlyingWord", "connectFlyingWord");
        // connect() runs on a new thread so the caller is not blocked.
        new Thread() {
            @Override
            public void run() {
                mFlyingWordWebSocketClient.connect();
            }
        }.start();
    }

    /**
     * 关闭Socket连接
     */
    public void closedConnect() {
        // Closes only after an open event has been seen. Otherwise the client is left as is.
        if (mFlyingWordWebSocketClient != null && !TextUtils.isEmpty(mFlyingWordAddress) && isFlyingWordConnected) {
            mFlyingWordWebSocketClient.close();
            mFlyingWordWebSocketClient = null;
        }
    }
}
