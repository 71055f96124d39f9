/*
 * Shows a screen with two full-width buttons, each starting a different preference activity of
 * this package by explicit component name. Each button's click passes its relative class name to
 * startApp, which adds the package prefix.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.preference;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

public class MonkeyTestActivity extends Activity {

    private static final String ACTIVITY_CLASS_EUGENE = ".eugene.EugenePreferenceActivity";

    private static final String ACTIVITY_CLASS_COSTANZA = ".preference.CalendarPreferenceActivity";

    private static final String APP_PACKAGE = "com.sonyericsson.extras.liveware.extension.calendar.control";

    private static final String ACTIVITY_TEXT = "Preference Activity";

    private static final String BUTTON_TEXT_COSTANZA = "Costanza Preference Activity";

    private static final String BUTTON_TEXT_EUGENE = "Eugene Preference Activity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ACTIVITY_TEXT);
        // The weight of 1.0 is shared by both buttons, so each gets an equal part of the vertical
        // space.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(createButton(ACTIVITY_CLASS_COSTANZA, BUTTON_TEXT_COSTANZA),
                layoutParams);
        layout.addView(createButton(ACTIVITY_CLASS_EUGENE, BUTTON_TEXT_EUGENE),
                layoutParams);

        setContentView(layout);
    }

    private View createButton(final String appToStart, String buttonText) {
        Button button = new Button(this);
        button.setText(buttonText);
        // The size unit is dip, so the text scales with screen density.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startApp(APP_PACKAGE, appToStart);
            }
        });
        button.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                );
        button.setHeight(150);
        return button;
    }

    /**
     * The class name is the package plus the relative name; for example, APP_PACKAGE plus
     * ".preference.CalendarPreferenceActivity" gives
     * "com.sonyericsson.extras.liveware.extension.calendar.control.preference.CalendarPreferenceActivity".
     */
    private void startApp(String applicationPackage, String applicationClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(applicationPackage,
                applicationPackage + applicationClass));
        startActivity(intent);
    }

}
