// Stand-in for the Alivc live push SDK: AlivcLivePushError, the type the error listener receives.
// The stand-in pusher raises no system or SDK errors (a failed connection goes to the network
// listener), so nothing builds one.
package com.alivc.live.pusher;

public class AlivcLivePushError {
}
