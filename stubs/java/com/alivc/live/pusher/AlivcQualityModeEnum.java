// Stand-in for the Alivc live push SDK: the enum AlivcQualityModeEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum {
    QM_FLUENCY_FIRST
}
