/*
 * Holds process-wide state. onCreate stores the single instance for getInstance and initializes
 * xUtils, which x.http() in XUtil relies on. It keeps the signed-in user's id, authorization
 * string and PersonInfo in fields only, and a list of activities that exit() finishes together.
 */
package live.cnr.cn.application;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

import live.cnr.cn.bean.PersonInfo;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils，保存登录信息和已打开的页面
 */
public class CNRApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static CNRApplication instance;
    /**
     * Activities stay here until exit(); nothing removes them when they finish by themselves.
     */
    private List<Activity> activityList = new LinkedList<>();
    private String userid;
    private String authorization;
    private PersonInfo personInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public static CNRApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有已添加的页面（不结束进程）
     */
    public void exit() {
        // Finishes every registered activity, then empties the list so a later exit() does not
        // finish them again.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }
}
