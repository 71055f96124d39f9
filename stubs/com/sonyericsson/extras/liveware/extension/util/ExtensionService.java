/*
 * Stand-in for the watch extension library's ExtensionService, written from this project's callers.
 * It turns the intents that the watch host sends (through the extension's receiver) into calls on the
 * registration information, on one control per host and on the live widgets, and answers
 * registration requests. The actions and extra keys of that talk are named here.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.registration.WidgetContainer;
import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The extension's service: the library side of the talk with the watch host.
 */
public abstract class ExtensionService extends Service {

    // Host to extension.
    public static final String ACTION_REGISTER_REQUEST =
            "com.sonyericsson.extras.aef.registration.REGISTER_REQUEST";
    public static final String ACTION_CONTROL_START = "com.sonyericsson.extras.aef.control.START";
    public static final String ACTION_CONTROL_RESUME = "com.sonyericsson.extras.aef.control.RESUME";
    public static final String ACTION_CONTROL_PAUSE = "com.sonyericsson.extras.aef.control.PAUSE";
    public static final String ACTION_CONTROL_STOP = "com.sonyericsson.extras.aef.control.STOP";
    public static final String ACTION_CONTROL_DESTROY = "com.sonyericsson.extras.aef.control.DESTROY";
    public static final String ACTION_CONTROL_ERROR = "com.sonyericsson.extras.aef.control.ERROR";
    public static final String ACTION_CONTROL_KEY = "com.sonyericsson.extras.aef.control.KEY_EVENT";
    public static final String ACTION_CONTROL_TOUCH = "com.sonyericsson.extras.aef.control.TOUCH_EVENT";
    public static final String ACTION_CONTROL_TAP = "com.sonyericsson.extras.aef.control.TAP";
    public static final String ACTION_LIST_REQUEST_ITEM =
            "com.sonyericsson.extras.aef.control.LIST_REQUEST_ITEM";
    public static final String ACTION_LIST_ITEM_CLICK =
            "com.sonyericsson.extras.aef.control.LIST_ITEM_CLICK";
    public static final String ACTION_LIST_ITEM_SELECTED =
            "com.sonyericsson.extras.aef.control.LIST_ITEM_SELECTED";
    public static final String ACTION_MENU_ITEM_SELECTED =
            "com.sonyericsson.extras.aef.control.MENU_ITEM_SELECTED";
    public static final String ACTION_WIDGET_START_REFRESH =
            "com.sonyericsson.extras.aef.widget.START_REFRESH";
    public static final String ACTION_WIDGET_STOP_REFRESH =
            "com.sonyericsson.extras.aef.widget.STOP_REFRESH";
    public static final String ACTION_WIDGET_TOUCH = "com.sonyericsson.extras.aef.widget.TOUCH";
    public static final String ACTION_WIDGET_OBJECT_CLICK =
            "com.sonyericsson.extras.aef.widget.OBJECT_CLICK";

    // Extension to host.
    public static final String ACTION_REGISTER = "com.sonyericsson.extras.aef.registration.REGISTER";
    public static final String ACTION_SHOW_LAYOUT = "com.sonyericsson.extras.aef.control.SHOW_LAYOUT";
    public static final String ACTION_LIST_COUNT = "com.sonyericsson.extras.aef.control.LIST_COUNT";
    public static final String ACTION_LIST_MOVE = "com.sonyericsson.extras.aef.control.LIST_MOVE";
    public static final String ACTION_LIST_ITEM = "com.sonyericsson.extras.aef.control.LIST_ITEM";
    public static final String ACTION_SEND_TEXT = "com.sonyericsson.extras.aef.control.SEND_TEXT";
    public static final String ACTION_MENU_SHOW = "com.sonyericsson.extras.aef.control.MENU_SHOW";
    public static final String ACTION_WIDGET_SHOW_LAYOUT =
            "com.sonyericsson.extras.aef.widget.SHOW_LAYOUT";
    public static final String ACTION_WIDGET_ENTER_NEW_LEVEL =
            "com.sonyericsson.extras.aef.widget.ENTER_NEW_LEVEL";

