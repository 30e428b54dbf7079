// Stand-in for the Alivc live push SDK's beauty filter (com.alivc.live.filter.TaoBeautyFilter).
// A filter is a renderer: this one only holds whether it is created and whether beauty is on, and
// hands every texture back as it came.
package com.alivc.live.filter;

public class TaoBeautyFilter {
    private boolean created;
    private boolean on;

    public void customFilterCreate() {
        created = true;
    }

    /**
     * The strengths would shape the rendering, which the stand-in does not do.
     */
    public void customFilterUpdateParam(float fSkinSmooth, float fWhiten, float fWholeFacePink, float fThinFaceHorizontal, float fCheekPink, float fShortenFaceVertical, float fBigEye) {
    }

    public void customFilterSwitch(boolean on) {
        this.on = on;
    }

    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        return inputTexture;
    }

    public void customFilterDestroy() {
        created = false;
    }
}
