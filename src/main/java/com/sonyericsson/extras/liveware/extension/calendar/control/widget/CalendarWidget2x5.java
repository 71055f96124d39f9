/*
 * Sets up the next-appointment widget at the width of CalendarWidget1x5 but two cells high, with
 * its own layout and preview drawable. All query, observer and touch behaviour comes from
 * CalendarWidget.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.widget;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;

public class CalendarWidget2x5 extends CalendarWidget {

    /**
     * 5 × 43 gives 215 pixels, the same width as CalendarWidget1x5.
     */
    public static final int WIDTH = 5 * CELL_WIDTH;
    /**
     * 2 × 34 gives 68 pixels, two rows of CalendarWidget1x5.
     */
    public static final int HEIGHT = 2 * CELL_HEIGHT;

    /**
     * Create Extension Widget object.
     * 
     * @param widgetBundle
     *            The widget preference bundle.
     */
    public CalendarWidget2x5(final BaseWidget.WidgetBundle widgetBundle) {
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
        return R.drawable.calendar_widget3_preview;
    }

    @Override
    public int getName() {
        return R.string.extension_name;
    }
    
    /**
     * updateLayout fills this layout with the day, time, title and location texts, so it must
     * contain those four view ids.
     */
    @Override
    int getWidgetLayout() {
        return R.layout.widget_layout_daa_2x5;
    }
}