    // Extra keys.
    public static final String EXTRA_HOST_PACKAGE = "host_package";
    public static final String EXTRA_CONTROL_API_VERSION = "control_api_version";
    public static final String EXTRA_DISPLAY_WIDTH = "display_width";
    public static final String EXTRA_DISPLAY_HEIGHT = "display_height";
    public static final String EXTRA_WIDGET_WIDTH = "widget_width";
    public static final String EXTRA_WIDGET_HEIGHT = "widget_height";
    public static final String EXTRA_DISPLAY_SIZE_SUPPORTED = "display_size_supported";
    public static final String EXTRA_WIDGET_SIZE_SUPPORTED = "widget_size_supported";
    public static final String EXTRA_INTERCEPTS_BACK_BUTTON = "intercepts_back_button";
    public static final String EXTRA_API_VERSIONS = "api_versions";
    public static final String EXTRA_WIDGETS = "widgets";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_KEY_CODE = "key_code";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_X = "x";
    public static final String EXTRA_Y = "y";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_CLICK_TYPE = "click_type";
    public static final String EXTRA_ITEM_LAYOUT_REFERENCE = "item_layout_reference";
    public static final String EXTRA_OBJECT_TYPE = "object_type";
    public static final String EXTRA_WIDGET_CLASS = "widget_class";
    public static final String EXTRA_WIDGET_INSTANCE_ID = "widget_instance_id";
    public static final String EXTRA_LAYOUT_REFERENCE = "layout_reference";
    public static final String EXTRA_DATA_XML_LAYOUT = "data_xml_layout";
    public static final String EXTRA_DEFAULT_LAYOUT = "default_layout";
    public static final String EXTRA_LAYOUT_DATA = "layout_data";
    public static final String EXTRA_LIST_COUNT = "list_count";
    public static final String EXTRA_LIST_ITEM_ID = "list_item_id";
    public static final String EXTRA_LIST_ITEM_POSITION = "list_item_position";
    public static final String EXTRA_TEXT = "text_from extension";
    public static final String EXTRA_MENU_ITEMS = "menuItems";
    public static final String EXTRA_MENU_ITEM_ID = "menuItemId";
    public static final String EXTRA_EXTENSION_KEY = "extension_key";

    private static final String LOG_TAG = "ExtensionService";

    protected final String mExtensionKey;

    /**
     * One control per host, from its start until its destroy.
     */
    private final Map<String, ControlExtension> mControls = new HashMap<>();

    /**
     * The widgets that are refreshing, by instance id.
     */
    private final Map<Integer, BaseWidget> mWidgets = new HashMap<>();

    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract boolean keepRunningWhenConnected();

