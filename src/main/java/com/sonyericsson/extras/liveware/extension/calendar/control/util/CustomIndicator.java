/*
 * Shows a row of image dots, one per item, where the dot at the selected index uses one drawable
 * and every other dot another, with optional tinting of the selected dot by a system accent color.
 * The constructor reads the count, the drawables and the touch and tint flags from XML attributes,
 * then calls generateIndicator to rebuild all children. Rebuilds, taps and setIndex all end in
 * updateViews, which restyles the previous and new dots and notifies the listener. The plain
 * setters only store values, so existing dots change only when generateIndicator runs again.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.application.ApplicationData;

public class CustomIndicator extends LinearLayout {

    /**
     * Fired from updateViews on every selection change, including the one at the end of
     * generateIndicator, where oldIndex equals newIndex.
     */
    public interface ICustomIndicatorListener {
        /**
         * Change of index called.
         *
         * @param oldIndex Old index
         * @param newIndex New index
         */
        void onIndexChanged(int oldIndex, int newIndex);
    }

    /**
     * Doubles as a child view id, because generateIndicator gives each dot an id equal to its
     * position. It keeps its value across rebuilds, so a rebuild reselects the same position.
     */
    private volatile int mSelectedIndex = 0;
    private float mDefaultWeight = 1f;
    private int mResourceSelected = 0;
    private int mResourceNotSelected = 0;
    /**
     * At zero or below, generateIndicator leaves the layout empty and fires no listener call.
     */
    private int mNumberOfItems = 0;
    private boolean mEnableTouch = true;
    private boolean mUseAccentColor = false;
    private ICustomIndicatorListener mCustomIndicatorListener;
    private static final String ACCENT_COLOR_PACKAGE = "com.sonyericsson.uxp";
    private static final String ACCENT_COLOR_TYPE = "color";
    private static final String ACCENT_COLOR_NAME_SOMC = "somc_theme_accent_color_light";
    private static final String ACCENT_COLOR_NAME_SEMC = "semc_theme_accent_color";

    public CustomIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Defaults apply when an attribute is absent: zero items, resource id 0, touch on and no
        // tint. The finally block recycles the array even if a read throws.
        TypedArray viewConfig = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomIndicator, 0, 0);

        try {
            mNumberOfItems = viewConfig.getInt(R.styleable.CustomIndicator_numberOfItems, 0);
            mResourceSelected = viewConfig.getResourceId(
                    R.styleable.CustomIndicator_resourceSelected, 0);
            mResourceNotSelected = viewConfig.getResourceId(
                    R.styleable.CustomIndicator_resourceNotSelected, 0);
            mEnableTouch = viewConfig.getBoolean(R.styleable.CustomIndicator_touchEnabled, true);
            mUseAccentColor = viewConfig.getBoolean(R.styleable.CustomIndicator_useAccentColor,
                    false);
        } finally {
            viewConfig.recycle();
        }
        generateIndicator();
    }

    /**
     * Restyles the previously selected dot first and the new one second, so that when both indices
     * match, the dot ends up selected. For example, going from 1 to 3 sets dot 1 to the unselected
     * drawable and dot 3 to the selected one, then reports (1, 3).
     */
    private void updateViews(int newIndex) {
        int oldIndex = mSelectedIndex;
        // getChildAt gives null for an index with no child, such as before any dots exist, so the
        // null checks skip restyling but the listener still fires.
        ImageView oldView = (ImageView) getChildAt(mSelectedIndex);
        if (oldView != null) {
            oldView.setImageResource(mResourceNotSelected);
            if (mUseAccentColor) {
                // Black is the filter used for the unselected dot, replacing any accent tint it
                // had while selected.
                oldView.setColorFilter(Color.BLACK);
            }
        }
        mSelectedIndex = newIndex;
        ImageView newView = (ImageView) getChildAt(mSelectedIndex);
        if (newView != null) {
            newView.setImageResource(mResourceSelected);
            if (mUseAccentColor) {
                newView.setColorFilter(getAccentColor());
            }
        }
        if (mCustomIndicatorListener != null) {
            mCustomIndicatorListener.onIndexChanged(oldIndex, mSelectedIndex);
        }
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id is the dot's position, so the tapped dot becomes the selected index.
            updateViews(v.getId());
        }
    };

    public void generateIndicator() {
        // Clears old dots first, so a changed count or changed drawables replace the row rather
        // than adding to it.
        removeAllViews();
        if (mNumberOfItems > 0) {
            for (int index = 0; index < mNumberOfItems; index++) {
                // The drawable chosen here is later overwritten for the selected dot by
                // updateViews, which also applies the tint.
                int selected = (mSelectedIndex == index) ? mResourceSelected : mResourceNotSelected;
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mDefaultWeight));
                imageView.setImageResource(selected);
                imageView.setId(index);
                if (mEnableTouch) {
                    // Touch is read only at build time, so setTouchEnabled affects only dots made
                    // by a later rebuild.
                    imageView.setOnClickListener(mClickListener);
                }
                addView(imageView);
            }
            // With 4 items and index 2 selected, dot 2 is set to unselected and then to selected
            // (tinted if enabled), and the listener gets (2, 2).
            updateViews(mSelectedIndex);

        }
    }

    /**
     * Gets the index of selected item.
     *
     * @return selected item's index
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Sets Indicator listener.
     *
     * @param customIndicatorListener Reference to implemented listener
     */
    public void setCustomIndicatorListener(ICustomIndicatorListener customIndicatorListener) {
        mCustomIndicatorListener = customIndicatorListener;
    }

    /**
     * Gets number of indicator items.
     *
     * @return number of indicator items
     */
    public int getNumberOfItems() {
        return mNumberOfItems;
    }

    /**
     * Set number of items.
     *
     * @param numberOfItems New number of items
     */
    public void setNumberOfItems(int numberOfItems) {
        // Zero or negative counts are ignored and the previous count stays.
        if (numberOfItems > 0) {
            mNumberOfItems = numberOfItems;
        }
    }

    /**
     * Enables touching on indicator.
     *
     * @param enabled Touch enabled
     */
    public void setTouchEnabled(boolean enabled) {
        mEnableTouch = enabled;
    }

    /**
     * Returns true if touch is enabled.
     *
     * @return isTouchEnabled
     */
    public boolean isTouchEnabled() {
        return mEnableTouch;
    }

    /**
     * Enabled accent color.
     *
     * @param enabled Accent color enabled
     */
    public void setUseAccentColor(boolean enabled) {
        mUseAccentColor = enabled;
    }

    /**
     * Returns true if accent color is set.
     * @return isUsingAccentColor
     */
    public boolean isUsingAccentColor() {
        return mUseAccentColor;
    }

    /**
     * Sets resources for indicator view.
     *
     * @param resourceSelected Resource for selected item
     * @param resourceNotSelected Resource for not selected item
     */
    public void setResources(int resourceSelected, int resourceNotSelected) {
        mResourceSelected = resourceSelected;
        mResourceNotSelected = resourceNotSelected;
    }

    /**
     * Sets index of indicator.
     *
     * @param index New indicator index
     */
    public void setIndex(int index) {
        // Checks against the stored count, not the current children. With a count of 3, only 0, 1
        // and 2 pass, and anything else is silently dropped.
        if (index >= 0 && index <= mNumberOfItems - 1) {
            updateViews(index);
        }
    }

    /**
     * Get current accent color from OS.
     * @return accent color
     */
    public static int getAccentColor() {
        // Static and based on the application context, so it works without an indicator instance;
        // holo_blue_light is the result whenever every lookup below fails.
        Context context = ApplicationData.getAppContext();
        int accentColor = context.getResources().getColor(android.R.color.holo_blue_light);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A NameNotFoundException from either Settings lookup is swallowed, leaving the
            // fallback color.
            try {
                PackageManager pm = context.getPackageManager();
                // Builds a theme from the Settings app's own resources and default theme, so the
                // accent color comes from the system UI rather than from this app's theme.
                Resources settingsRes = pm.getResourcesForApplication("com.android.settings");
                Resources.Theme settingsTheme = settingsRes.newTheme();
                settingsTheme.applyStyle(pm.
                        getApplicationInfo("com.android.settings", 0).theme, false);
                // Asks for two attributes, the Settings package's own colorAccent and then the
                // platform colorAccent, in that order of preference.
                int[] set = new int[] {settingsRes.
                        getIdentifier("colorAccent", "attr", "com.android.settings"),
                        android.R.attr.colorAccent};
                TypedArray a = settingsTheme.obtainStyledAttributes(set);
                int colorAccentId = -1;
                int type = 0;
                // Picks the first entry that resolved to a literal ARGB color. An entry that
                // resolved to a reference or to nothing is skipped, so the platform attribute is
                // used only when the Settings one does not qualify.
                for (int i = 0; i < a.length(); ++i) {
                    type = a.getType(i);
                    if (type == TypedValue.TYPE_INT_COLOR_ARGB8) {
                        colorAccentId = i;
                        break;
                    }
                }
                if (colorAccentId != -1) {
                    ColorStateList tintList = a.getColorStateList(colorAccentId);
                    // Takes the enabled-state color; if the list has no match for that state, the
                    // fallback color is kept.
                    accentColor = tintList.getColorForState(new int[]{android.R.attr.state_enabled}, accentColor);
                }
                a.recycle();

            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            try {
                // Try and obtain the Somc theme accent color.
                accentColor = context.getResources().getColor(
                        context.getResources().getIdentifier(ACCENT_COLOR_NAME_SOMC,
                                ACCENT_COLOR_TYPE, ACCENT_COLOR_PACKAGE));
            } catch (Resources.NotFoundException e1) {
                try {
                    // Try and obtain the Semc theme accent color.
                    accentColor = context.getResources().getColor(
                            context.getResources().getIdentifier(ACCENT_COLOR_NAME_SEMC,
                                    ACCENT_COLOR_TYPE, ACCENT_COLOR_PACKAGE));
                } catch (Resources.NotFoundException e2) {
                }
            }
        }
        return accentColor;
    }

}
