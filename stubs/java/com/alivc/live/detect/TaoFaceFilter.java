// Stand-in for the Alivc live push SDK's face detector (com.alivc.live.detect.TaoFaceFilter).
// A detector is a device: this one only knows whether it has been created and finds no faces.
package com.alivc.live.detect;

import android.content.Context;

public class TaoFaceFilter {
    private boolean created;

    public TaoFaceFilter(Context context) {
    }

    public void customDetectCreate() {
        created = true;
    }

    /**
     * Returns 0: no detection result for the frame.
     */
    public long customDetectProcess(long data, int width, int height, int rotation, int format, long extra) {
        return 0;
    }

    public void customDetectDestroy() {
        created = false;
    }
}
