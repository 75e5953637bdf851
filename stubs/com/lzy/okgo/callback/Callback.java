// Stands in for com.lzy.okgo.callback.Callback of OkGo 3.x: turns the okhttp3 response into T and is told the outcome
// on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
