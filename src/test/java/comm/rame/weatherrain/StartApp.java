/*
 * Launches the app once and prints what its pages show. The current-weather page is read field by
 * field through text(). For the other two pages, each row of the main linear layout is flattened
 * by texts(). firstStart, page, text and app are inherited from AppTestCase.
 */
package comm.rame.weatherrain;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start on this host (`mvn -q test -Dtest=StartApp`): the OpenWeatherMap stand-in on
 * loopback, a device with Google Play services, the location permission and a fix near Izhevsk;
 * MainActivity launched, and what its three pages show printed.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity main = firstStart();
        View now = page(main, 0);
        System.out.println("== " + main.mSectionsPagerAdapter.getPageTitle(0) + ": " + text(now, R.id.cityNameTextView));
        System.out.println(text(now, R.id.tempTextView) + ", " + text(now, R.id.weatherDescriptionTextView));
        System.out.println(app.getString(R.string.wind) + ": " + text(now, R.id.windSpeedTextView)
                + ", " + app.getString(R.string.pressure) + ": " + text(now, R.id.pressureTextView)
                + ", " + app.getString(R.string.humidity_short) + ": " + text(now, R.id.humidityTextView)
                + ", " + text(now, R.id.cloudsValueTextView) + ", updated " + text(now, R.id.lastUpdateTextView));
        // Pages 1 and 2 hold lists whose rows are the children of mainLinearLayoutId. A row may be
        // a tree of views, so texts() flattens each one into a line.
        for (int position = 1; position < 3; position++) {
            System.out.println("== " + main.mSectionsPagerAdapter.getPageTitle(position) + ": "
                    + text(page(main, position), R.id.cityNameTextView));
            LinearLayout rows = page(main, position).findViewById(R.id.mainLinearLayoutId);
            for (int i = 0; i < rows.getChildCount(); i++) System.out.println(texts(rows.getChildAt(i)));
        }
    }

    /** The texts of a row's text views, in layout order. */
    private static String texts(View view) {
        // Walks the row depth first. A TextView (buttons included, since they extend TextView)
        // gives its text plus two spaces, a group joins its children's results, and any other view
        // adds nothing. For example, a row holding text views "A" and "B" prints "A  B  ".
        if (view instanceof TextView) return ((TextView) view).getText() + "  ";
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) line.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return line.toString();
    }
}
