package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;

import com.valrera.android.GameTest;
import com.valrera.android.sdk.utils.UnityNative;

import org.json.JSONObject;
import org.junit.Test;

public class AppStartTest extends GameTest {
    @Test
    public void eventCarriesCommonParams() throws Exception {
        UnityNative.OnEvent("x");
        JSONObject params = events("x").get(0);
        assertEquals("101.151", params.getString("versionName"));
        assertEquals("B", params.getString("ab"));
    }
}
