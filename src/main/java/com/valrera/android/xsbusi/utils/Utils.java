package com.valrera.android.xsbusi.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

public class Utils {
    /**
     * 0 when empty or not a number.
     */
    public static double getDoubleValue(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getIntValue(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An amount for display without trailing zeros: "10.50" gives "10.5", "3.00" gives "3". Empty
     * gives "0"; text that is not a number is returned as it is.
     */
    public static String formatNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        try {
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * The reward amount as the game shows it.
     */
    public static String getFormatCountryValue(String value) {
        return formatNumber(value);
    }
}
