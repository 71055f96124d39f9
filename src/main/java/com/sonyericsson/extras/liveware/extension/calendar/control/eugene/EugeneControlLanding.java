/*
 * Landing screen that shows today's day of month and month name, sent to the display once when it
 * is constructed; a tap asks the ControlManager to replace it with EugeneControlExtension.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion.ControlManaged;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion.ControlManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EugeneControlLanding extends ControlManaged {

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onTap(long timeStamp) {
        super.onTap(timeStamp);
        Intent eugene = new Intent(getContext(), EugeneControlExtension.class);
        // The manager's startControl takes an Intent naming the control class to run next.
        mControlManager.startControl(eugene);
    }

    public EugeneControlLanding(Context context, String pluginId, Messenger messenger,
            ControlManager controlManager, Intent intent) {
        super(context, pluginId, messenger, controlManager, intent);
        setContentView(R.layout.eugene_layout_landing);
        TextView dayView = (TextView)findViewById(R.id.calendar_landing_day);
        dayView.getPaint().setAntiAlias(false);
        TextView monthView = (TextView)findViewById(R.id.calendar_landing_month);
        monthView.getPaint().setAntiAlias(false);

        Calendar today = Calendar.getInstance();

        int dayInt = today.get(Calendar.DAY_OF_MONTH);

        // Month name in the default locale, then first letter upper-cased and the rest
        // lower-cased; "JANUARY" and "january" both become "January".
        String month = new SimpleDateFormat("MMMM").format(today.getTime());

        if (!TextUtils.isEmpty(month) && month.length() > 1) {
            month = Character.toUpperCase(month.charAt(0)) + month.substring(1).toLowerCase();
        }

        dayView.setText(String.valueOf(dayInt));
        monthView.setText(month);
        // The date is read only here in the constructor, so it is not refreshed while this screen
        // stays open.
        sendLayout(true);
    }

}
