// Stand-in for the yasea publisher's recording event handler (net.ossrs.yasea.SrsRecordHandler):
// it carries the screen's SrsRecordListener to SrsPublisher, which calls it on the main thread.
package net.ossrs.yasea;

import java.io.IOException;

public class SrsRecordHandler {
    final SrsRecordListener listener;

    public SrsRecordHandler(SrsRecordListener listener) {
        this.listener = listener;
    }

    /**
     * As LiveAudioActivity and LiveVideoActivity implement it.
     */
    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }
}
