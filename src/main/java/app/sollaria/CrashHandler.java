package app.sollaria;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Global Thread-level exception handler.
 * <p>
 * Throwables/Exceptions occurred in threads will be caught.
 * The stack trace is handed to LogManager and a log export is requested,
 * then the previous default handler is called.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "" + CrashHandler.class.getSimpleName();
    public static volatile boolean handlingException = false; // Guard flag to prevent reentrant calls

    public final Context context;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Captures whichever handler was installed before this one. install must run after any
        // handler that should receive the chained call; installing twice chains to the earlier
        // CrashHandler.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Static method to install the custom uncaught exception handler.
     */
    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Prevent reentrant calls that cause infinite loops
        if (handlingException) {
            Log.e(TAG, "Already handling exception, skipping to prevent infinite loop");
            if (defaultHandler != null) {
                // The re-entrant path still delegates, so the process ends the same way it would
                // without this handler.
                defaultHandler.uncaughtException(thread, throwable);
            }
            return;
        }
        
        handlingException = true;
        
        try {
            // Log the crash information
            LogManager.getInstance(context).log(Log.getStackTraceString(throwable));

            // Fixed pauses on the crashing thread: 400 ms between log and export and 100 ms after,
            // delaying the hand-off by about 500 ms.
            try { Thread.sleep(400); } catch (Exception e) { Log.e(TAG, "Sleep interrupted", e); }

            // Export the log file
            String formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // beginDate is empty; endDate is the crash time in "yyyy-MM-dd HH:mm:ss" using the
            // device locale.
            LogManager.getInstance(context).exportLogFile(context, "EXCEPTION", "", formatDate, "");
            
            try { Thread.sleep(100); } catch (Exception e) { Log.e(TAG, "Additional sleep interrupted", e); }
        } catch (Exception e) {
            Log.e(TAG, "Error while handling uncaught exception", e);
        } finally {
            // The flag is cleared before delegating, so a throwable raised later on any thread is
            // handled again.
            handlingException = false; // Reset flag
            
            // Hand over to the previous default uncaught exception handler
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
