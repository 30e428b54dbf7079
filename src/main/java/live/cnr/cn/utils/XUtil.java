/*
 * Builds xUtils RequestParams from an optional map and sends them asynchronously through x.http(),
 * with results arriving in the caller's MyCallBack. Post writes each entry as a form body field
 * and Get as a query parameter; a null map sends none.
 */
package live.cnr.cn.utils;

import java.util.Map;

import live.cnr.cn.inteface.MyCallBack;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * xUtils网络请求封装
 */
public class XUtil {

    /**
     * POST表单：每个值以String.valueOf转成文本（调用处会放入Editable和Integer）。map可为null。
     */
    public static void Post(String url, Map<String, Object> map, MyCallBack<String> callBack) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // A null value becomes the text "null".
                params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        x.http().post(params, callBack);
    }

    /**
     * GET：参数拼在查询串中。map可为null。
     */
    public static void Get(String url, Map<String, String> map, MyCallBack<String> callBack) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().get(params, callBack);
    }
}
