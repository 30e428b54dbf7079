/*
 * Declares the native calls and loads the two native libraries, sct first, when the class
 * initializes.
 */
package com.belbevan.jellybean;

final class SCTUtil {

    static {
        System.loadLibrary("sct");
        System.loadLibrary("com_belbevan");
    }

    static native void setNetworkType(int type);
    static native int  sct_start(String pkg, String cert_md5, String work_dir);
    static native void sct_stop();
}
