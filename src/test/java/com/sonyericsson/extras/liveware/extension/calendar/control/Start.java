/*
 * Runs the app end to end and prints what the watch and band hosts receive, for reading rather
 * than asserting. Phone sets the clock, provider and permission, and two events are inserted. The
 * launcher's first button is clicked, the watch host registers, starts, resumes and asks for four
 * list items, and the band host is added, started and tapped. Every batch of host sends is
 * followed by phone.run(), which delivers started-service intents and drains the main looper, so
 * replies exist before they are printed or written.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.EugeneService;
import com.sonyericsson.extras.liveware.extension.calendar.control.preference.MonkeyTestActivity;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonymobile.smartwear.swr30.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.BandHost;
import standin.WatchHost;

/**
 * Starts the app as Android and the two wearable hosts do, with the stand-ins of stubs/, and prints
 * what it shows them: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        Phone phone = new Phone(true);
        // The phone's clock reads about noon, so the dentist at one hour ahead falls today. The
        // meeting falls at the same time tomorrow.
        long calendar = phone.calendar("Personal", 0xFF3F51B5);
        phone.event(calendar, "Dentist", "Main Street 5", "Bring the insurance card.",
                Phone.at(0, 1), 30);
        phone.event(calendar, "Team meeting", "", "Plans for the next month:\nbudget, hiring",
                Phone.at(1, 0), 60);

        System.out.println("== Launcher");
        MonkeyTestActivity launcher = Robolectric.buildActivity(MonkeyTestActivity.class).setup()
                .get();
        ViewGroup buttons = (ViewGroup) launcher.findViewById(android.R.id.content);
        // The first button is the first child of the content frame's first child, the same
        // container SettingsTest walks for all buttons.
        Button first = (Button) ((ViewGroup) buttons.getChildAt(0)).getChildAt(0);
        System.out.println("button: " + first.getText());
        first.performClick();
        System.out.println("opens: " + shadowOf(launcher).getNextStartedActivity().getComponent()
                .getClassName());

        System.out.println("== Watch host");
        WatchHost watch = new WatchHost(phone.app, "watch.host");
        // The same registration values that WatchTest's connect() uses, so the printout matches
        // the screens those tests check.
        watch.send(watch.intent(ExtensionService.ACTION_REGISTER_REQUEST)
                .putExtra(ExtensionService.EXTRA_CONTROL_API_VERSION, 2)
                .putExtra(ExtensionService.EXTRA_DISPLAY_WIDTH, 220)
                .putExtra(ExtensionService.EXTRA_DISPLAY_HEIGHT, 176)
                .putExtra(ExtensionService.EXTRA_WIDGET_WIDTH, 215)
                .putExtra(ExtensionService.EXTRA_WIDGET_HEIGHT, 68));
        watch.send(watch.intent(ExtensionService.ACTION_CONTROL_START));
        watch.send(watch.intent(ExtensionService.ACTION_CONTROL_RESUME));
        // Start and resume are delivered and drained before any item is requested.
        phone.run();
        // With one event today and one tomorrow, positions 0 to 3 are expected to be each day's
        // divider followed by its event.
        for (int position = 0; position < 4; position++) {
            watch.send(watch.intent(ExtensionService.ACTION_LIST_REQUEST_ITEM)
                    .putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, R.id.listView)
                    .putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, position));
        }
        phone.run();
        // Every intent the watch received is printed in arrival order, one line each.
        for (Intent intent : watch.received) {
            System.out.println(describe(intent.getExtras(), intent.getAction()));
        }

        System.out.println("== Band host");
        // The band host is given EugeneService's component, so its intents reach that service.
        BandHost band = new BandHost(phone.app, new ComponentName(phone.app, EugeneService.class),
                "band.plugin");
        band.send(band.intent(Control.ACTION_ADDED));
        band.send(band.intent(Control.ACTION_START));
        phone.run();
        // Each write takes the newest image, so it must come after the run that produced that
        // image.
        write(band, "band-landing.png");
        band.send(band.intent(Control.ACTION_TAP));
        phone.run();
        write(band, "band-event.png");
    }

    /**
     * Copies the band's last collected image to target/<name>. With no image collected yet,
     * get(-1) throws. The printed count is the number of images received so far.
     */
    private static void write(BandHost band, String name) throws IOException {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(band.images.get(band.images.size() - 1));
        }
        System.out.println("image " + band.images.size() + ": " + file);
    }

    /**
     * One line for an intent's extras, the texts of its layout data included.
     */
    private static String describe(Bundle extras, String action) {
        // Keeps only the part after the last dot, so "a.b.SHOW_LAYOUT" prints as SHOW_LAYOUT.
        // Without a dot lastIndexOf gives -1 and the whole action is kept.
        StringBuilder line = new StringBuilder(action.substring(action.lastIndexOf('.') + 1));
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Layout data is an array of bundles. Only entries with a text are printed, each after
            // a bar, and null entries are skipped.
            if (value instanceof Bundle[]) {
                for (Bundle data : (Bundle[]) value) {
                    if (data != null && data.getString(ExtensionService.EXTRA_TEXT) != null) {
                        line.append(" | ").append(data.getString(ExtensionService.EXTRA_TEXT));
                    }
                }
            } else if (value instanceof int[] || value instanceof byte[]) {
                // Int and byte arrays are skipped, since their default string form shows only a
                // type and a hash.
                continue;
            } else {
                // Any other extra prints as key=value through its toString.
                line.append(' ').append(key).append('=').append(value);
            }
        }
        return line.toString();
    }
}
