/*
 * Stand-in for the band host's side of the talk: it starts the plug-in's component with each of its
 * events, its plug-in id and its Messenger, and keeps the images and the auto stop mode that come
 * back through that Messenger.
 */
package standin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sonymobile.smartwear.swr30.Control;

import java.util.ArrayList;
import java.util.List;

/**
 * A band host.
 */
public class BandHost extends Handler {

    /**
     * The PNG images that the plug-in sent, in order.
     */
    public final List<byte[]> images = new ArrayList<byte[]>();

    public int autoStopMode = -1;

    private final Context mContext;

    private final ComponentName mPlugin;

    private final String mPluginId;

    private final Messenger mMessenger = new Messenger(this);

    public BandHost(Context context, ComponentName plugin, String pluginId) {
        super(Looper.getMainLooper());
        mContext = context;
        mPlugin = plugin;
        mPluginId = pluginId;
    }

    /**
     * @return An event of this host to the plug-in, to fill with its extras.
     */
    public Intent intent(String action) {
        return new Intent(action).setComponent(mPlugin)
                .putExtra(Control.EXTRA_SOURCE_ID, mPluginId)
                .putExtra(Control.EXTRA_MESSENGER, mMessenger)
                .putExtra(Control.EXTRA_TIMESTAMP, System.currentTimeMillis());
    }

    public void send(Intent intent) {
        mContext.startService(intent);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == Control.MSG_SHOW_IMAGE) {
            images.add(message.getData().getByteArray(Control.KEY_IMAGE));
        } else if (message.what == Control.MSG_AUTO_STOP_MODE) {
            autoStopMode = message.arg1;
        }
    }
}
