/*
 * Shows the units preference screen loaded from R.xml.preferences. Whenever the screen leaves the
 * foreground, it broadcasts UPDATE_ALL_WIDGETS to MyWidget so that placed widgets redraw.
 */
package comm.rame.weatherrain;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Units settings: "temperature", "wind" and "pressure" in the default SharedPreferences, read by
 * MainActivity.getTemperature, getWindSpeed and getPressure.
 */
public class MyPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Redraw every placed widget in the units chosen here.
        Intent intent = new Intent(this, MyWidget.class);
        // The broadcast is sent from onPause, not on each change, so one broadcast covers every
        // edit made on the screen; job7 in JobsTest depends on the pause sending it.
        intent.setAction(MyWidget.UPDATE_ALL_WIDGETS);
        sendBroadcast(intent);
    }
}
