// Stand-in for the yasea publisher's camera preview view (net.ossrs.yasea.SrsCameraView), used as
// the preview in activity_live_new1. The camera is a device: the view shows no picture, it only
// takes its place in the layout.
package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SrsCameraView extends SurfaceView {

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
