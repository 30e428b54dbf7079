// Stand-in for the Alivc live push SDK: the enum AlivcVideoEncodeGopEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcVideoEncodeGopEnum {
    GOP_ONE
}
