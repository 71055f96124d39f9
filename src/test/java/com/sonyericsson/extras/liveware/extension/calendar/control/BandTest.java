/*
 * Drives EugeneService through BandHost, sending band actions as intents and reading the PNG
 * images the band receives, with a Phone whose calendars, events and permission each test sets up.
 * Each send is followed by mPhone.run() before an image is checked. Images are compared with
 * Bitmap.sameAs, so every check is pixel exact: one test rebuilds the landing screen itself, and
 * the others compare received images with each other or with plain white.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.EugenePreferenceActivity;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.EugeneService;
import com.sonymobile.smartwear.swr30.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Locale;

import standin.BandHost;

/**
 * The band host's screens, through EugeneService. The images are compared as drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandTest {

    private Phone mPhone;

    private BandHost mBand;

    private void start(boolean granted) {
        mPhone = new Phone(granted);
        mBand = new BandHost(mPhone.app, new ComponentName(mPhone.app, EugeneService.class),
                "band.plugin");
    }

    private void send(String action) {
        mBand.send(mBand.intent(action));
        mPhone.run();
    }

    private Bitmap image() {
        // Only the newest image is decoded; earlier entries stay in the list, which is why the
        // tests can assert counts on its size.
        byte[] png = mBand.images.get(mBand.images.size() - 1);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private Bitmap tap() {
        send(Control.ACTION_TAP);
        return image();
    }

    @Test
    public void startShowsTodaysDayAndMonth() {
        start(true);
        // ACTION_ADDED comes first only in this test; the others begin with ACTION_START alone.
        send(Control.ACTION_ADDED);
        send(Control.ACTION_START);
        assertEquals(1, mBand.images.size());
        assertEquals(1, mBand.autoStopMode);

        View landing = LayoutInflater.from(mPhone.app).inflate(R.layout.eugene_layout_landing, null);
        Calendar today = Calendar.getInstance();
        TextView day = (TextView) landing.findViewById(R.id.calendar_landing_day);
        // Anti-aliasing is switched off on both texts before drawing; any difference in how the
        // text is rendered breaks the pixel-exact comparison.
        day.getPaint().setAntiAlias(false);
        day.setText(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
        TextView month = (TextView) landing.findViewById(R.id.calendar_landing_month);
        month.getPaint().setAntiAlias(false);
        month.setText(today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        // 128 by 296 pixels on white: sameAs needs the expected bitmap to match the band image in
        // size and config as well as in every pixel.
        landing.measure(View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(296, View.MeasureSpec.EXACTLY));
        landing.layout(0, 0, 128, 296);
        Bitmap expected = Bitmap.createBitmap(128, 296, Bitmap.Config.ARGB_8888);
        expected.eraseColor(Color.WHITE);
        landing.draw(new Canvas(expected));
        assertTrue(expected.sameAs(image()));
    }

    @Test
    public void withoutPermissionATapOpensTheBandSettings() {
        start(false);
        send(Control.ACTION_START);
        assertEquals(1, mBand.images.size());
        // No ACTION_ADDED was sent, so the tap reaches the manager that EugeneService created for
        // ACTION_START.
        send(Control.ACTION_TAP);
        assertEquals(EugenePreferenceActivity.class.getName(),
                shadowOf(mPhone.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapsShowUpToTenEventsOneAtATimeComingRound() {
        start(true);
        long calendar = mPhone.calendar("Personal", Color.BLUE);
        // Eleven events, one more than the ten the band shows; they differ by title and, for even
        // numbers, by a location.
        for (int i = 1; i <= 11; i++) {
            mPhone.event(calendar, "Event " + i, i % 2 == 0 ? "Room " + i : "", "", Phone.at(i, 0),
                    60);
        }
        send(Control.ACTION_START);
        Bitmap landing = image();
        // Trace: tap 1 shows the first event, tap 2 the second, the eight loop taps reach the
        // tenth, and tap 11 comes round to the first, so the eleventh event is never shown.
        Bitmap first = tap();
        assertFalse(first.sameAs(landing));
        assertFalse(first.sameAs(tap()));
        for (int i = 0; i < 8; i++) {
            tap();
        }
        assertTrue(first.sameAs(tap()));
    }

    @Test
    public void reloadsKeepTheEventOnScreenAndNoEventsShowBlank() {
        start(true);
        long calendar = mPhone.calendar("Personal", Color.BLUE);
        mPhone.event(calendar, "Dentist", "Main Street 5", "Bring the card.", Phone.at(0, 1), 30);
        mPhone.event(calendar, "Review", "", "", Phone.at(1, 0), 60);
        send(Control.ACTION_START);
        Bitmap first = tap();
        Bitmap second = tap();
        // After the reload broadcast the second event must stay on screen instead of going back to
        // the first.
        mPhone.app.sendBroadcast(new Intent("ACTION_UPDATE_EUGENE"));
        mPhone.run();
        assertTrue(second.sameAs(image()));
        assertFalse(first.sameAs(image()));

        // Deleting every event must leave an all-white image after mPhone.run(), with no tap.
        mPhone.app.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);
        mPhone.run();
        Bitmap blank = image();
        for (int x = 0; x < blank.getWidth(); x++) {
            for (int y = 0; y < blank.getHeight(); y++) {
                assertEquals(Color.WHITE, blank.getPixel(x, y));
            }
        }

        // After a stop and a start the band still follows the calendar.
        send(Control.ACTION_STOP);
        // The observers must be registered again after the stop: adding an event alone, with no
        // tap, has to change the image.
        send(Control.ACTION_START);
        mPhone.event(calendar, "Review", "", "", Phone.at(1, 0), 60);
        mPhone.run();
        assertFalse(blank.sameAs(image()));
    }
}
