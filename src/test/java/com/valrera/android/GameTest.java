package com.valrera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.billow.sdk.BillowSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.XSBridge;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BusinessServer;

/**
 * Base of the tests: one stand-in server for the run, which the app reaches from its start; the
 * game's bridge recorded; the app's start requests awaited.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected static BusinessServer server;
    private static JsonObject defaults;
    /** Every bridge callback of this test, as {name, json}. */
    protected final List<String[]> bridgeCalls = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = new BusinessServer(0);
            server.start();
            defaults = server.settings.deepCopy();
        }
        XSBusi.baseUrl = server.baseUrl();
    }

    @Before
    public void awaitStart() {
        RedPacketServiceV3.isGetConfig = false;
        WithdrawServiceV5.isExpired = true;
        UnityNative.setAdMeet(false);
        AppLovinSdk.resetTest();
        BillowSdk.resetTest();
        Adjust.resetTest();
        BridgeHelper.setBridge(new XSBridge() {
            @Override
            public void XSSdkCallback(String name, String json) {
                bridgeCalls.add(new String[]{name, json});
            }
        });
        waitFor(() -> ServiceManager.getService(InitConfigService.class).getCurrentConfig() != null
                && ServiceManager.getService(RedPacketServiceV3.class).isConfigReady()
                && ServiceManager.getService(GameDataService.class).getCurrentConfig() != null);
    }

    /** What a test gave the stand-ins would otherwise reach the next test's app start. */
    @After
    public void restoreServer() {
        AppLovinSdk.resetTest();
        BillowSdk.resetTest();
        Adjust.resetTest();
        for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
            server.settings.add(entry.getKey(), entry.getValue().deepCopy());
        }
    }

    /** Sets one init config switch on the server and reloads the init config. */
    protected void setInit(String key, JsonElement value) {
        server.settings.getAsJsonObject("init").add(key, value);
        InitConfigService init = ServiceManager.getService(InitConfigService.class);
        Object before = init.getCurrentConfig();
        init.updateConfig();
        waitFor(() -> init.getCurrentConfig() != before);
    }

    /** The game's activity, handed to XSAdSdk.init as the game does at start. */
    protected Activity startGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XSAdSdk.init(game);
        idle();
        return game;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, waiting for the server's answers; fails after 5 s. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The params of every analytics event of that name, in order. */
    protected static List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(name + " {")) {
                found.add(json(item.msg.substring(name.length() + 1)));
            }
        }
        return found;
    }

    /** The JSON of every bridge callback of that name, in order. */
    protected List<JSONObject> bridge(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (String[] call : bridgeCalls) {
            if (call[0].equals(name)) {
                found.add(json(call[1]));
            }
        }
        return found;
    }

    protected static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(text, e);
        }
    }
}
