package com.sonyericsson.extras.liveware.extension.calendar.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The task to load the package of the all application installed on the device
 */
public class LoadApplicationTask extends AsyncTask<Void, Void, ArrayList<String>> {

    /**
     * The context used to reach the package manager
     */
    private Context mContext;

    /**
     * The listener receiving the loaded package names
     */
    private ILoadAppPackages mILoadAppPackages;

    /**
     * The default constructor
     * 
     * @param context The context of the Extension
     * @param listener The listener to return the result to
     */
    public LoadApplicationTask(Context context, ILoadAppPackages listener) {
        mContext = context;
        mILoadAppPackages = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        List<ApplicationInfo> packages = null;
        // Starts empty, so the listener gets an empty list on failure, never null.
        ArrayList<String> tempPackage = new ArrayList<String>();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            tempPackage = checkForLaunchIntent(packages);
        } catch (RuntimeException e) {
            Log.e(CalendarExtensionService.LOG_TAG, e.toString());
        } catch (Exception e) {
            Log.e(CalendarExtensionService.LOG_TAG, e.toString());
        }
        return tempPackage;
    }

    /**
     * Load the package of the application list and return a list of the packages
     * name
     *
     * @param list The list of the application info from the PackageManager
     * @return list of all package name
     */
    private ArrayList<String> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<String> appPackages = new ArrayList<String>();
        // Every installed package is added in the package manager's order; no filtering is done
        // here.
        for (ApplicationInfo info : list) {
            try {
                // A failure on one entry is logged and skipped, so the remaining packages are
                // still listed.
                appPackages.add(info.packageName);
            } catch (Exception e) {
                Log.d(CalendarExtensionService.LOG_TAG, e.toString());
            }
        }
        return appPackages;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        // AsyncTask calls this on the main thread. The listener must be non-null, and the result
        // is never null.
        mILoadAppPackages.onPackageLoaded(result);
    }
}
