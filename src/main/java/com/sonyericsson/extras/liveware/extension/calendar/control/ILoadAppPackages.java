package com.sonyericsson.extras.liveware.extension.calendar.control;

import java.util.ArrayList;

/**
 * Interface to return the list of the packages name of the application installed
 * on the device
 */
public interface ILoadAppPackages {

    /**
     * Send the list of the packages name
     * 
     * @param packagesName The package names of the installed applications
     */
    void onPackageLoaded(ArrayList<String> packagesName);
}
