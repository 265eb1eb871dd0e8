package com.valrera.android.xsbusi.service;

/**
 * Answers of one post, on the main thread. T is the reply's bean, parsed from the whole reply.
 */
public interface RequestHandler<T> {
    void onPostRequestSuccess(String url, T bean, String msg);

    void onPostRequestFail(String url, int code, String msg);

    void onPostRequestServerError(String url, String errorCode, String errorMsg);
}
