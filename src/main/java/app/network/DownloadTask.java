package app.network;

import android.os.AsyncTask;

import app.sollaria.DateFormatter;
import app.dialog.Logger;
import app.net.HttpFetcher;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * [DownloadTask] 다운로드 AsyncTask
 */
public class DownloadTask extends AsyncTask<Object, Integer, Boolean> {

    public DownloadTask() {
        Logger.debug("DownloadMultiFileAsync", "다운로드 실행?????????========");
    }

    @Override
    public Boolean doInBackground(Object... params) {
        HashMap<String, String> hmDown = (HashMap<String, String>) params[0];
        int i = 0, listCount = hmDown.size();

        Logger.debug("DownloadMultiFileAsync", "hmDown.keySet() : " + hmDown);
        for (String key : hmDown.keySet()) {

            InputStream input = null;
            OutputStream output = null;
            String mFileName = "";
            try {
                String filelocation = hmDown.get(key);
                mFileName = DateFormatter.getFileName(key);

                if(mFileName.contains(".apk")){
                    mFileName = "example_user_real.apk";
                }
                Logger.error("downFile", "mFileName :: " + mFileName + " , " + key);
                try {
                    if (key.contains("https://")) {
                        new HttpFetcher().fetch(key);
                    }
                } catch(ClassCastException e) {
                    Logger.error("TAG", "error 72 >> "+ e.toString());
                }

                URL url = new URL(key);
                URLConnection conection = url.openConnection();
                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream());

                output = new FileOutputStream(filelocation + "/" + mFileName);

                byte data[] = new byte[lenghtOfFile];
                long total = 0;
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);

                    // 퍼센트 확인용
                    int progress = (int) ((total * 100) / lenghtOfFile);

                    Logger.debug("DownloadMultiFileAsync", mFileName + " --> " + progress);
                    listener.onFileProgress(progress, i + 1, listCount, lenghtOfFile, mFileName);
                }
                output.flush();
                output.close();
                input.close();

                Logger.debug("DownloadMultiFileAsync", mFileName + " --> 완료");
                listener.onFileFinished(i + 1, listCount, mFileName);


                i++;
            } catch (IOException e) {
                Logger.error("DownloadFileAsync", "io err : " + e.toString());
            } finally {

                try {
                    if (output != null)
                        output.close();
                } catch (IOException e) {
                    Logger.error("DownloadMultiFileAsync", "io err :: " + e.toString());
                }

                try {
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    Logger.error("DownloadMultiFileAsync", "io err :: " + e.toString());
                }

            }
        }
        return true;
    }

    // 다운로드 종료
    public void onDownloadFinished(Boolean isFinished) {
        if (listener != null)
            listener.onAllFinished();

        // 다운로드가 완료되면 쓰레드를 종료(Task)
        cancel(false);
    }

    public DownloadListener listener;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostExecute(Boolean result) {
        onDownloadFinished(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public interface DownloadListener {

        void onFileProgress(int progress, int currentIndex, int fileCount, int fileTotalSize, String filePath);

        void onFileFinished(int finishCount, int fileCount, String filePath);

        void onAllFinished();
    }
}
