package com.sonyericsson.extras.liveware.extension.calendar.control.eugene;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.extension.calendar.control.CalendarInfo;
import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.preference.OSSDialogFragment;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CustomIndicator;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.DialogHandler;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.EndlessGallery;
import com.sonymobile.permissiondialog.manager.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The view will show a usage tips gallery and below it the calendar
 * selection preferences.
 */
public class EugenePreferenceActivity extends PreferenceActivity implements
        EndlessGallery.ScrollListener {

    /**
     * Empty string.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * The list with usage tips items.
     */
    public List<UsageTipsItem> mUsageTipsItems = new ArrayList<UsageTipsItem>();

    /**
     * Gallery showing the usage tips.
     */
    public EndlessGallery mEndlessGallery;

    /**
     * Indicates which item is selected.
     */
    private CustomIndicator mIndicator;

    /** Gallery positions (modulo 4) that use the portrait layout. */
    private static final int[] A3_PORTRAIT_SCREENS = {
            0
    };

    private DialogHandler mDialogHandler;

    private PermissionHelper mPermissionHelper;

    /**
     * Every create runs the permission check. The content and preferences are built only when
     * READ_CALENDAR is already granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissionState();
    }

    /**
     * The check is repeated on return, so a grant made while the activity was stopped builds the
     * screen now.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkPermissionState();
    }

    /**
     * Checks the permission state and creates the permission helpers.
     * If the permission is granted the usage tips and the preferences
     * selections are added to the view.
     */
    private void checkPermissionState() {
        // A new helper and handler are created on every check, so later permission messages go to
        // the newest handler.
        mPermissionHelper = new PermissionHelper(this);
        mDialogHandler = new DialogHandler(this, mPermissionHelper);
        // Without READ_CALENDAR the screen stays empty until onRequestPermissionsResult calls back
        // here after a grant.
        if (mPermissionHelper.isPermissionGranted(Manifest.permission.READ_CALENDAR)) {
            addUsageTips();
            setPreferenceScreen(createPreferenceHierarchy());
            // RESULT_OK is set only on the granted path.
            setResult(RESULT_OK);
        } else {
            // Request code 101 must match the check in onRequestPermissionsResult, so change both
            // together.
            handlePermissionRequest(101,
                    Manifest.permission.READ_CALENDAR);
        }
    }

    /**
     * Adds the usage tips gallery to the view.
     */
    private void addUsageTips() {
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_eugene_usage_tips_gallery);
        // The items are filled before the adapter is attached, so the first layout already has
        // both tips.
        fillUsageTipsItems();
        if (getActionBar() != null) {
            // show the back button in the Action Bar of the app
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mIndicator = (CustomIndicator)findViewById(R.id.preference_indicator);
        mEndlessGallery = (EndlessGallery)findViewById(R.id.preference_endlessgallery);
        // The listener keeps the indicator in step with the gallery selection.
        mEndlessGallery.setScrollListener(this);
        mEndlessGallery.setAdapter(mBaseAdapter);
    }

    /**
     * Create the preference hierarchy which is number of calendars present on
     * the device.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        root.setTitle(R.string.preference_activity_title);
        PreferenceCategory selectCalendarsGroup = new PreferenceCategory(this);
        selectCalendarsGroup.setTitle(R.string.preferences_select_calendars);
        root.addPreference(selectCalendarsGroup);
        // There is one checkbox per calendar, keyed by calendar id, so each calendar's choice is
        // stored under its own key.
        List<CalendarInfo> calendars = CalendarUtil.getCalendars(this);
        // With no calendars, a toast is shown and the category stays empty.
        if (calendars.size() > 0) {
            for (CalendarInfo calendar : calendars) {
                CheckBoxPreference checkboxPref = new CheckBoxPreference(this);
                checkboxPref.setTitle(calendar.getName());
                checkboxPref.setKey(CalendarUtil.getPreferenceKey(calendar.getId()));
                // A calendar counts as selected until the user unchecks it.
                checkboxPref.setDefaultValue(true);
                checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Any checkbox change sends both update broadcasts. Returning true lets
                        // the new value be stored.
                        Intent intent = new Intent("ACTION_UPDATE_WIDGET");
                        sendBroadcast(intent);
                        intent = new Intent("ACTION_UPDATE_EUGENE");
                        sendBroadcast(intent);
                        return true;
                    }
                });
                selectCalendarsGroup.addPreference(checkboxPref);
            }
        } else {
            Toast.makeText(this, getString(R.string.preferences_no_calendars), Toast.LENGTH_LONG)
                    .show();
        }
        return root;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here fall through to the superclass result.
        boolean consumeEvent = true;
        switch (item.getItemId()) {
            case R.id.oss_license_menu:
                OSSDialogFragment dialog = OSSDialogFragment.newInstance();
                dialog.show(getFragmentManager(), "OSS_DIALOG_TAG");
                break;
            default:
                consumeEvent = super.onOptionsItemSelected(item);
                break;
        }
        return consumeEvent;
    }

    /**
     * Usage tip items that should be listed in the usage tips gallery.
     */
    public void fillUsageTipsItems() {
        // The accent color is passed as a format argument into both description strings. Those
        // strings are parsed as HTML in getView.
        int accentColor = CustomIndicator.getAccentColor();
        mUsageTipsItems.clear();
        mUsageTipsItems.add(new UsageTipsItem(
                R.drawable.step1, getString(R.string.eugene_usage_tips_title_screen_1),
                getString(R.string.eugene_usage_tips_description_screen_1, accentColor), EMPTY_TEXT));
        mUsageTipsItems.add(new UsageTipsItem(
                R.drawable.step2, getString(R.string.eugene_usage_tips_title_screen_2),
                getString(R.string.eugene_usage_tips_description_screen_2, accentColor), EMPTY_TEXT));
    }

    /**
     * This class manages the needed interface elements
     * for the functional presentation of the items in the {@link #mUsageTipsItems}
     * on the dynamic panel.
     */
    private BaseAdapter mBaseAdapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mUsageTipsItems.get(position);
        }

        @Override
        public int getCount() {
            return mUsageTipsItems.size();
        }

        /**
         * Get a View that displays the data at the specified position in the data set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int layoutID = R.layout.eugene_preferences_listitem_portrait;
            // Only position modulo 4 is checked against the array. For example, position 4 gives 0
            // and matches, while position 5 gives 1 and does not.
            if (arrayContains(A3_PORTRAIT_SCREENS, position % 4)) {
                layoutID = R.layout.eugene_preferences_listitem_portrait;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutID, null);
            GalleryViewHolder galleryHolder = new GalleryViewHolder(view);
            view.setTag(galleryHolder);
            galleryHolder.icon.setImageResource(mUsageTipsItems.get(position).getDrawableId());
            galleryHolder.title.setText(mUsageTipsItems.get(position).getTitleText());
            galleryHolder.title.setTextColor(getResources().getColor(R.color.background_semi_transparent));
            // The description is parsed as HTML, so markup in the formatted string is rendered,
            // not shown literally.
            galleryHolder.description.setText(Html.fromHtml(mUsageTipsItems.get(position)
                    .getDescriptionText()));
            galleryHolder.description.setTextColor(getResources().getColor(R.color.background_semi_transparent));
            galleryHolder.footerText.setText(mUsageTipsItems.get(position).getFooterText());
            return view;
        }

        /**
         * The view holder class.
         */
        class GalleryViewHolder {

            /**
             * The icon in usage tips item.
             */
            ImageView icon;

            /**
             * The title in usage tips item.
             */
            TextView title;

            /**
             * The description in usage tips item.
             */
            TextView description;

            /**
             * The footer text in usage tips item.
             */
            TextView footerText;

            /**
             * Constructor for single gallery item.
             *
             * @param root The parent.
             */
            public GalleryViewHolder(View root) {
                icon = (ImageView)root.findViewById(R.id.preference_icon_info);
                title = (TextView)root.findViewById(R.id.preference_title_info);
                description = (TextView)root.findViewById(R.id.preference_description_info);
                footerText = (TextView)root.findViewById(R.id.preference_footer_info);
            }
        }

    };

    @Override
    public void onSelectedItemChanged(int selectedIndex) {
        // The gallery reports its selected index here, and the indicator shows it.
        mIndicator.setIndex(selectedIndex);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home (up) button finishes the activity. The item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Returns true if the array contains intToCheckFor
     * @param intArrToCheck The array to search in.
     * @param intToCheckFor The integer to look for.
     * @return True if int is in the array or false if not.
     */
    private boolean arrayContains(int[] intArrToCheck, int intToCheckFor) {
        // This is a linear scan that stops at the first match. An empty array gives false.
        boolean intToCheckFound = false;
        for(int i=0; i < intArrToCheck.length; i++ ) {
            if (intArrToCheck[i] == intToCheckFor) {
               intToCheckFound = true;
               break;
            }
        }
        return intToCheckFound;
    }

    /**
     * Call a permission helper to handle the permission if needed. If the permission is already
     * granted all goes on
     * as usual, but if not the user has to do some actions in a permission dialog in order to
     * grant the permission.
     */
    public void handlePermissionRequest(int requestCode, String permissionStr) {
        // Message what 1 carries the request code as arg1 and the permission name as obj.
        Message.obtain(mDialogHandler, 1, requestCode, 0,
                permissionStr).sendToTarget();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only request code 101 is handled here. Results for other codes are ignored.
        if (requestCode == 101) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant rebuilds the screen through the same path as onCreate.
                checkPermissionState();
            } else {
                // A denial or empty result is sent as what 2, with the permission array as obj.
                Message.obtain(mDialogHandler, 2,
                        requestCode, 0,
                        permissions).sendToTarget();
            }
        }
    }
}
