/* Small replacement for okhttputils' Callback (okhttputils is not served by any registry): parses an answer off the main
 * thread, then takes the result or the error on it. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
