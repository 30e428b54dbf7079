/*
 * Runs one system permission request for a caller and reports the outcome as the activity result.
 * A caller starts it through startActivityForResult with its own request code and the permissions.
 * onCreate asks for them once, and onRequestPermissionsResult turns the answer into
 * PERMISSIONS_GRANTED or PERMISSIONS_DENIED and finishes, so the caller's onActivityResult sees
 * that code.
 */
package live.cnr.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * 权限申请页面：申请传入的权限，全部授予时返回PERMISSIONS_GRANTED，有拒绝时返回PERMISSIONS_DENIED
 */
public class PermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限申请的请求码
    private static final String EXTRA_PERMISSIONS = "live.cnr.cn.permission.extra_permission";

    /**
     * The caller's requestCode comes back in its onActivityResult, and the permissions travel in
     * the intent as a String array.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the request is still pending, so it is not asked again.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes are left to the superclass and do not finish the page.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result (the request was cancelled) counts as refused.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            // For example, results {GRANTED, DENIED} give PERMISSIONS_DENIED.
            setResult(allGranted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
            finish();
        }
    }
}
