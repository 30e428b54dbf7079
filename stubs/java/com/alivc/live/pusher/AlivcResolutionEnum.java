// Stand-in for the Alivc live push SDK: the enum AlivcResolutionEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_360P,
    RESOLUTION_540P,
    RESOLUTION_720P
}
