// Stand-in for the Alivc live push SDK: AlivcLivePushStats, the pusher's state as
// AlivcLivePusher.getCurrentStatus reports it.
package com.alivc.live.pusher;

public enum AlivcLivePushStats {
    IDLE,
    INITIALIZED,
    PREVIEWED,
    PUSHED,
    PAUSED
}
