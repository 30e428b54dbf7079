/*
 * Hosts a video tab and an audio tab as fragments in one container. A tab click marks the chosen
 * icon, hides every fragment held, and shows the chosen one or adds it on first use, so each
 * fragment keeps its state while hidden. The user id and name from the launching intent go to each
 * fragment when it is created or taken up after a restore. Back asks for confirmation before
 * finishing, and permission results go to the fragment whose request code matches.
 */
package live.cnr.cn.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import live.cnr.cn.R;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.fragment.AudioFragment;
import live.cnr.cn.fragment.VideoFragment;
import live.cnr.cn.utils.StatusBarUtil;

public class MainActivityNew extends BaseActitity implements View.OnClickListener{
    private ImageView audioIv;
    private ImageView videoIv;
    private VideoFragment videoFragment;
    private AudioFragment audioFragment;
    private ImageView titleIm;
    /**
     * getStringExtra returns null for a missing extra, so these defaults can become null. The
     * checks before handing them to new fragments skip both null and empty values.
     */
    private String userid="";
    private String name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        new StatusBarUtil().setStatusBar(this);
        initData();
        initView();
        CNRApplication.getInstance().addActivity(this);

    }

    private void initData() {
        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        name = intent.getStringExtra("name");

    }

    private void initView() {
        titleIm = (ImageView) findViewById(R.id.title_pic_im);
        audioIv = (ImageView) findViewById(R.id.audio_tv);
        videoIv = (ImageView) findViewById(R.id.video_tv);
        audioIv.setOnClickListener(this);
        videoIv.setOnClickListener(this);
        // The tab icons must be found first, since setFragment selects the video one.
        setFragment();
    }
    /**
     * Initial state: the video tab is selected and the video fragment is added on first create.
     * After a recreation the fragment manager has restored the fragments: they are taken up again,
     * with the user id and name they lost, and only the video one is shown.
     */
    private void setFragment() {
        videoIv.setSelected(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        // Matches restored fragments by type, so each field points at the instance the manager
        // already holds rather than a second copy.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof VideoFragment) {
                videoFragment = (VideoFragment) fragment;
                // Restored fragments get the ids with no emptiness check, unlike new ones.
                videoFragment.sendUserId(userid, name);
            } else if (fragment instanceof AudioFragment) {
                audioFragment = (AudioFragment) fragment;
                audioFragment.setUserIdAndName(userid, name);
            }
        }
        // The hide and the later show or add go in one transaction and are applied together on
        // commit.
        hideFragments(tr);
        // Null here means no video fragment was restored, as on the first create.
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            tr.add(R.id.container_rl, videoFragment);
            if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(name)){
                videoFragment.sendUserId(userid,name);
            }
        } else {
            tr.show(videoFragment);
        }
        tr.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.audio_tv:
                //音频
                showAudioFragment();
                break;
            case R.id.video_tv:
                //视频
                showVideoFragment();
                break;

        }
    }

    /**
     * Marks the video tab and shows the video fragment, hiding the audio one if it is held.
     */
    private void showVideoFragment() {
        videoIv.setSelected(true);
        audioIv.setSelected(false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        hideFragments(tr);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            tr.add(R.id.container_rl, videoFragment);
        } else {
            tr.show(videoFragment);
        }
        tr.commit();
    }

    private void showAudioFragment() {
        videoIv.setSelected(false);
        audioIv.setSelected(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        hideFragments(tr);
        // The audio fragment is created on the first audio tab click and gets the ids only when
        // both are non-empty; later clicks only show the same instance.
        if (audioFragment == null) {
            audioFragment = new AudioFragment();
            tr.add(R.id.container_rl, audioFragment);
            if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(name)){
                audioFragment.setUserIdAndName(userid,name);
            }
        } else {
            tr.show(audioFragment);
        }
        tr.commit();
    }
    /**
     * A field still null, such as audioFragment before the first audio click, is skipped.
     */
    private void hideFragments(FragmentTransaction tr) {
        if (videoFragment != null) {
            tr.hide(videoFragment);
        }
        if (audioFragment != null) {
            tr.hide(audioFragment);
        }
    }
    /**
     * Confirm finishes this activity; cancel only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出应用?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back event opens the dialog, and holding the key adds none; every key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //弹出提示对话框
            dialog();
        }
        return false;
    }
    /**
     * The video fragment's request checks results 0 to 2 and reports to it. The audio fragment's
     * checks results 0 and 1 and reports to it. Other codes are ignored.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==VideoFragment.REQUEST_CODE){
        int deniedCount = 0;
        // Process permissions results
        if(grantResults.length>=1){
            boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!writePermissionGranted) {
                deniedCount++;
            }
            boolean recordPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!recordPermissionGranted) {
                deniedCount++;
            }
            boolean cameraPermissionGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (!cameraPermissionGranted) {
                deniedCount++;
            }


            // True only when no result was denied. For example, granted, denied, granted gives
            // deniedCount 1 and false.
            boolean cameraAndAudioPermissionGranted = (deniedCount == 0);

            // Without a held video fragment, the result is dropped.
            if (videoFragment!=null) {
                videoFragment.setPermission(cameraAndAudioPermissionGranted);
            }
        }
        }else if(requestCode==AudioFragment.REQ_PERMISSION){
            int deniedCount = 0;
            // Process permissions results
            if(grantResults.length>=1){
                boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!writePermissionGranted) {
                    deniedCount++;
                }
                boolean recordPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    deniedCount++;
                }


                // Same rule over two results: both granted gives 0 and true.
                boolean cameraAndAudioPermissionGranted = (deniedCount == 0);
            // The result is dropped if the audio fragment hasn't been created yet.
            if (audioFragment!=null) {
                audioFragment.setPermission(cameraAndAudioPermissionGranted);
            }
            }
        }


    }

}
