// Stand-in for the Alivc live push SDK: AlivcLivePushConfig, the settings CNRPushUtil passes to
// AlivcLivePusher.init. The pusher reads the camera type and the beauty switch. The rest set up the
// encoder, the picture and the retries of a real device, which the stand-in does not have, so they
// are not kept.
package com.alivc.live.pusher;

public class AlivcLivePushConfig {
    AlivcLivePushCameraTypeEnum cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
    boolean beautyOn;

    public void setCameraType(AlivcLivePushCameraTypeEnum cameraType) {
        this.cameraType = cameraType;
    }

    public void setBeautyOn(boolean beautyOn) {
        this.beautyOn = beautyOn;
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum orientation) {
    }

    public void setResolution(AlivcResolutionEnum resolution) {
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
    }

    public void setPausePushImage(String path) {
    }

    public void setNetworkPoorPushImage(String path) {
    }

    public void setPreviewDisplayMode(AlivcPreviewDisplayMode displayMode) {
    }

    public void setMinFps(AlivcFpsEnum fps) {
    }

    public void setFps(AlivcFpsEnum fps) {
    }

    public void setAudioSamepleRate(AlivcAudioSampleRateEnum sampleRate) {
    }

    public void setVideoEncodeGop(AlivcVideoEncodeGopEnum gop) {
    }

    public void setConnectRetryInterval(int interval) {
    }

    public void setConnectRetryCount(int count) {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setVideoEncodeMode(AlivcEncodeModeEnum encodeMode) {
    }

    public void setEnableAutoResolution(boolean enable) {
    }

    public void setBeautyLevel(AlivcBeautyLevelEnum level) {
    }

    public void setBeautyCheekPink(int value) {
    }

    public void setBeautyWhite(int value) {
    }

    public void setBeautyBuffing(int value) {
    }

    public void setBeautyRuddy(int value) {
    }

    public void setBeautyThinFace(int value) {
    }

    public void setBeautyShortenFace(int value) {
    }

    public void setBeautyBigEye(int value) {
    }

    public void setAudioOnly(boolean audioOnly) {
    }

    public void setVideoOnly(boolean videoOnly) {
    }
}
