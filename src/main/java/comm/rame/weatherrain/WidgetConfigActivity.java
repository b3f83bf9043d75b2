/*
 * Lets the user choose a city and one of two styles for a home-screen widget whose ID comes from
 * the launching intent's extras. It loads the stored WidgetInfo for that ID from WeatherDB, or
 * builds a default one, and uses it to preselect the spinner and the radio buttons. Both listeners
 * write each change straight into the shared widgetInfo object. Saving or pressing back calls
 * apply, which stores the record, asks MyWidget to redraw this one widget and closes the screen.
 */
package comm.rame.weatherrain;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.List;

public class WidgetConfigActivity extends AppCompatActivity {

    private Spinner citySpinner;
    private Intent resultValue;
    private RadioGroup radiogroup;
    private RadioButton radio0;
    private RadioButton radio1;

    private int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

    WeatherDB appDataBase;
    WidgetInfo widgetInfo;

    List<City> cityList;
    /**
     * Index in cityList and the spinner whose id equals widgetInfo.cityId; it stays 0 when no city
     * matches, so the first city is shown.
     */
    int selectCityPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_settings);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            widgetID = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        appDataBase = new WeatherDB(this);
        widgetInfo = appDataBase.getWidgetInfo(widgetID);
        if (widgetInfo == null) {
            // A widget with no stored record starts with cityId -1 and style 0, which checks
            // radio0 below.
            widgetInfo = new WidgetInfo(widgetID, -1, 0);
        }

        citySpinner = (Spinner) findViewById(R.id.citySpinner);

        cityList = appDataBase.getAllCity();
        String[] cityListStr = new String[cityList.size()];
        selectCityPosition = 0;

        for (int i=0; i<cityList.size(); i++)
        {
            // nameS is shown when it is present and non-empty; otherwise the spinner falls back to
            // name.
            if (cityList.get(i).nameS != null && !cityList.get(i).nameS.isEmpty())
                cityListStr[i] = cityList.get(i).nameS;
            else
                cityListStr[i] = cityList.get(i).name;
            if (widgetInfo.cityId == cityList.get(i).id)
                selectCityPosition = i;
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.spinner, R.id.spinnertext, cityListStr);
        citySpinner.setAdapter(adapter);
        citySpinner.setSelection(selectCityPosition);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int position, long id) {
                // The bounds check keeps a position outside cityList from reaching get().
                if (position >= 0 && position < cityList.size())
                {
                    widgetInfo.cityId = cityList.get(position).id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                widgetInfo.cityId = cityList.get(0).id;
            }
        });

        radiogroup = (RadioGroup) findViewById(R.id.styleRadioGroup);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);

        // Any style value other than 0 checks radio1.
        if(widgetInfo.style == 0)
            radio0.setChecked(true);
        else
            radio1.setChecked(true);

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                // style is the checked button's child index within the group, so the order of the
                // buttons in the layout decides the stored number.
                widgetInfo.style = group.indexOfChild(checkedRadioButton);
            }
        });

        resultValue = new Intent();
        resultValue.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetID);
        // The result is set to RESULT_OK with the widget ID up front, so the host gets success
        // even if the user leaves without saving.
        setResult(RESULT_OK, resultValue);
    }

    /**
     * Opens MyPreferenceActivity and passes along the same widget ID.
     */
    public void onOpenSettingsButtonClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, MyPreferenceActivity.class);
        intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetID);
        startActivity(intent);
    }

    public void onSaveButtonClick(View view) {
        apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        apply();
    }

    public void apply(){
        // a widget without a stored record gets a new row
        if(appDataBase.getWidgetInfo(widgetID) == null)
        {
            appDataBase.addWidgetInfo(widgetInfo);
        }
        else
        {
            appDataBase.updateWidgetInfo(widgetInfo);
        }

        // An explicit update broadcast to MyWidget that carries only this ID, so the provider
        // redraws just this widget with the saved settings.
        Intent intent = new Intent(this, MyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,new int[]{widgetID});
        sendBroadcast(intent);

        finish();
    }

}
