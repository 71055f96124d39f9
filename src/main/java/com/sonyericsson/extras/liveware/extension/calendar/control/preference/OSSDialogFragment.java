/*
 * Shows the open source license text in an alert dialog with an OK button. When the dialog is
 * built, an AsyncTask reads the raw license resource off the main thread with getLicenseText, then
 * sets the result on the dialog's text view. onPause cancels that task, so a dialog that is left
 * early does not receive the text.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.application.ApplicationData;
import com.sonyericsson.extras.liveware.extension.util.Dbg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OSSDialogFragment extends DialogFragment {
    public static final String DIALOG_TAG = "OSS_DIALOG_TAG";

    private TextView mLicenseTextView;
    private AsyncTask<?, ?, ?> mTask;

    public static OSSDialogFragment newInstance() {
        return new OSSDialogFragment();
    }

    private Dialog createShowLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Create license text view using license dialog layout
        // then show the dialog.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.oss_license_dialog_content,
                null);
        mLicenseTextView = (TextView) view.findViewById(R.id.license_text);
        // A link movement method makes links in the license text clickable.
        mLicenseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Reading the resource happens in doInBackground, while onPostExecute runs on the UI
        // thread, where the view can be changed; a cancelled task does not call onPostExecute.
        mTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return getLicenseText();
            }

            @Override
            protected void onPostExecute(String result) {
                if (mLicenseTextView != null) {
                    mLicenseTextView.setText(result);
                }
            }
        }.execute();
        builder.setView(view);
        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Builds the license dialog only while the fragment is attached to an activity, since the
        // builder and inflater need it; otherwise it uses the default dialog.
        return getActivity() != null ? createShowLicenseDialog() : super.onCreateDialog
                (savedInstance);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTask != null) {
            // Passing true may interrupt the background read; the text is read again only if a new
            // dialog is created.
            mTask.cancel(true);
        }
    }

    /**
     * Reads the resource line by line as UTF-8 and adds a newline after each line, so "a" and "b"
     * on two lines give "a\nb\n". On an IOException the error is logged and any text read so far
     * is returned, which can be an empty string.
     */
    public static String getLicenseText() {
        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder text = new StringBuilder();
        try {
            inputStream = ApplicationData.getAppContext().getResources().openRawResource(
                    R.raw.licensetext);
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                text.append(line);
                text.append("\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            Dbg.e("Failed to read license text from resource file. ", e);
        } finally {
            // Both the reader and the stream are closed in finally, and close failures are
            // ignored, so a close error does not replace the text that was read.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    /* ignore exception */ }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    /* ignore exception */ }
            }
        }
        return text.toString();
    }
}