    /**
     * Makes the control for a host, or throws IllegalArgumentException for a host it refuses.
     */
    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    /**
     * Calls onDoAction on every widget that is refreshing.
     */
    protected void doActionOnAllWidgets(int layoutReference, Bundle data) {
        for (BaseWidget widget : new ArrayList<>(mWidgets.values())) {
            widget.onDoAction(layoutReference, data);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String host = intent.getStringExtra(EXTRA_HOST_PACKAGE);
            if (ACTION_REGISTER_REQUEST.equals(intent.getAction())) {
                register(host, intent);
            } else if (intent.getAction().startsWith("com.sonyericsson.extras.aef.widget.")) {
                onWidgetIntent(host, intent);
            } else if (ACTION_CONTROL_START.equals(intent.getAction())) {
                startControl(host);
            } else if (mControls.containsKey(host)) {
                onControlIntent(mControls.get(host), host, intent);
            }
        }
        if (mControls.isEmpty() && mWidgets.isEmpty() && !keepRunningWhenConnected()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * Keeps the host's device facts and answers with the extension's registration.
     */
    private void register(String host, Intent request) {
        int width = request.getIntExtra(EXTRA_DISPLAY_WIDTH, 0);
        int height = request.getIntExtra(EXTRA_DISPLAY_HEIGHT, 0);
        WidgetContainer container = new WidgetContainer(request.getIntExtra(EXTRA_WIDGET_WIDTH, 0),
                request.getIntExtra(EXTRA_WIDGET_HEIGHT, 0));
        getSharedPreferences(DeviceInfoHelper.HOST_PREFERENCES, MODE_PRIVATE).edit()
                .putInt(host + ".controlApi", request.getIntExtra(EXTRA_CONTROL_API_VERSION, 0))
                .putInt(host + ".width", width).putInt(host + ".height", height).commit();

        RegistrationInformation information = getRegistrationInformation();
        // In this stub the registration goes back to the host as one broadcast carrying every
        // detail as extras, and the host's display facts are kept in shared preferences; the
        // library instead writes the registration into the host's content provider and reads the
        // device facts from there.
        Intent answer = new Intent(ACTION_REGISTER);
        answer.putExtra(EXTRA_EXTENSION_KEY, mExtensionKey);
        ContentValues values = information.getExtensionRegistrationConfiguration();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            if (value.getValue() instanceof Integer) {
                answer.putExtra(value.getKey(), (Integer) value.getValue());
            } else {
                answer.putExtra(value.getKey(), String.valueOf(value.getValue()));
            }
        }
        answer.putExtra(EXTRA_API_VERSIONS, new int[] {
                information.getRequiredControlApiVersion(),
                information.getRequiredSensorApiVersion(),
                information.getRequiredNotificationApiVersion(),
                information.getRequiredWidgetApiVersion(),
                information.getTargetWidgetApiVersion()
        });
        answer.putExtra(EXTRA_INTERCEPTS_BACK_BUTTON, information.controlInterceptsBackButton());
        answer.putExtra(EXTRA_DISPLAY_SIZE_SUPPORTED,
                information.isDisplaySizeSupported(width, height));
        answer.putExtra(EXTRA_WIDGET_SIZE_SUPPORTED, information.isWidgetSizeSupported(
                container.getMaxWidth(), container.getMaxHeight()));
        ArrayList<Bundle> widgets = new ArrayList<>();
        for (Class<? extends BaseWidget> widgetClass : information.getWidgetClassList(this, host,
                container)) {
            BaseWidget widget = createWidget(widgetClass.getName(), host, 0);
            Bundle description = new Bundle();
            description.putString(EXTRA_WIDGET_CLASS, widgetClass.getName());
            description.putInt(EXTRA_WIDGET_WIDTH, widget.getWidth());
            description.putInt(EXTRA_WIDGET_HEIGHT, widget.getHeight());
            description.putString("previewUri", ExtensionUtils.getUriString(this,
                    widget.getPreviewUri()));
            description.putString("name", getString(widget.getName()));
            widgets.add(description);
        }
        answer.putExtra(EXTRA_WIDGETS, widgets.toArray(new Bundle[0]));
        answer.setPackage(host);
        sendBroadcast(answer);
    }

    private void startControl(String host) {
        if (!mControls.containsKey(host)) {
            try {
                mControls.put(host, createControlExtension(host));
            } catch (IllegalArgumentException e) {
                Dbg.e("Control refused", e);
                return;
            }
        }
        mControls.get(host).onStart();
    }

    private void onControlIntent(ControlExtension control, String host, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_CONTROL_RESUME:
                control.onResume();
                break;
            case ACTION_CONTROL_PAUSE:
                control.onPause();
                break;
            case ACTION_CONTROL_STOP:
                control.onStop();
                break;
            case ACTION_CONTROL_DESTROY:
                mControls.remove(host);
                control.onDestroy();
                break;
            case ACTION_CONTROL_ERROR:
                control.onError(intent.getIntExtra(EXTRA_ERROR_CODE, 0));
                break;
            case ACTION_CONTROL_KEY:
                control.onKey(intent.getIntExtra(EXTRA_ACTION, 0),
                        intent.getIntExtra(EXTRA_KEY_CODE, 0),
                        intent.getLongExtra(EXTRA_TIMESTAMP, 0));
                break;
            case ACTION_CONTROL_TOUCH:
                control.onTouch(new ControlTouchEvent(intent.getIntExtra(EXTRA_ACTION, 0),
                        intent.getLongExtra(EXTRA_TIMESTAMP, 0), intent.getIntExtra(EXTRA_X, 0),
                        intent.getIntExtra(EXTRA_Y, 0)));
                break;
            case ACTION_CONTROL_TAP:
                control.onTap(intent.getIntExtra(EXTRA_ACTION, 0),
                        intent.getLongExtra(EXTRA_TIMESTAMP, 0));
                break;
            case ACTION_LIST_REQUEST_ITEM:
                control.onRequestListItem(intent.getIntExtra(EXTRA_LAYOUT_REFERENCE, -1),
                        intent.getIntExtra(EXTRA_LIST_ITEM_POSITION, -1));
                break;
            case ACTION_LIST_ITEM_CLICK:
                control.onListItemClick(listItem(intent), intent.getIntExtra(EXTRA_CLICK_TYPE, 0),
                        intent.getIntExtra(EXTRA_ITEM_LAYOUT_REFERENCE, -1));
                break;
            case ACTION_LIST_ITEM_SELECTED:
                control.onListItemSelected(listItem(intent));
                break;
            case ACTION_MENU_ITEM_SELECTED:
                control.onMenuItemSelected(intent.getIntExtra(EXTRA_MENU_ITEM_ID, -1));
                break;
            default:
                Log.d(LOG_TAG, "Not a control intent: " + intent.getAction());
        }
    }

