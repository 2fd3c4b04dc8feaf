// Replacement for the LiteHttp library: receives the outcome of a request on the main thread.
package com.litesuits.http.response.handler;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpModelHandler<T> {

    protected abstract void onSuccess(T data, Response res);

    protected abstract void onFailure(HttpException e, Response res);

    /**
     * Posts onFailure when e is set, onSuccess with the body otherwise, to the main looper.
     */
    @SuppressWarnings("unchecked")
    public void deliver(final Response res, final HttpException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e != null) onFailure(e, res);
                else onSuccess((T) res.getString(), res);
            }
        });
    }
}
