package app.zip;

import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.util.List;

import app.dialog.Logger;

public abstract class ZipUtils {
    public static final String tag = "ZipUtils";

    /**
     * Extracts every entry of zipPath into destDir on a worker thread. The listener is called on
     * the main thread: onStart, onProgress after each entry, then onFinish.
     */
    public static void unzip(final String zipPath, final String destDir, final ZipListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });

                boolean result;
                try {
                    ZipFile zipFile = new ZipFile(zipPath);
                    List<FileHeader> headers = zipFile.getFileHeaders();
                    for (int i = 0; i < headers.size(); i++) {
                        zipFile.extractFile(headers.get(i), destDir);

                        final int percentage = (i + 1) * 100 / headers.size();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percentage);
                            }
                        });
                    }
                    result = true;
                } catch (ZipException e) {
                    Logger.error(tag, "unzip error : " + e);
                    result = false;
                }

                final boolean output = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(output);
                    }
                });
            }
        }).start();
    }
}
