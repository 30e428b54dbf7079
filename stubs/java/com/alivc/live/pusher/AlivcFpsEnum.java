// Stand-in for the Alivc live push SDK: the enum AlivcFpsEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcFpsEnum {
    FPS_8,
    FPS_25
}
