// Stand-in for the Alivc live push SDK: AlivcLivePushCustomDetect, the face-detect hook that
// CNRPushUtil installs on the pusher.
package com.alivc.component.custom;

public interface AlivcLivePushCustomDetect {
    void customDetectCreate();

    long customDetectProcess(long data, int width, int height, int rotation, int format, long extra);

    void customDetectDestroy();
}
