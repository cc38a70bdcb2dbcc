/*
 * Provides an app-private subway directory and, through a singleton that holds a static context,
 * creates app-specific and shared external folders. withContext must run before createFolders,
 * because createFolders reads the static appContext.
 */
package app.sollaria;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;

public class SubwayStorage {

    public final static String testFolderPath = Environment.getExternalStorageDirectory() + "/testfolder/";
    public final static String testFolder2Path = Environment.getExternalStorageDirectory() + "/testfolder2/";


    public static SubwayStorage instance = new SubwayStorage();
    public static Context appContext;


    /**
     * getDir creates the directory when it is absent, and mkdir repeats that guard; the directory
     * is returned either way.
     */
    public static File getSubwayDir(Context context) {
        File directory = new ContextWrapper(context).getDir("subway", Context.MODE_PRIVATE);

        if (!directory.exists()) directory.mkdir();

        return directory;
    }


    /**
     * Each call replaces the static context for every user of the singleton.
     */
    public static SubwayStorage withContext(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * mkdir creates a single level only. The sollaria folder must therefore be made before its
     * logs subfolder, or the second call fails.
     */
    public void createFolders() {

        // Needs mounted external storage: getExternalFilesDir returns null otherwise, and these
        // calls then throw NullPointerException.
        if (!appContext.getExternalFilesDir(null).exists()) appContext.getExternalFilesDir(null).mkdir();
        if (!appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).exists()) appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).mkdir();

        // These paths are built from the shared storage root, outside the app-specific directories
        // above.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "sollaria" + "/";
        File file = new File(path);
        if (!file.exists()) file.mkdir();

        String subPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "sollaria" + "/" + "logs";
        File logPath = new File(subPath);
        if (!logPath.exists()) logPath.mkdir();
    }


}