    private static ControlListItem listItem(Intent intent) {
        ControlListItem listItem = new ControlListItem();
        listItem.layoutReference = intent.getIntExtra(EXTRA_LAYOUT_REFERENCE, -1);
        listItem.listItemId = intent.getIntExtra(EXTRA_LIST_ITEM_ID, -1);
        listItem.listItemPosition = intent.getIntExtra(EXTRA_LIST_ITEM_POSITION, -1);
        return listItem;
    }

    private void onWidgetIntent(String host, Intent intent) {
        int instanceId = intent.getIntExtra(EXTRA_WIDGET_INSTANCE_ID, -1);
        BaseWidget widget = mWidgets.get(instanceId);
        if (widget == null && ACTION_WIDGET_START_REFRESH.equals(intent.getAction())) {
            widget = createWidget(intent.getStringExtra(EXTRA_WIDGET_CLASS), host, instanceId);
            mWidgets.put(instanceId, widget);
            widget.onCreate();
        }
        if (widget == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_WIDGET_START_REFRESH:
                widget.onStartRefresh();
                break;
            case ACTION_WIDGET_STOP_REFRESH:
                mWidgets.remove(instanceId);
                widget.onStopRefresh();
                widget.onDestroy();
                break;
            case ACTION_WIDGET_TOUCH:
                widget.onTouch(intent.getIntExtra(EXTRA_ACTION, 0), intent.getIntExtra(EXTRA_X, 0),
                        intent.getIntExtra(EXTRA_Y, 0));
                break;
            case ACTION_WIDGET_OBJECT_CLICK:
                widget.onObjectClick(intent.getIntExtra(EXTRA_OBJECT_TYPE, 0),
                        intent.getIntExtra(EXTRA_LAYOUT_REFERENCE, -1));
                break;
            default:
                Log.d(LOG_TAG, "Not a widget intent: " + intent.getAction());
        }
    }

    /**
     * Makes a widget of a registered class through its (WidgetBundle) constructor.
     */
    private BaseWidget createWidget(String className, String host, int instanceId) {
        try {
            return (BaseWidget) Class.forName(className)
                    .getConstructor(BaseWidget.WidgetBundle.class)
                    .newInstance(new BaseWidget.WidgetBundle(this, host, instanceId));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No widget class: " + className, e);
        }
    }
}
