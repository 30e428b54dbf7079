// Stand-in for the yasea publisher's encoder event handler (net.ossrs.yasea.SrsEncodeHandler).
// The encoder is a device and the stand-in one raises no events, so the listener is not kept.
package net.ossrs.yasea;

public class SrsEncodeHandler {

    public SrsEncodeHandler(SrsEncodeListener listener) {
    }

    /**
     * As LiveAudioActivity and LiveVideoActivity implement it.
     */
    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }
}
