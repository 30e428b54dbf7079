/*
 * Creates app folders: a base folder /CNRLIVE and its video subfolder. Each is placed under
 * external storage when that is mounted writable, otherwise under the app cache directory.
 * createDir joins the root path and the relative path by string concatenation and makes any
 * missing parents with mkdirs. It returns the File whether or not creation worked; the outcome is
 * only logged.
 */
package live.cnr.cn.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * Not final, but PATHAUDIORECORD is computed from it once, so changing PATHNAME later leaves
     * the video path unchanged.
     */
    public static String PATHNAME = "/CNRLIVE";
    public static String PATHAUDIORECORD = PATHNAME + "/video";

    public static File createBaseDir(Context context) {
        return  createDir(context, PATHNAME);
    }

    public static File createVideoDir(Context context) {
        return  createDir(context, PATHAUDIORECORD);
    }

    private static File createDir(Context context,String parentPath) {
        File directory;
        if (isExternalStorageWritable()) {
            directory = Environment.getExternalStorageDirectory();
        } else {
            directory = context.getCacheDir();
        }
        // For example, root /sdcard with PATHAUDIORECORD gives /sdcard/CNRLIVE/video.
        File folderDir = new File(directory.getAbsolutePath() + parentPath);
        Mlog.e("folderDir",directory.getAbsolutePath() + parentPath);
        if (!folderDir.exists()) {
            // The result is only logged, so the returned folder may not exist.
            boolean succ = folderDir.mkdirs();
            Mlog.e("createVideoDir",""+succ);
        }
        return folderDir;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount makes createDir fall back to the cache
     * directory.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
