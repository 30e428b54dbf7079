/*
 * Wraps one Alivc live pusher. The constructor builds a push configuration from the field
 * defaults; initPusher creates and initializes the pusher with it and installs face-detect and
 * beauty-filter hooks. The remaining methods forward preview, push, camera and listener calls to
 * the pusher. Configuration setters only change the config object that initPusher passes to init.
 * Every forwarding method checks the pusher for null, so calls made before initPusher, after a
 * failed init or after destory do nothing, and the getters then return 0 or IDLE.
 */
package live.cnr.cn.utils;

import android.os.Environment;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcAudioSampleRateEnum;
import com.alivc.live.pusher.AlivcBeautyLevelEnum;
import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePushStats;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.AlivcVideoEncodeGopEnum;

import java.io.File;

import live.cnr.cn.application.CNRApplication;

/**
 * 推流辅助类
 */
public class CNRPushUtil {
    /**
     * Null until initPusher succeeds, and null again after a failed init or a successful destory.
     */
    private AlivcLivePusher mAlivcLivePusher;
    /**
     * Built once in the constructor and changed in place by the setters below.
     */
    private AlivcLivePushConfig mAlivcLivePushConfig;
    //滤镜
    private TaoBeautyFilter taoBeautyFilter;
    /**
     * Created by the pusher's detect-create hook, not here; the process and destroy hooks check it
     * for null.
     */
    private TaoFaceFilter taoFaceFilter;
    /**推流配置相关**/
    private AlivcPreviewOrientationEnum alivcPreviewOrientationEnum = AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT;
    private AlivcResolutionEnum alivcResolutionEnum = AlivcResolutionEnum.RESOLUTION_540P;
    private AlivcQualityModeEnum alivcQualityModeEnum = AlivcQualityModeEnum.QM_FLUENCY_FIRST;
    private AlivcPreviewDisplayMode alivcPreviewDisplayMode = AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL;
    private AlivcFpsEnum alivcMinFpsEnum = AlivcFpsEnum.FPS_8;
    private AlivcFpsEnum alivcFpsEnum = AlivcFpsEnum.FPS_25;
    private AlivcAudioSampleRateEnum alivcAudioSampleRateEnum = AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_44100 ;
    private AlivcVideoEncodeGopEnum alivcVideoEncodeGopEnum = AlivcVideoEncodeGopEnum.GOP_ONE;
    /**
     * Passed to setConnectRetryInterval, together with reConnectCount as the number of retries.
     */
    private int reConnectTime = 1000;
    private int reConnectCount = 5;
    private AlivcLivePushCameraTypeEnum alivcLivePushCameraTypeEnum = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
    private boolean autoFocus = false;
    private boolean beautyOn = false;
    private AlivcEncodeModeEnum alivcEncodeModeEnum = AlivcEncodeModeEnum.Encode_MODE_HARD;
    private boolean enableAutoResolution = false;
    private AlivcBeautyLevelEnum alivcBeautyLevelEnum = AlivcBeautyLevelEnum.BEAUTY_Professional;
    /**
     * Beauty strengths copied into the config by initPushConfig; no method here changes them
     * later.
     */
    private int mBeautyCheekPink = 0;
    private int mBeautyWhite = 100;
    private int mBeautyBuffing = 50;
    private int mBeautyRuddy = 20;
    private int mBeautyThinFace = 0;
    private int mBeautyShortenFace = 0;
    private int mBeautyBigEye = 0;
    /**
     * Returns the raw pusher, which may be null; callers using it skip the null checks of the
     * wrappers.
     */
    public AlivcLivePusher getAlivcLivePusher(){
        return mAlivcLivePusher;
    }

    /**
     * Only builds the config; no pusher exists until initPusher is called.
     */
    public CNRPushUtil() {
        initPushConfig();//配置推流
    }

