// Stand-in for the Alivc live push SDK: the enum AlivcPreviewOrientationEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum {
    ORIENTATION_PORTRAIT,
    ORIENTATION_LANDSCAPE_HOME_RIGHT
}
