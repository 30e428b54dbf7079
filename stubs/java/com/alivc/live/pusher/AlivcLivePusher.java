// Stand-in for the Alivc live push SDK: AlivcLivePusher, with the members CNRPushUtil,
// PushVideoActivity and PushBeautyDialog call. The camera and the beauty renderer are devices: the
// stand-in only holds their state (preview on, front or back camera, zoom, denoise, beauty). The
// push is real: startPush opens a TCP connection to the rtmp:// URL's host and port (1935 when the
// URL has none) off the calling thread, and the listeners hear the outcome on the main thread.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class AlivcLivePusher {
    private static final int DEFAULT_RTMP_PORT = 1935;
    /**
     * The largest zoom of the stand-in camera.
     */
    private static final int MAX_ZOOM = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlivcLivePushInfoListener infoListener;
    private AlivcLivePushNetworkListener networkListener;
    private AlivcLivePushCustomDetect customDetect;
    private AlivcLivePushCustomFilter customFilter;

    private boolean initialized;
    private boolean previewing;
    private boolean frontCamera;
    private boolean beautyOn;
    private boolean audioDenoise;
    private int zoom = 1;

    private String pushUrl;
    /**
     * The open connection while pushing, null otherwise.
     */
    private Socket socket;
    private boolean paused;
    /**
     * Every connect and stop moves this on, so the result of an older connect that arrives late
     * is dropped.
     */
    private int connectId;

    public void init(Context context, AlivcLivePushConfig config) {
        initialized = true;
        frontCamera = config.cameraType == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
        beautyOn = config.beautyOn;
    }

    public void setCustomDetect(AlivcLivePushCustomDetect customDetect) {
        this.customDetect = customDetect;
    }

    public void setCustomFilter(AlivcLivePushCustomFilter customFilter) {
        this.customFilter = customFilter;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        infoListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        networkListener = listener;
    }

    /**
     * The stand-in has no system or SDK errors to report: a failed connection goes to the network
     * listener.
     */
    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
    }

    /**
     * The preview brings up the detect and filter hooks; beauty starts as the config set it.
     */
    public void startPreview(SurfaceView view) {
        previewing = true;
        if (customDetect != null) {
            customDetect.customDetectCreate();
        }
        if (customFilter != null) {
            customFilter.customFilterCreate();
            customFilter.customFilterSwitch(beautyOn);
        }
        mainHandler.post(() -> {
            if (infoListener != null) {
                infoListener.onPreviewStarted(this);
            }
        });
    }

    public void stopPreview() {
        previewing = false;
        if (customFilter != null) {
            customFilter.customFilterDestroy();
        }
        if (customDetect != null) {
            customDetect.customDetectDestroy();
        }
        mainHandler.post(() -> {
            if (infoListener != null) {
                infoListener.onPreviewStoped(this);
            }
        });
    }

    /**
     * Connected: onPushStarted. Not connected (refused, unknown host, bad URL): onConnectFail.
     */
    public void startPush(String url) {
        pushUrl = url;
        connect(false);
    }

    /**
     * Drops the current connection and connects again, to url or, when it is null, to the last
     * push URL: onReconnectStart, then onReconnectSucceed or onReconnectFail.
     */
    public void reconnectPushAsync(String url) {
        if (url != null) {
            pushUrl = url;
        }
        mainHandler.post(() -> {
            if (networkListener != null) {
                networkListener.onReconnectStart(this);
            }
        });
        connect(true);
    }

    private void connect(final boolean reconnect) {
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
        paused = false;
        final int id = ++connectId;
        final String url = pushUrl;
        new Thread(() -> {
            Socket s = new Socket();
            boolean connected;
            try {
                URI uri = URI.create(url);
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() != -1 ? uri.getPort() : DEFAULT_RTMP_PORT));
                connected = true;
            } catch (Exception e) {
                closeQuietly(s);
                connected = false;
            }
            final boolean ok = connected;
            mainHandler.post(() -> {
                if (id != connectId) {
                    // stopped or connected again meanwhile
                    closeQuietly(s);
                    return;
                }
                if (ok) {
                    socket = s;
                    if (reconnect) {
                        if (networkListener != null) {
                            networkListener.onReconnectSucceed(this);
                        }
                    } else if (infoListener != null) {
                        infoListener.onPushStarted(this);
                    }
                } else if (networkListener != null) {
                    if (reconnect) {
                        networkListener.onReconnectFail(this);
                    } else {
                        networkListener.onConnectFail(this);
                    }
                }
            });
        }).start();
    }

    /**
     * Only a running push pauses; the connection stays open.
     */
    public void pause() {
        if (socket != null && !paused) {
            paused = true;
            mainHandler.post(() -> {
                if (infoListener != null) {
                    infoListener.onPushPauesed(this);
                }
            });
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            mainHandler.post(() -> {
                if (infoListener != null) {
                    infoListener.onPushResumed(this);
                }
            });
        }
    }

    /**
     * Closes the connection and tells onPushStoped; a connect still under way is dropped.
     */
    public void stopPush() {
        connectId++;
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
            paused = false;
            mainHandler.post(() -> {
                if (infoListener != null) {
                    infoListener.onPushStoped(this);
                }
            });
        }
    }

    public void destroy() {
        stopPush();
        if (previewing) {
            stopPreview();
        }
        initialized = false;
    }

    public AlivcLivePushStats getCurrentStatus() {
        if (paused) {
            return AlivcLivePushStats.PAUSED;
        }
        if (socket != null) {
            return AlivcLivePushStats.PUSHED;
        }
        if (previewing) {
            return AlivcLivePushStats.PREVIEWED;
        }
        return initialized ? AlivcLivePushStats.INITIALIZED : AlivcLivePushStats.IDLE;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setAudioDenoise(boolean on) {
        audioDenoise = on;
    }

    public void setBeautyOn(boolean on) {
        beautyOn = on;
        if (previewing && customFilter != null) {
            customFilter.customFilterSwitch(on);
        }
    }

    /**
     * The stand-in camera has no lens to focus.
     */
    public void focusCameraAtAdjustedPoint(float x, float y, boolean autoFocus) {
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    public void setZoom(int zoom) {
        this.zoom = Math.min(zoom, MAX_ZOOM);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
        }
    }
}
