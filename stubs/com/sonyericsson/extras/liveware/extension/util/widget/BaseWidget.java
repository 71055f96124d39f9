/*
 * Stand-in for the watch extension library's BaseWidget, written from this project's callers:
 * ExtensionService makes the widgets from their registered classes and passes the host's widget
 * events to them; what a widget shows goes to the host as intents.
 */
package com.sonyericsson.extras.liveware.extension.util.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

/**
 * A widget of the extension on the host's widget screen.
 */
public abstract class BaseWidget {

    /**
     * What a widget is made with: the context, the host and the widget's instance id.
     */
    public static class WidgetBundle {

        private final Context mContext;

        private final String mHostAppPackageName;

        private final int mInstanceId;

        public WidgetBundle(Context context, String hostAppPackageName, int instanceId) {
            mContext = context;
            mHostAppPackageName = hostAppPackageName;
            mInstanceId = instanceId;
        }
    }

    protected final Context mContext;

    protected final String mHostAppPackageName;

    protected final int mInstanceId;

    public BaseWidget(WidgetBundle widgetBundle) {
        mContext = widgetBundle.mContext;
        mHostAppPackageName = widgetBundle.mHostAppPackageName;
        mInstanceId = widgetBundle.mInstanceId;
    }

    public void onCreate() {
    }

    public void onStartRefresh() {
    }

    public void onStopRefresh() {
    }

    public void onTouch(int action, int x, int y) {
    }

    public void onObjectClick(int type, int layoutReference) {
    }

    public void onDestroy() {
    }

    public void onDoAction(int layoutReference, Bundle data) {
    }

    /**
     * Shows a layout on the widget, with the values of its views.
     *
     * @param layoutId The layout to show.
     * @param defaultLayoutId The layout the host keeps showing until the next update.
     * @param layoutData The values of the views, or null.
     */
    protected void showLayout(int layoutId, int defaultLayoutId, Bundle[] layoutData) {
        Intent intent = new Intent(ExtensionService.ACTION_WIDGET_SHOW_LAYOUT);
        intent.putExtra(ExtensionService.EXTRA_DATA_XML_LAYOUT, layoutId);
        intent.putExtra(ExtensionService.EXTRA_DEFAULT_LAYOUT, defaultLayoutId);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_DATA, layoutData);
        sendToHostApp(intent);
    }

    protected void sendToHostApp(Intent intent) {
        intent.putExtra(ExtensionService.EXTRA_WIDGET_INSTANCE_ID, mInstanceId);
        intent.setPackage(mHostAppPackageName);
        mContext.sendBroadcast(intent);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getPreviewUri();

    public abstract int getName();
}
