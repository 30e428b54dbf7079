/*
 * Gives the xUtils CommonCallback empty bodies, so a request site overrides only what it needs;
 * XUtil takes it as MyCallBack<String>, so onSuccess gets the response as text.
 */
package live.cnr.cn.inteface;

import org.xutils.common.Callback;

/**
 * 网络请求回调，调用处按需覆盖
 */
public class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType> {

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
