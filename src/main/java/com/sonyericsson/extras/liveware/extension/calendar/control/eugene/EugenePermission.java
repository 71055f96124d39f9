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

/**
 * Shown instead of the calendar screens while READ_CALENDAR is not granted. A tap opens the
 * preference activity.
 */
public class EugenePermission extends ControlManaged {

    public EugenePermission(Context context, String pluginId, Messenger mMessenger,
            ControlManager mControlManager, Intent mIntent) {
        super(context, pluginId, mMessenger, mControlManager, mIntent);

    }

    @Override
    public void onStart() {
        // Drawn once on start as a single static image: a text and an icon asking the user to
        // check permissions.
        RelativeLayout mParents = new RelativeLayout(getContext());
        RelativeLayout mView = (RelativeLayout)RelativeLayout.inflate(getContext(),
                R.layout.eugene_pending_permission, mParents);
        TextView mText = (TextView)mView.findViewById(R.id.screenText);
        mText.setText(R.string.ERROR_EUGENE_CHECK_PERMISSIONS);
        ImageView mImg = (ImageView)mView.findViewById(R.id.screenImg);
        mImg.setImageResource(R.drawable.icon_permissions_eugene);

        mView.layout(0, 0, mView.getMeasuredWidth() | View.MeasureSpec.EXACTLY,
                mView.getMeasuredHeight() | View.MeasureSpec.EXACTLY);

        Bitmap mFinale = renderView(mView, true);
        showImage(mFinale);
        // Recycled right after it is sent, so nothing may use it afterwards.
        mFinale.recycle();
    }

    @Override
    public void onTap(long timeStamp) {
        super.onTap(timeStamp);
        Intent goToSettings = new Intent(getContext(), EugenePreferenceActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        goToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(goToSettings);
    }

}
