/*
 * Permission prompt screen: on start it renders a layout with a message and an icon into a bitmap
 * and shows it, and a tap opens EugenePreferenceActivity.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.eugene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion.ControlManaged;
import com.sonyericsson.extras.liveware.extension.calendar.control.eugene.companion.ControlManager;

public class EugenePermission extends ControlManaged {

    public EugenePermission(Context context, String pluginId, Messenger messenger,
            ControlManager controlManager, Intent intent) {
        super(context, pluginId, messenger, controlManager, intent);

    }

    @Override
    public void onStart() {
        // Parent used for inflation; the inflated result is what gets laid out and rendered.
        RelativeLayout parent = new RelativeLayout(getContext());
        RelativeLayout view = (RelativeLayout)RelativeLayout.inflate(getContext(),
                R.layout.eugene_pending_permission, parent);
        TextView text = (TextView)view.findViewById(R.id.screenText);
        text.setText(R.string.ERROR_EUGENE_CHECK_PERMISSIONS);
        ImageView image = (ImageView)view.findViewById(R.id.screenImg);
        image.setImageResource(R.drawable.icon_permissions_eugene);

        view.layout(0, 0, view.getMeasuredWidth() | View.MeasureSpec.EXACTLY,
                view.getMeasuredHeight() | View.MeasureSpec.EXACTLY);

        // The bitmap is recycled right after showImage, so it is not reused.
        Bitmap bitmap = renderView(view, true);
        showImage(bitmap);
        bitmap.recycle();
    }

    @Override
    public void onTap(long timeStamp) {
        super.onTap(timeStamp);
        Intent goToSettings = new Intent(getContext(), EugenePreferenceActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        goToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(goToSettings);
    }

}
