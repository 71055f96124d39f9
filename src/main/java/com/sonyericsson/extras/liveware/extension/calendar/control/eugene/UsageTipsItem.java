package com.sonyericsson.extras.liveware.extension.calendar.control.eugene;

/**
 * Represents a usage tip item in the usage tips gallery.
 */
public class UsageTipsItem {

    /**
     * Resource ID for drawable.
     */
    private int mDrawableId;

    /**
     * Title text.
     */
    private String mTitleText;

    /**
     * Description text.
     */
    private String mDescriptionText;

    /**
     * Footer text.
     */
    private String mFooterText;

    /**
     * Defines common resources for usage tips item.
     * @param drawableId Resource ID for drawable.
     * @param titleText String for title.
     * @param descriptionText String for description.
     * @param footerText String for footer text.
     */
    public UsageTipsItem(int drawableId, String titleText, String descriptionText,
            String footerText) {
        // Values are stored as given. The gallery parses the description as HTML but shows title
        // and footer as plain text.
        mDrawableId = drawableId;
        mTitleText = titleText;
        mDescriptionText = descriptionText;
        mFooterText = footerText;
    }

    /**
     * Gets the drawable.
     *
     * @return the drawable
     */
    public int getDrawableId() {
        return mDrawableId;
    }

    /**
     * Get the title.
     * @return The title string.
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Get the description.
     * @return The description string.
     */
    public String getDescriptionText() {
        // This may hold HTML markup, since the adapter renders it with Html.fromHtml.
        return mDescriptionText;
    }

    /**
     * Get the footer text.
     * @return The footer text string.
     */
    public String getFooterText() {
        return mFooterText;
    }
}
