/*
 * Shows a dialog whose single Switch toggles beauty on a pusher and reports each change.
 * newInstance stores the starting state in the arguments, so it survives recreation. The caller
 * then passes the pusher and a listener through the setters before showing it. Each user toggle
 * calls setBeautyOn on the pusher first and then the listener, skipping either one that is null.
 */
package live.cnr.cn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alivc.live.pusher.AlivcLivePusher;

import live.cnr.cn.R;

/**
 * 美颜开关对话框：开关推流的美颜，并把结果告诉监听者
 */
public class PushBeautyDialog extends DialogFragment {

    private static final String BEAUTY_ON_KEY = "beauty_on";

    private AlivcLivePusher mAlivcLivePusher;
    /**
     * Both references are plain fields and are not restored when the dialog is recreated, so they
     * stay null until set again.
     */
    private BeautyListener mBeautyListener;

    public interface BeautyListener {
        void onBeautySwitch(boolean checked);
    }

    public static PushBeautyDialog newInstance(boolean beautyOn) {
        PushBeautyDialog dialog = new PushBeautyDialog();
        Bundle args = new Bundle();
        args.putBoolean(BEAUTY_ON_KEY, beautyOn);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher) {
        mAlivcLivePusher = alivcLivePusher;
    }

    public void setBeautyListener(BeautyListener beautyListener) {
        mBeautyListener = beautyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root view is the Switch itself, hence the cast.
        Switch beautySwitch = (Switch) inflater.inflate(R.layout.dialog_push_beauty, container, false);
        // Set before the listener, so the starting state does not count as a change.
        beautySwitch.setChecked(getArguments().getBoolean(BEAUTY_ON_KEY));
        beautySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mAlivcLivePusher != null) {
                    mAlivcLivePusher.setBeautyOn(isChecked);
                }
                if (mBeautyListener != null) {
                    mBeautyListener.onBeautySwitch(isChecked);
                }
            }
        });
        return beautySwitch;
    }
}
