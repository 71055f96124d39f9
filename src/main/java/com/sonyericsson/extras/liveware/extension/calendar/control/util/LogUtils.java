package com.sonyericsson.extras.liveware.extension.calendar.control.util;

import android.util.Log;

/**
 * LogUtils is a helper class for log messages. It simply wraps the android Log
 * methods
 * 
 * It also adds the format [tagName] in front of the log message which makes it
 * easier to track subsystems.
 * 
 * The application tag can be dinamically set with the setApplicationTag
 * function. The default value is CompanionLibrary
 */
public final class LogUtils {

    /**
     * Private constructor. This is a utility class; all members should be
     * static and hence there is no reason to instantiate it.
     */
    private LogUtils() {
    };

    /** Log format */
    private static final String LOG_FORMAT = "[%s] %s";

    /** Default log tag */
    private static String LOG_TAG = "CompanionLibrary";

    /** Debug enabled */
    public static final boolean DEBUG = true;


    /**
     * Set the application tag which will appear in log messages.
     * 
     * @param applicationTag
     *            the application tag to use in log messages. Hint is to use the
     *            name of the APK for this.
     */
    public static void setApplicationTag(final String applicationTag) {
        // The tag is static, so a change applies to every later log call from any class.
        LOG_TAG = applicationTag;
    }

    /**
     * Get the current application property
     * 
     * @return the application tag which appears in log messages.
     */
    public static String getApplicationTag() {
        // Returns the last value given to setApplicationTag, or "CompanionLibrary" if it was never
        // called.
        return LOG_TAG;
    }

    /**
     * Send a VERBOSE log message.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param msg
     *            The message to add to the log
     */
    public static void v(final String tag, final String msg) {
        // Tag and message are passed as format arguments, not as the format itself, so a '%' in
        // either prints as-is. For example, tag "Widget" and msg "start" log "[Widget] start"
        // under LOG_TAG. A null tag or message prints as "null".
        Log.v(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
    }

    /**
     * Send an ERROR message log.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param msg
     *            The message to add to the log
     */
    public static void e(final String tag, final String msg) {
        Log.e(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
    }

    /**
     * Send an ERROR log message and log the exception.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param msg
     *            The message to add to the log
     * @param t
     *            An exception to log
     */
    public static void e(final String tag, final String msg, final Throwable t) {
        // The throwable goes to Log.e as a separate argument, so its stack trace follows the
        // formatted line.
        Log.e(LOG_TAG, String.format(LOG_FORMAT, tag, msg), t);
    }

    /**
     * Send an ERROR log message and log the exception.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param t
     *            An exception to log
     */
    public static void e(final String tag, final Throwable t) {
        // With an empty message the logged line is "[tag] " followed by the stack trace.
        e(tag, "", t);
    }

    /**
     * Send a WARNING log message.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param msg
     *            The message to add to the log
     */
    public static void w(final String tag, final String msg) {
        Log.w(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
    }

    /**
     * Send a WARNING log message.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param msg
     *            The message you would like logged.
     * @param t
     *            An exception to log
     */
    public static void w(final String tag, final String msg, final Throwable t) {
        Log.w(LOG_TAG, String.format(LOG_FORMAT, tag, msg), t);
    }

    /**
     * Send a WARNING log message and log the exception.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param t
     *            An exception to log
     */
    public static void w(final String tag, final Throwable t) {
        // With an empty message the logged line is "[tag] " followed by the stack trace.
        w(tag, "", t);
    }

    /**
     * Send a DEBUG log message.
     * 
     * @param tag
     *            The tag of the class, usually the <code>TAG</code> constant
     *            describing the function of the class.
     * @param msg
     *            The message to add to the log
     */
    public static void d(final String tag, final String msg) {
        Log.d(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
    }

}
