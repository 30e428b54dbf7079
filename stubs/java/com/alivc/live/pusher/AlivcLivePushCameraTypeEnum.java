// Stand-in for the Alivc live push SDK: the enum AlivcLivePushCameraTypeEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_FRONT
}
