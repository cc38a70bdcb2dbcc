package app.sollaria;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A singleton class for managing logging functionality.
 * Logging, export and upload calls are no-ops here.
 */
public class LogManager {
    // TAG for logging
    public static final String TAG = "" + LogManager.class.getSimpleName();
    // Flag to control whether logging is enabled. `false` disables it.
    public volatile boolean enabled = true;

    /**
     * Interface for listening to log upload events.
     */
    public interface LogUploadListener {
    }

    // Singleton instance of LogManager
    public static LogManager instance;

    /**
     * The context is ignored; no state is built from it.
     */
    public LogManager(Context context) {
    }

    /**
     * Returns the singleton instance of LogManager, creating it if necessary.
     * @param context The application context.
     * @return The LogManager instance.
     */
    synchronized public static LogManager getInstance(Context context) {
        // Lazy singleton guarded by the synchronized getInstance. The field is public and
        // non-final, so assigning it elsewhere replaces the instance.
        if (instance == null) {
            instance = new LogManager(context);
        }
        return instance;
    }

    /**
     * Queue to hold log messages.
     */
    public final BlockingQueue<String> logQueue = new LinkedBlockingQueue<>();

    /**
     * Disables logging. Sets the `enabled` flag to `false`.
     */
    public void disable() {
        // Only clears the flag; calling it again has no further effect.
        if (enabled) {
            enabled = false;
        }
    }

    /**
     * Logs a message with a specific tag.
     * @param tag The tag for the log message.
     * @param s The message to log.
     */
    public void logWithTag(String tag, String s) {
    }

    /**
     * Logs a message.
     * @param s The message to log.
     */
    synchronized public void log(String s) {
    }

    /**
     * Exports a specific log file for exception reporting.
     * @param context The application context.
     * @param eventName The name of the event or function.
     * @param beginDate Start date of the log.
     * @param endDate End date of the log.
     * @param firstNumber First number for log identification.
     * @return Always null.
     */
    public File exportLogFile(Context context, String eventName, String beginDate, String endDate,
                               String firstNumber) {
        // Always returns null and writes no file, so CrashHandler's export step produces nothing.
        return null;
    }

    /**
     * Uploads logs for exception reporting.
     * @param context The application context.
     * @return Always false.
     */
    public boolean uploadLogsForException(Context context) {
        // Both paths only write to logcat and return false; no upload is attempted.
        if (context == null) {
            Log.e(TAG, "uploadLogsForException - context is null.");
            return false;
        }

        Log.e(TAG, "uploadLogsForException - USE_FILE_LOGGER is false.");
        return false;
    }

    /**
     * Uploads a log file.
     * @param context The application context.
     * @param eventName The name of the event or function.
     * @param beginDate Start date of the log.
     * @param endDate End date of the log.
     * @param firstNumber First number for log identification.
     * @param logUploadListener Listener to receive upload completion information.
     * @return Always false.
     */
    public boolean uploadLogs(Context context, String eventName, String beginDate, String endDate,
                                 String firstNumber, LogUploadListener logUploadListener) {
        // Always returns false, and the listener is never called.
        return false;
    }
}
