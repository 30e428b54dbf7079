// Stand-in for the Alivc live push SDK: the enum AlivcBeautyLevelEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcBeautyLevelEnum {
    BEAUTY_Professional
}
