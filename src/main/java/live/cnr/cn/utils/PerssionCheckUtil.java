package live.cnr.cn.utils;

import android.hardware.Camera;

/**
 * 相机是否可用（权限被禁止或相机被占用时打开会失败）
 */
public class PerssionCheckUtil {

    /**
     * Opens the back camera and releases it at once. False when it cannot be opened or there is
     * none (open returns null).
     */
    public static boolean cameraIsCanUse() {
        Camera camera;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        camera.release();
        return true;
    }
}
