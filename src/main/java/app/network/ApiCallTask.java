package app.network;

import android.os.AsyncTask;

import app.dialog.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [ApiCallTask] 해당 URL로 API 호출
 */
public class ApiCallTask extends AsyncTask<Void, Void, JSONObject> {

    public final String tag = getClass().getSimpleName();
    public String url;

    public String apiCode = "";

    public ApiCallTask(String url) {
        this.url = url;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public ApiCallListener listener;

    /**
     * API 결과 반환을 위한 Listener 설정
     * @param listener
     */
    public void setListener(ApiCallListener listener) {
        this.listener = listener;
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        if (apiCode == ""){
            return null;
        }
        JSONObject result = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        String apiUrl = url;
        Logger.debug(tag, "url -> " + apiUrl);

        try {
            URL url = new URL(apiUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");

            System.out.println("getResponseCode():" + connection.getResponseCode());
            String apiCode_before = "2000";
            boolean apiCodeCheck = !this.apiCode.equals(apiCode_before);

            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // API 요청 성공
                if(apiCode != "") {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                            apiCodeCheck? "UTF-8":"EUC-KR")); // 인코딩 처리 다른 API 일때 사용
                    String line = "";
                    String totalString = "";
                    while ((line = reader.readLine()) != null) {
                        totalString += line;
                    }

                    reader.close();
                    connection.disconnect();

                    Logger.debug(tag, "@@" + apiCode + " API Result :: " + totalString);
                    result = new JSONObject(totalString);

                }else {
                    // 일반적인 API 처리
                    result = new JSONObject(StreamReader.readStream(connection.getInputStream()));
                }

            }else {
                listener.onError("ON_NET_RETRY", connection.getResponseMessage());
            }

        } catch (JSONException jE) {
            listener.onError("ON_NOT_FIND", jE.toString());
        } catch (UnknownHostException uhE) {
            listener.onError("ON_NET_ERROR", uhE.toString());
        } catch (IOException e) {
            listener.onError("ON_NET_ERROR", e.toString());
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Logger.error(tag, "io err : " + e.toString());
            }
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    @Override
    public void onProgressUpdate(Void... values){
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (result == null) {
            return;
        }

        // API 타입에 따라 결과 반환 처리
        switch (apiCode) {
            case "2000": // 주변버스
                Logger.info(tag, "주변버스 :: " + result);
                listener.onResult("2000", -1, result);
                break;
            case "3000": // 출구정보
                Logger.info(tag, "출구정보 :: " + result);
                listener.onResult("3000", -1, result);
                break;
            case "11000": // 실시간 열차 위치 정보 검색
                Logger.info(tag, "실시간 열차 위치 정보 검색 :: " + result);
                listener.onResult("11000", -1, result);
                break;
            case "13000": // 편의시설 정보 검색
                Logger.info(tag, "편의시설 정보 검색 :: " + result);
                listener.onResult("13000", -1, result);
                break;
            case "14000": // 시간표 상행
                Logger.info(tag, "시간표 상행:: " + result);
                listener.onResult("14000", -1, result);
                break;
            case "15000": // 시간표 하행
                Logger.info(tag, "시간표 하행 :: " + result);
                listener.onResult("15000", -1, result);
                break;
        }

    }

    public abstract static class StreamReader {
        public static final String readStream(InputStream in) {
            StringBuilder jsonHtml = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    jsonHtml.append(line).append("\n");
                }
            } catch (IOException err) {
                Logger.error("APICallAsync", "io err " + err.toString());
            } finally {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger.error("APICallAsync", "buffer close err " + ex.toString());
                }
            }
            return jsonHtml.toString();
        }
    }

    public interface ApiCallListener {

        /**
         * API 결과 반환
         * @param apiCode    API 타입
         * @param event      API 콜백 이벤트
         * @param resultData 응답받은 결과
         */
        void onResult(String apiCode, int event, Object resultData);

        /**
         * ERROR 결과 반환
         * @param apiCode   에러 타입
         * @param errorData 에러정보
         */
        void onError(String apiCode, String errorData);
    }

}
