/*
 * Polls a server for the state of one live task and broadcasts it. onStartCommand takes the task
 * id from the start intent, queries once, then starts a worker thread that every 10 seconds posts
 * a message to the handler, which queries again on the handler's thread. Each successful reply
 * sets the shared live_state field and broadcasts it. onDestroy sets threadDisable so the worker
 * loop ends after its current sleep.
 */
package live.cnr.cn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.constant.ApiConstant;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.utils.XUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveService extends Service {
    private int count = 0;
    private int live_state = 0;//直播状态
    /**
     * Only onDestroy sets this, and nothing resets it, so a loop started later on the same
     * instance would exit at once.
     */
    private boolean threadDisable = false;
    /**
     * Sent as the id parameter of every query; it keeps this value until an intent or setTaskId
     * replaces it.
     */
    String taskid = "error";
    final IBinder binder = new MyBinder();
    public class MyBinder extends Binder {
        public LiveService getService(){
            return LiveService.this;
        }

    }

    public void setTaskId(String taskid){
        this.taskid = taskid;
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The reply arrives asynchronously through the callback, so live_state changes only later, not
     * when this method returns.
     */
    private void getLiveState(){
        Map<String, Object> params = new HashMap<>();
        String url = ApiConstant.QUERYLIVETASK;
        params.put("id",taskid);
        params.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url, params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject mainObject = null;
                JSONObject dataobj = null;
                try {
                    mainObject = new JSONObject(result);
                    // Expects a data array whose first element holds live_state; a missing key or
                    // an empty array throws JSONException and leaves live_state unchanged.
                    dataobj = mainObject.getJSONArray("data").getJSONObject(0);
                    live_state = dataobj.getInt("live_state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so receivers then get the last known state,
                // which is 0 before any good reply.
                sendLiveState();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // No broadcast is sent on a network error, so receivers hear nothing for that
                // round.
                super.onError(ex, isOnCallback);
            }
        });
    }

    private void sendLiveState() {
        Intent intent = new Intent();
        intent.putExtra("live_state",live_state);
        intent.setAction("com.CNR.administrator.cnrlive.service");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reads the extra under key taskId, which replaces whatever id onStartCommand stored.
        taskid = intent.getStringExtra("taskId");
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        count = 0;
        threadDisable = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent must carry extras with the key taskid, which becomes the id of the
        // first query.
        Bundle bundle = intent.getExtras();
        taskid = bundle.getString("taskid");
        getLiveState();
        // Each start command starts another thread, so two starts give two loops polling in
        // parallel.
        new Thread(new MyThread()).start();
        // Killed by the system, the service comes back with this same intent, as it cannot poll
        // without the taskid in it.
        return START_REDELIVER_INTENT;
    }

    // 每10秒通知一次查询直播状态，服务销毁后停止
    public class MyThread implements Runnable {
        @Override
        public void run() {
            while (!threadDisable) {
                try {
                    // The sleep comes before the send, so the first repeat query follows the
                    // initial one by 10 seconds; an interrupt is swallowed and the loop goes on.
                    Thread.sleep(10000);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Built without a Looper argument, so it uses the looper of the thread creating the service,
     * and getLiveState runs there rather than on the worker thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getLiveState();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
