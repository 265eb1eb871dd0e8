/*
 * Sends each request as a JSON POST on a shared thread pool and hands the parsed reply back on the
 * main looper. Subclasses name an action, and updateConfig reads the config type from the
 * subclass's generic superclass, posts empty params and stores the bean. Every body also gets
 * uuid, version and country. A reply with code 0 goes to onPostRequestSuccess and any other code
 * to onPostRequestServerError. Network errors, parse errors and replies that are not a
 * BaseRespBean go to onPostRequestFail.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valrera.android.sdk.utils.DeviceUtil;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service backed by the business server. config is the reply to getRequestAction, fetched by
 * updateConfig while isExpired; postRequest posts JSON off the main thread and answers on it.
 */
public abstract class BaseService<T> {
    /**
     * Static, so all services share one pool; a cached pool starts a new thread when none is idle,
     * so requests never wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Every callback is posted here, so handlers always run on the main thread whatever thread
     * called post.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    protected T config;
    /**
     * Cleared in all three callbacks, so a failed or rejected update does not block later ones.
     */
    private volatile boolean updating = false;

    protected abstract String getRequestAction();

    public T getCurrentConfig() {
        return config;
    }

    protected boolean isExpired() {
        return config == null;
    }

    /**
     * True lets only one update run at a time.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    protected void onUpdateConfigSuccess() {
    }

    public void updateConfig() {
        // With isUpdateBlocked true, a call made while an update is in flight is dropped, not
        // queued. With false, overlapping updates each post, and the last reply to arrive wins.
        if (!isExpired() || (isUpdateBlocked() && updating)) {
            return;
        }
        updating = true;
        // Works only for a direct subclass with a concrete type argument: GameDataService extends
        // BaseService<AccountInfo> yields AccountInfo. A subclass of such a subclass has a plain
        // Class as its generic superclass, so the cast throws ClassCastException.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        post(getRequestAction(), new HashMap<>(), type, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String url, T bean, String msg) {
                // Stored before the hook runs, so onUpdateConfigSuccess reads the new bean.
                config = bean;
                updating = false;
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                updating = false;
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String errorMsg) {
                updating = false;
            }
        });
    }

    public <R> void postRequest(String action, Map<String, Object> params, RequestHandler<R> handler) {
        // The reply type comes from the handler's first generic interface. The handler must be an
        // anonymous class that implements RequestHandler with a concrete type, such as new
        // RequestHandler<AccountInfo>() { ... }; otherwise the cast or the lookup fails.
        Type type = ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        post(action, params, type, handler);
    }

    private <R> void post(String action, Map<String, Object> params, Type type, RequestHandler<R> handler) {
        // A copy, so the caller's map is never changed.
        Map<String, Object> body = new HashMap<>(params);
        // Put after the copy, so these three keys replace any caller values of the same name.
        body.put("uuid", DeviceUtil.getUUID());
        body.put("version", DeviceUtil.getAppVersionName());
        body.put("country", IDT.getCountryString());
        final String url = XSBusi.baseUrl + action;
        final String json = gson.toJson(body);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int httpCode = -1;
                String reply;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each time out after 10 s; a timeout lands in the catch
                    // below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    // HttpURLConnection.getInputStream throws for status 400 and above. That goes
                    // to fail with this code, while a failure before this line reports -1.
                    httpCode = connection.getResponseCode();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] bytes = new byte[4096];
                        // Reads in 4096-byte chunks until read returns -1 at end of stream.
                        for (int n; (n = in.read(bytes)) > 0; ) {
                            buffer.write(bytes, 0, n);
                        }
                    }
                    reply = buffer.toString("UTF-8");
                } catch (Exception e) {
                    fail(handler, url, httpCode, String.valueOf(e));
                    return;
                }
                final R bean;
                try {
                    // A reply that is not JSON for the type throws here. An empty reply makes Gson
                    // return null, which the check below reports as a failure.
                    bean = gson.fromJson(reply, type);
                } catch (Exception e) {
                    fail(handler, url, httpCode, String.valueOf(e));
                    return;
                }
                // A null bean or a type that does not extend BaseRespBean is reported as a
                // failure, with the raw reply as its message.
                final BaseRespBean resp = bean instanceof BaseRespBean ? (BaseRespBean) bean : null;
                if (resp == null) {
                    fail(handler, url, httpCode, reply);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 counts as success; any other server code reaches the handler
                        // as a string, e.g. 5 becomes "5".
                        if (resp.code == 0) {
                            handler.onPostRequestSuccess(url, bean, resp.msg);
                        } else {
                            handler.onPostRequestServerError(url, String.valueOf(resp.code), resp.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Static, so the posted Runnable holds the handler but not the service.
     */
    private static void fail(final RequestHandler<?> handler, final String url, final int httpCode, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onPostRequestFail(url, httpCode, msg);
            }
        });
    }
}
