// Stand-in for the yasea publisher (net.ossrs.yasea.SrsPublisher), with the members that
// LiveAudioActivity and LiveVideoActivity call. The camera, the encoder and the filters are devices:
// the stand-in only holds their state (camera on, camera id, filter, mic on). Publishing is real:
// startPublish opens a TCP connection to the rtmp:// URL's host and port (1935 when the URL has
// none) off the calling thread, and recording writes the file it is given. The RtmpHandler and
// SrsRecordHandler listeners hear what happened on the main thread.
package net.ossrs.yasea;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.seu.magicfilter.utils.MagicFilterType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;

public class SrsPublisher {
    private static final int DEFAULT_RTMP_PORT = 1935;
    /**
     * An MP4 file starts with its ftyp box. The stand-in has no frames to write after it.
     */
    private static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RtmpHandler rtmpHandler;
    private SrsRecordHandler recordHandler;

    private boolean cameraOn;
    private int cameraId;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private boolean sendSound = true;

    /**
     * The open connection while publishing, null otherwise.
     */
    private Socket socket;
    private boolean paused;
    /**
     * Every start and stop moves this on, so the result of an older connect that arrives late is
     * dropped.
     */
    private int publishId;

    private OutputStream recordOut;
    private String recordPath;

    /**
     * Audio only: no camera.
     */
    public SrsPublisher() {
    }

    /**
     * The stand-in camera draws nothing into the view.
     */
    public SrsPublisher(Context context, SrsCameraView view) {
    }

    public void setRtmpHandler(RtmpHandler handler) {
        rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    /**
     * The stand-in encoder raises no events.
     */
    public void setEncodeHandler(SrsEncodeHandler handler) {
    }

    // Encoder settings: they shape the frames of a real encoder, which the stand-in does not have.

    public void setSendAudioOnly(boolean audioOnly) {
    }

    public void setOutputResolution(int width, int height) {
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setVideoSmoothMode() {
    }

    public void setVideoHDMode() {
    }

    public void setScreenOrientation(int orientation) {
    }

    public void switchToSoftEncoder() {
    }

    // Camera, filter and mic state.

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public int getCamraId() {
        return cameraId;
    }

    public void switchCameraFace(int id) {
        cameraId = id;
    }

    public void switchCameraFilter(MagicFilterType type) {
        filterType = type;
    }

    public boolean isSendSoundWhenLive() {
        return sendSound;
    }

    public void setSendSoundWhenLive(boolean sendSound) {
        this.sendSound = sendSound;
    }

    /**
     * onRtmpConnecting, then onRtmpConnected, or, when the connection is not made,
     * onRtmpSocketException (refused, unreachable), onRtmpIOException (unknown host) or
     * onRtmpIllegalArgumentException (no host in the URL). A connection still open from an
     * earlier start is closed first.
     */
    public void startPublish(final String rtmpUrl) {
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
        paused = false;
        final int id = ++publishId;
        mainHandler.post(() -> rtmpHandler.getListener().onRtmpConnecting("connecting to " + rtmpUrl));
        new Thread(() -> {
            Socket s = new Socket();
            Exception failure = null;
            try {
                URI uri = URI.create(rtmpUrl);
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() != -1 ? uri.getPort() : DEFAULT_RTMP_PORT));
            } catch (IOException | IllegalArgumentException e) {
                closeQuietly(s);
                failure = e;
            }
            final Exception f = failure;
            mainHandler.post(() -> {
                if (id != publishId) {
                    // stopped or started again meanwhile
                    closeQuietly(s);
                    return;
                }
                RtmpHandler.RtmpListener listener = rtmpHandler.getListener();
                if (f == null) {
                    socket = s;
                    listener.onRtmpConnected("connected to " + rtmpUrl);
                } else if (f instanceof SocketException) {
                    listener.onRtmpSocketException((SocketException) f);
                } else if (f instanceof IOException) {
                    listener.onRtmpIOException((IOException) f);
                } else {
                    listener.onRtmpIllegalArgumentException((IllegalArgumentException) f);
                }
            });
        }).start();
    }

    /**
     * Stops sending; the connection stays open until stopPublish or the next startPublish.
     */
    public void pausePublish() {
        if (socket != null) {
            paused = true;
        }
    }

    /**
     * Closes the connection and tells onRtmpStopped; a connect still under way is dropped.
     */
    public void stopPublish() {
        publishId++;
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
            paused = false;
            mainHandler.post(() -> rtmpHandler.getListener().onRtmpStopped());
        }
    }

    /**
     * Creates the file and writes the MP4 header: onRecordStarted(path), or onRecordIOException.
     */
    public void startRecord(final String path) {
        try {
            recordOut = new FileOutputStream(path);
            recordOut.write(MP4_HEADER);
            recordPath = path;
            mainHandler.post(() -> recordHandler.listener.onRecordStarted(path));
        } catch (final IOException e) {
            mainHandler.post(() -> recordHandler.listener.onRecordIOException(e));
        }
    }

    /**
     * Closes the file being recorded, if any: onRecordFinished(path), or onRecordIOException.
     */
    public void stopRecord() {
        if (recordOut != null) {
            final String path = recordPath;
            try {
                recordOut.close();
                mainHandler.post(() -> recordHandler.listener.onRecordFinished(path));
            } catch (final IOException e) {
                mainHandler.post(() -> recordHandler.listener.onRecordIOException(e));
            }
            recordOut = null;
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
        }
    }
}
