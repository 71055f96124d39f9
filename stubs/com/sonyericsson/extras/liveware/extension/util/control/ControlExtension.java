/*
 * Stand-in for the watch extension library's ControlExtension, written from this project's callers:
 * the host's events arrive through ExtensionService as calls on it, and what it shows goes to the
 * host as intents (ExtensionService names their actions and keys).
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

/**
 * A control: one screen of the extension on the watch.
 */
public class ControlExtension {

    protected final Context mContext;

    protected final String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onError(int error) {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onTap(int action, long timeStamp) {
    }

    public void onDoAction(int layoutReference, Bundle data) {
    }

    public void onRequestListItem(int layoutReference, int listItemPosition) {
    }

    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
    }

    public void onListItemSelected(ControlListItem listItem) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    /**
     * Shows a layout, with the values of its views.
     */
    protected void showLayout(int layoutId, Bundle[] layoutData) {
        Intent intent = new Intent(ExtensionService.ACTION_SHOW_LAYOUT);
        intent.putExtra(ExtensionService.EXTRA_DATA_XML_LAYOUT, layoutId);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_DATA, layoutData);
        sendToHostApp(intent);
    }

    protected void sendListCount(int layoutReference, int listCount) {
        Intent intent = new Intent(ExtensionService.ACTION_LIST_COUNT);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(ExtensionService.EXTRA_LIST_COUNT, listCount);
        sendToHostApp(intent);
    }

    protected void sendListPosition(int layoutReference, int listItemPosition) {
        Intent intent = new Intent(ExtensionService.ACTION_LIST_MOVE);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, listItemPosition);
        sendToHostApp(intent);
    }

    protected void sendListItem(ControlListItem listItem) {
        Intent intent = new Intent(ExtensionService.ACTION_LIST_ITEM);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, listItem.layoutReference);
        intent.putExtra(ExtensionService.EXTRA_DATA_XML_LAYOUT, listItem.dataXmlLayout);
        intent.putExtra(ExtensionService.EXTRA_LIST_ITEM_ID, listItem.listItemId);
        intent.putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, listItem.listItemPosition);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_DATA, listItem.layoutData);
        sendToHostApp(intent);
    }

    protected void sendText(int layoutReference, String text) {
        Intent intent = new Intent(ExtensionService.ACTION_SEND_TEXT);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(ExtensionService.EXTRA_TEXT, text);
        sendToHostApp(intent);
    }

    protected void showMenu(Bundle[] menuItems) {
        Intent intent = new Intent(ExtensionService.ACTION_MENU_SHOW);
        intent.putExtra(ExtensionService.EXTRA_MENU_ITEMS, menuItems);
        sendToHostApp(intent);
    }

    protected void sendToHostApp(Intent intent) {
        // In this stub only the target package is set; the library's version also adds the
        // extension's own package name as an extra and sends the broadcast with the host
        // permission.
        intent.setPackage(mHostAppPackageName);
        mContext.sendBroadcast(intent);
    }
}
