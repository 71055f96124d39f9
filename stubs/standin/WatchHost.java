/*
 * Stand-in for the watch host's side of the talk: it sends the host's requests and events to the
 * extension as broadcasts, which the extension's ExtensionReceiver gets, and keeps every intent that
 * the extension sends back to it.
 */
package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import java.util.ArrayList;
import java.util.List;

/**
 * A watch host.
 */
public class WatchHost extends BroadcastReceiver {

    /**
     * What the extension sent, in order.
     */
    public final List<Intent> received = new ArrayList<Intent>();

    private final Context mContext;

    private final String mPackageName;

    public WatchHost(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {ExtensionService.ACTION_REGISTER,
                ExtensionService.ACTION_SHOW_LAYOUT, ExtensionService.ACTION_LIST_COUNT,
                ExtensionService.ACTION_LIST_MOVE, ExtensionService.ACTION_LIST_ITEM,
                ExtensionService.ACTION_SEND_TEXT, ExtensionService.ACTION_MENU_SHOW,
                ExtensionService.ACTION_WIDGET_SHOW_LAYOUT,
                ExtensionService.ACTION_WIDGET_ENTER_NEW_LEVEL}) {
            filter.addAction(action);
        }
        context.registerReceiver(this, filter);
    }

    /**
     * @return A request or event of this host to the extension, to fill with its extras.
     */
    public Intent intent(String action) {
        return new Intent(action).putExtra(ExtensionService.EXTRA_HOST_PACKAGE, mPackageName)
                .setPackage(mContext.getPackageName());
    }

    public void send(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mPackageName.equals(intent.getPackage())) {
            received.add(intent);
        }
    }
}
