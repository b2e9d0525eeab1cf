package cn.org.bjca.sdk.core.utils.network;

import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;
import cn.org.bjca.sdk.core.v3.bean.NetRequestBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class NetManage {


    public static void get(String url, INet iNet){
        get(url, null, iNet);
    }

    /**
     * headMap may be null; the two-argument overload passes null.
     */
    public static void get(String url, Map<String, String> headMap, INet iNet){
        new HttpAsyncTask(0, url, headMap, new HttpLister(iNet)).execute();
    }

    public static void post(String url, Map<String, String> paramMap, INet iNet){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String gsonParam = gson.toJson(paramMap);
        HashMap<String, String> params = new HashMap();
        // The whole payload travels as one JSON string under "jsonMap"; postForm sends its map
        // unchanged.
        params.put("jsonMap", gsonParam);
        new HttpAsyncTask(3, url, params, new HttpLister(iNet)).execute();
    }

    /**
     * 采用form的形式上传参数，不传json
     */
    public static void postForm(String url, Map<String, String> paramMap, INet iNet){
        new HttpAsyncTask(2, url, paramMap, new HttpLister(iNet)).execute();
    }

    public static void  post(String url, NetRequestBean paramBean, INet iNet){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String gsonParam = gson.toJson(paramBean);
        HashMap<String, String> params = new HashMap();
        params.put("jsonMap", gsonParam);
        new HttpAsyncTask(3, url, params, new HttpLister(iNet)).execute();
    }

    public static class HttpLister implements IHttpResult {
        private INet netLister;

        public HttpLister(INet netLister) {
            this.netLister = netLister;
        }

        @Override
        public void onFailure(HttpResult result){
            NetBean netBean = new NetBean();
            // Every failure is reported as "2001"; the message prefers the response body and falls
            // back to text with the error code.
            netBean.setStatus("2001");
            String pression = "网络请求失败，网络错误码：" + result.getStatus();
            String msg = TextUtils.isEmpty(result.getContent()) ? pression : result.getContent();
            netBean.setMessage(msg);
            netLister.callback(netBean);
        }

        @Override
        public void onSuccess(HttpResult result){
            NetBean netBean = new NetBean();
            Gson gson = new Gson();
            String dataStr = result.getContent();
            try {
                // On a parse error the exception is logged and the empty NetBean created above is
                // kept, so the listener is still called.
                netBean = gson.fromJson(result.getContent(), NetBean.class);
            } catch(Exception e) {
                e.printStackTrace();
                LogModel.getInstance().logError(result.getStatus() + "", e, "data string is : " + dataStr);
            }
            // 空内容解析结果为 null
            if (netBean == null) {
                netBean = new NetBean();
            }
            // Data is cleared when check fails, so callers never receive data from an unchecked
            // result.
            if (!netBean.check()) {
                netBean.setData(null);
            }
            // Called exactly once per result, including after a parse error.
            netLister.callback(netBean);
        }
    }

}
