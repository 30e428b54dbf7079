// Stand-in for the Alivc live push SDK: AlivcLivePushErrorListener, as PushVideoActivity implements it.
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {
    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
