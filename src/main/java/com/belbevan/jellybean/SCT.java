/*
 * Starts and stops a native component. start hands the native side three values: the package name,
 * an MD5 hex of the first signing certificate, and a work directory ending in /sct under the files
 * directory. A return of 0 alone starts NetworkType and yields true. stop always stops both and
 * returns true, and both methods lock the class, so calls never interleave.
 */
package com.belbevan.jellybean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SCT {
    private static final String TAG = SCT.class.getSimpleName();

    public static synchronized boolean start(Context ctx) {

        boolean success = false;
        String pkg = ctx.getPackageName();

        String certMd5 = getCertMd5(ctx, pkg);

        String wd = ctx.getApplicationContext().getFilesDir().getAbsolutePath() + "/sct";

        if (0 == SCTUtil.sct_start(pkg, certMd5, wd)) {
            NetworkType.start(ctx);
            success = true;
        }

        return success;
    }

    public static synchronized boolean stop() {
        SCTUtil.sct_stop();
        NetworkType.stop();
        return true;
    }

    /**
     * Returns null when the package lookup or hashing throws, and that null is still passed on to
     * sct_start.
     */
    private static String getCertMd5(Context ctx, String pkg) {
        String retval = null;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            retval = Security.getMD5(pi.signatures[0].toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

}