    /**
     * Each call builds a new pusher from the current config and stores it in mAlivcLivePusher.
     */
    public void initPusher(){
        mAlivcLivePusher = new AlivcLivePusher();
        try {
            mAlivcLivePusher.init(CNRApplication.getInstance().getApplicationContext(),mAlivcLivePushConfig);
        } catch (Exception e) {
            e.printStackTrace();
            // A pusher whose init failed is dropped, so no hook is set on it and the calls below
            // do nothing.
            mAlivcLivePusher = null;
            return;
        }
        // The pusher drives these hooks through create, process and destroy; the face filter only
        // exists once create has run.
        mAlivcLivePusher.setCustomDetect(new AlivcLivePushCustomDetect() {
            @Override
            public void customDetectCreate() {
                taoFaceFilter = new TaoFaceFilter(CNRApplication.getInstance().getApplicationContext());
                taoFaceFilter.customDetectCreate();
            }

            @Override
            public long customDetectProcess(long data, int width, int height, int rotation, int format, long extra) {
                // Returns 0 while no face filter exists.
                return taoFaceFilter != null ? taoFaceFilter.customDetectProcess(data,width,height,rotation,format,extra) : 0;
            }

            @Override
            public void customDetectDestroy() {
                if (taoFaceFilter != null) {
                    taoFaceFilter.customDetectDestroy();
                }
            }
        });


        // Beauty hooks; param, switch and process calls are ignored or passed through while no
        // beauty filter exists.
        mAlivcLivePusher.setCustomFilter(new AlivcLivePushCustomFilter() {
            @Override
            public void customFilterCreate() {
                taoBeautyFilter = new TaoBeautyFilter();
                taoBeautyFilter.customFilterCreate();
            }

            @Override
            public void customFilterUpdateParam(float fSkinSmooth, float fWhiten, float fWholeFacePink, float fThinFaceHorizontal, float fCheekPink, float fShortenFaceVertical, float fBigEye) {
                if (taoBeautyFilter != null) {
                    taoBeautyFilter.customFilterUpdateParam(fSkinSmooth,fWhiten,fWholeFacePink,fThinFaceHorizontal,fCheekPink,fShortenFaceVertical,fBigEye);
                }
            }

            @Override
            public void customFilterSwitch(boolean on) {
                if (taoBeautyFilter != null) {
                    taoBeautyFilter.customFilterSwitch(on);
                }
            }

            @Override
            public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
                // With no filter the input texture goes back unchanged, so frames still pass; for
                // example texture 5 returns 5.
                return taoBeautyFilter != null ? taoBeautyFilter.customFilterProcess(inputTexture,textureWidth,textureHeight,extra) : inputTexture;
            }

            @Override
            public void customFilterDestroy() {
                if (taoBeautyFilter != null) {
                    taoBeautyFilter.customFilterDestroy();
                }
                // Cleared after destroy, so later hook calls fall through to pass-through until
                // create runs again.
                taoBeautyFilter = null;
            }
        });
    }


    /*
    * 设置推流配置
    */
    private void initPushConfig() {
        // Copies each field default into a fresh config; the orientation also chooses the pause
        // and poor-network image names.
        mAlivcLivePushConfig = new AlivcLivePushConfig();
        //设置横屏还是竖屏
        mAlivcLivePushConfig.setPreviewOrientation(alivcPreviewOrientationEnum);
        //设置分辨率
        mAlivcLivePushConfig.setResolution(alivcResolutionEnum);
        //设置提高质量优先还是流畅优先
        mAlivcLivePushConfig.setQualityMode(alivcQualityModeEnum);
        //设置后台推流图片
        if(alivcPreviewOrientationEnum == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT){
            // Only portrait picks the plain names; every other orientation, the default landscape
            // included, picks the _land images under alivc_resource in external storage.
            mAlivcLivePushConfig.setPausePushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/background_push.png");
            mAlivcLivePushConfig.setNetworkPoorPushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/poor_network.png");
        }else{
            mAlivcLivePushConfig.setPausePushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/background_push_land.png");
            mAlivcLivePushConfig.setNetworkPoorPushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/poor_network_land.png");
        }
        //设置推流预览模式，全屏拉伸还是视频等比显示
        mAlivcLivePushConfig.setPreviewDisplayMode(alivcPreviewDisplayMode);
        //设置最小帧率
        mAlivcLivePushConfig.setMinFps(alivcMinFpsEnum);
        //设置推流帧率
        mAlivcLivePushConfig.setFps(alivcFpsEnum);
        //设置音频采样率
        mAlivcLivePushConfig.setAudioSamepleRate(alivcAudioSampleRateEnum);
        //设置视频编码GOP大小
        mAlivcLivePushConfig.setVideoEncodeGop(alivcVideoEncodeGopEnum);
        //设置连接失败重试间隔
        mAlivcLivePushConfig.setConnectRetryInterval(reConnectTime);
        //设置失败重试连接次数
        mAlivcLivePushConfig.setConnectRetryCount(reConnectCount);
        //设置摄像头朝向前置还是后置
        mAlivcLivePushConfig.setCameraType(alivcLivePushCameraTypeEnum);
        //设置是否打开自动聚焦
        mAlivcLivePushConfig.setAutoFocus(autoFocus);
        //设置软编还是硬编
        mAlivcLivePushConfig.setVideoEncodeMode(alivcEncodeModeEnum);
        //设置是否开启分辨率自适应调整
        mAlivcLivePushConfig.setEnableAutoResolution(enableAutoResolution);
        //设置美颜是否打开
        mAlivcLivePushConfig.setBeautyOn(beautyOn);
        //设置美颜级别
        mAlivcLivePushConfig.setBeautyLevel(alivcBeautyLevelEnum);
        //设置美颜强度
        //腮红
        mAlivcLivePushConfig.setBeautyCheekPink(mBeautyCheekPink);
        //美白
        mAlivcLivePushConfig.setBeautyWhite(mBeautyWhite);
        //磨皮
        mAlivcLivePushConfig.setBeautyBuffing(mBeautyBuffing);
        //红润
        mAlivcLivePushConfig.setBeautyRuddy(mBeautyRuddy);
        // Thin face, shorten face and big eye all come from fields that start at 0.
        mAlivcLivePushConfig.setBeautyThinFace(mBeautyThinFace);
        mAlivcLivePushConfig.setBeautyShortenFace(mBeautyShortenFace);
        mAlivcLivePushConfig.setBeautyBigEye(mBeautyBigEye);
    }

    /**
     * 设置本地预览方向
     *
     * @param previewOrientationEnum
     */
    public void setPreviewOrientation(AlivcPreviewOrientationEnum previewOrientationEnum) {
        alivcPreviewOrientationEnum = previewOrientationEnum;
        mAlivcLivePushConfig.setPreviewOrientation(alivcPreviewOrientationEnum);
        // The pause and poor-network images follow the orientation, as in initPushConfig.
        String images = Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/";
        // For example, ORIENTATION_PORTRAIT gives background_push.png, while the default landscape
        // gives background_push_land.png.
        String land = alivcPreviewOrientationEnum == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT ? "" : "_land";
        mAlivcLivePushConfig.setPausePushImage(images + "background_push" + land + ".png");
        mAlivcLivePushConfig.setNetworkPoorPushImage(images + "poor_network" + land + ".png");
    }

    /**
     * 设置分辨率
     *
     * @param resolution 分辨率
     */
    public void setResolution(AlivcResolutionEnum resolution) {
        // Keeps the field in step with the config so both hold the same resolution.
        alivcResolutionEnum = resolution;
        mAlivcLivePushConfig.setResolution(resolution);
    }

    /**
     * 是否设置只推流音频
     */
    public void setAudioOnly(boolean audioOnly) {
        // Stored only in the config; unlike resolution, no field keeps this flag.
        mAlivcLivePushConfig.setAudioOnly(audioOnly);
    }

    /**
     * 是否设置只推流视频
     */
    public void setVideoOnly(boolean videoOnly) {
        mAlivcLivePushConfig.setVideoOnly(videoOnly);
    }

    /**
     * 开始直播预览
     */
    public void startPreviewAysnc(SurfaceView previewView) {
        // Does nothing unless initPusher has succeeded and destory has not run since.
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.startPreview(previewView);
        }
    }

    /**
     * 开始直播推流
     */
    public void startPushAysnc(String pushUrl) {
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.startPush(pushUrl);
        }
    }
    /**
     * 停止推流
     */
    public void stopPush() {
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.stopPush();
        }
    }

    /**
     * 恢复直播推流
     */
    public void resumeAsync(){
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.resume();
        }
    }

    /**
     * 暂停直播推流
     */
    public void pause(){
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.pause();
        }
    }
    /**
     * 重新连接直播推流
     */
    public void reconnectPushAsync(){
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.reconnectPushAsync(null);
        }
    }

    /**
     * 翻转镜头
     */
    public void switchCamera(){
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.switchCamera();
        }
    }

    /**
     * 停止直播预览
     */
    public void stopPreview(){
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.stopPreview();
        }
    }

    /**
     * 销毁推流器
     */
    public void destory(){
        // Destroys first, then clears the info listener, then drops the reference; if either call
        // throws, the field stays set and the exception is only printed.
        if (mAlivcLivePusher != null) {
            try {
                Mlog.e("destory");
                mAlivcLivePusher.destroy();
                mAlivcLivePusher.setLivePushInfoListener(null);
                mAlivcLivePusher = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 降噪开关
     */
    public void setAudioDenoise(boolean isAudioDenoise) {
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.setAudioDenoise(isAudioDenoise);
        }
    }

    /**
     * 聚焦到某一点
     */
    public void focusCameraAtAdjustedPoint(float x, float y, boolean autoFocus) {
        if (mAlivcLivePusher != null) {
            Mlog.e("focusCameraAtAdjustedPoint");
            mAlivcLivePusher.focusCameraAtAdjustedPoint(x,y,autoFocus);
        }
    }

    /**
     * Returns 0 when there is no pusher.
     */
    public float getMaxZoom() {
        return mAlivcLivePusher != null ? mAlivcLivePusher.getMaxZoom() : 0;
    }

    public void setZoom(float zoomFactor){
        if (mAlivcLivePusher != null) {
            Mlog.e("setZoom=="+zoomFactor);
            // The cast drops the fraction, so 2.7 becomes zoom 2.
            mAlivcLivePusher.setZoom((int)zoomFactor);
        }
    }
//获取推流状态
    public AlivcLivePushStats getLivePushStates() {
        // Reports IDLE when there is no pusher.
        return  mAlivcLivePusher != null ? mAlivcLivePusher.getCurrentStatus() : AlivcLivePushStats.IDLE;
    }

    /**
     * Like the network and error setters below, a listener given before initPusher is dropped, as
     * there is no pusher to hold it, so set listeners after initPusher.
     */
    public void setLivePushInfoListener(AlivcLivePushInfoListener alivcLivePushInfoListener) {
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.setLivePushInfoListener(alivcLivePushInfoListener);
        }
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener alivcLivePushNetworkListener){
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.setLivePushNetworkListener(alivcLivePushNetworkListener);
        }
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener alivcLivePushErrorListener) {
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.setLivePushErrorListener(alivcLivePushErrorListener);
        }
    }

}
