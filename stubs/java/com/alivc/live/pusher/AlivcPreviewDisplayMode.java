// Stand-in for the Alivc live push SDK: the enum AlivcPreviewDisplayMode, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcPreviewDisplayMode {
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL
}
