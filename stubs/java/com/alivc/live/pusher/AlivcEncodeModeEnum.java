// Stand-in for the Alivc live push SDK: the enum AlivcEncodeModeEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcEncodeModeEnum {
    Encode_MODE_HARD
}
