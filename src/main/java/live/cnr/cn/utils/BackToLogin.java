/*
 * Finishes every activity registered with CNRApplication and opens LoginActivity; a non-Activity
 * context has no task, so FLAG_ACTIVITY_NEW_TASK is added or startActivity would throw.
 */
package live.cnr.cn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import live.cnr.cn.activity.LoginActivity;
import live.cnr.cn.application.CNRApplication;

/**
 * 登录失效（E00401）时关闭已打开的页面并回到登录页
 */
public class BackToLogin {

    public static void toLogin(Context context) {
        CNRApplication.getInstance().exit();
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
