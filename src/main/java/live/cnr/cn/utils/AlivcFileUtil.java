/*
 * Copies every file listed under the alivc_resource asset folder into a folder of the same name on
 * external storage, one asset stream to one file in 8 KB chunks. copyAll is the entry point and
 * stops at the first IOException, leaving later files uncopied.
 */
package live.cnr.cn.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把assets/alivc_resource下的推流图片（暂停、网络差）复制到外部存储的alivc_resource目录，
 * CNRPushUtil从那里读取
 */
public class AlivcFileUtil {

    private static final String RESOURCE_DIR = "alivc_resource";

    public static void copyAll(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), RESOURCE_DIR);
        try {
            String[] names = context.getAssets().list(RESOURCE_DIR);
            // The result of mkdirs is ignored; if the folder cannot be made, the first
            // FileOutputStream throws and the loop ends.
            dir.mkdirs();
            for (String name : names) {
                copy(context, RESOURCE_DIR + "/" + name, new File(dir, name));
            }
        } catch (IOException e) {
            // Without storage permission the copy fails; the pusher then has no pause image.
            e.printStackTrace();
        }
    }

    private static void copy(Context context, String assetPath, File target) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
