// Stand-in for the yasea publisher's RTMP event handler (com.github.faucamp.simplertmp.RtmpHandler):
// it carries the screen's RtmpListener to SrsPublisher, which calls it on the main thread.
package com.github.faucamp.simplertmp;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler {
    private final RtmpListener listener;

    public RtmpHandler(RtmpListener listener) {
        this.listener = listener;
    }

    public RtmpListener getListener() {
        return listener;
    }

    /**
     * As LiveAudioActivity and LiveVideoActivity implement it.
     */
    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }
}
