/*
 * Fetches and caches the cash withdraw config, fetches the bear config on every call, and posts
 * cash or bear withdraw applications. The static isExpired flag is shared by all instances: a
 * successful cash fetch clears it and a successful withdraw sets it, so the next
 * getNewWithdrawConfig asks the server again. Failures reach the game's callback as a null config,
 * or as a WithdrawResult with refresh false.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.bridge.android.WithdrawBearConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.AccountInfo;
import com.valrera.android.xsbusi.module.WithdrawConfigBearData;
import com.valrera.android.xsbusi.module.WithdrawConfigData;

import java.util.HashMap;
import java.util.Map;

/**
 * Cash and bear withdraw configs and requests. The cash config is kept until isExpired is set.
 */
public class WithdrawServiceV5 extends BaseService<WithdrawConfigData> {
    /**
     * Set when the balance changed; the next cash config read asks the server again.
     */
    public static volatile boolean isExpired = true;

    @Override
    protected String getRequestAction() {
        return "osea/withdraw/config";
    }

    @Override
    protected boolean isExpired() {
        // A missing config also counts as expired, so a cleared flag with nothing stored still
        // fetches.
        return isExpired || config == null;
    }

    public void getNewWithdrawConfig(final WithdrawConfigCallback callback) {
        // The cached path answers at once on the caller's thread; the fetch path answers later on
        // the main thread.
        if (!isExpired()) {
            callback.onWithdrawConfigGet(config.data);
            return;
        }
        // Calls postRequest directly instead of updateConfig, so nothing blocks a second call
        // while one is in flight, and each posts its own request.
        postRequest(getRequestAction(), new HashMap<>(), new RequestHandler<WithdrawConfigData>() {
            @Override
            public void onPostRequestSuccess(String url, WithdrawConfigData bean, String msg) {
                config = bean;
                // The flag is cleared only here. The inherited updateConfig success path stores
                // config but leaves the flag set.
                isExpired = false;
                callback.onWithdrawConfigGet(bean.data);
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                callback.onWithdrawConfigGet(null);
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String errorMsg) {
                callback.onWithdrawConfigGet(null);
            }
        });
    }

    public void getWithdrawBearConfig(final WithdrawBearConfigCallback callback) {
        // No caching: each call posts, and the whole reply bean, not just its data, goes to the
        // callback.
        postRequest("osea/withdraw/bear/config", new HashMap<>(), new RequestHandler<WithdrawConfigBearData>() {
            @Override
            public void onPostRequestSuccess(String url, WithdrawConfigBearData bean, String msg) {
                callback.onWithdrawConfigGet(bean);
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                callback.onWithdrawConfigGet(null);
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String errorMsg) {
                callback.onWithdrawConfigGet(null);
            }
        });
    }

    public void withdraw(int id, String payType, Map<String, Object> params, WithdrawCallback callback) {
        apply("osea/withdraw/apply", id, payType, params, callback);
    }

    public void withdrawBear(int id, String payType, Map<String, Object> params, WithdrawCallback callback) {
        apply("osea/withdraw/bear/apply", id, payType, params, callback);
    }

    /**
     * A success sets the balance the server gave and expires the cash config.
     */
    private void apply(String action, int id, String payType, Map<String, Object> params, final WithdrawCallback callback) {
        // A copy, so the caller's map is untouched; id and payType replace any entries of the same
        // name.
        Map<String, Object> map = new HashMap<>(params);
        map.put("id", id);
        map.put("payType", payType);
        postRequest(action, map, new RequestHandler<AccountInfo>() {
            @Override
            public void onPostRequestSuccess(String url, AccountInfo bean, String msg) {
                if (bean.data != null) {
                    // The server's balance goes to GameDataService. A reply without data leaves
                    // the balance as it was, but the cash config is still expired below.
                    ServiceManager.getService(GameDataService.class).setBalance(bean.data.balance);
                }
                isExpired = true;
                // Only this path gives code "0" with refresh true.
                callback.onWithdrawResult(result("0", msg, true));
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                // Network and parse failures all report "-1", since the HTTP code is not passed
                // on.
                callback.onWithdrawResult(result("-1", msg, false));
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String errorMsg) {
                // The server's error code and message are passed through unchanged.
                callback.onWithdrawResult(result(errorCode, errorMsg, false));
            }
        });
    }

    private static WithdrawResult result(String code, String msg, boolean refresh) {
        WithdrawResult result = new WithdrawResult();
        result.code = code;
        result.msg = msg;
        result.refresh = refresh;
        return result;
    }
}
