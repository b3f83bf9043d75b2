// Stand-in for the RateMe library's RateMeDialogTimer (not served by any registry): counts the
// app's launches and keeps the first launch's date in SharedPreferences.
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public final class RateMeDialogTimer {
    private static final String PREFS = "rateme_timer";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String LAUNCHES = "launches";
    private static final String DONE = "done";

    private RateMeDialogTimer() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(FIRST_LAUNCH)) editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    /** True once both the days since the first launch and the launches are reached, until rated or declined. */
    public static boolean shouldShowRateDialog(Context context, int days, int launches) {
        SharedPreferences prefs = prefs(context);
        long since = System.currentTimeMillis() - prefs.getLong(FIRST_LAUNCH, System.currentTimeMillis());
        return !prefs.getBoolean(DONE, false) && prefs.getInt(LAUNCHES, 0) >= launches
                && since >= TimeUnit.DAYS.toMillis(days);
    }

    /** The user rated or said no: the dialog is not offered again. */
    static void stopAsking(Context context) {
        prefs(context).edit().putBoolean(DONE, true).apply();
    }
}
