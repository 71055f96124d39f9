package com.sonyericsson.extras.liveware.extension.calendar.control.widget;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;

/**
 * 3 × 43 by 1 × 34 gives a widget of 129 by 34 pixels.
 */
public class CalendarWidget1x3 extends CalendarWidget {
    /**
     * Width for this widget in pixels
     */
    public static final int WIDTH = 3 * CELL_WIDTH;
    /**
     * Height for this widget in pixels
     */
    public static final int HEIGHT = 1 * CELL_HEIGHT;
    
    /**
     * Create Extension Widget object.
     * 
     * @param widgetBundle
     *            The widget preference bundle.
     */
    public CalendarWidget1x3(final BaseWidget.WidgetBundle widgetBundle) {
        super(widgetBundle);
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }
    
    @Override
    public int getPreviewUri() {
        return R.drawable.calendar_widget_preview;
    }

    @Override
    public int getName() {
        return R.string.extension_name;
    }
    
    @Override
    int getWidgetLayout() {
        // Layout used by updateLayout. It must contain the four text view ids filled there.
        return R.layout.widget_layout_daa_1x3;
    }
}
