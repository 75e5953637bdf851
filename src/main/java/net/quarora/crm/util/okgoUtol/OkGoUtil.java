/*
 * post sends the JSON string as the request body to url through OkGo. It routes OkGo's success and
 * error callbacks to the matching CallBackListener method, and a null listener simply drops the
 * result. post returns this, and creare() returns a fresh instance, so calls can be chained.
 */
package net.quarora.crm.util.okgoUtol;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Posts a JSON body through OkGo and hands the string response to the listener on the UI
 * thread.
 */
public class OkGoUtil {

    public interface CallBackListener {
        void success(Response<String> response);

        void error(Response<String> response);
    }

    public static OkGoUtil creare() {
        return new OkGoUtil();
    }

    public OkGoUtil post(String url, String json, final CallBackListener listener) {
        OkGo.<String>post(url).upJson(json).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (listener != null) {
                    listener.error(response);
                }
            }
        });
        return this;
    }
}
