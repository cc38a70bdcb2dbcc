package app.zip;

/**
 * Progress of ZipUtils.unzip, reported on the main thread.
 */
public interface ZipListener {
    void onStart();

    /** percentage of the entries extracted so far, 0 to 100 */
    void onProgress(int percentage);

    /** true when every entry was extracted */
    void onFinish(boolean output);
}
