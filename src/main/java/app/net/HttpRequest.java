package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.dialog.Logger;
import app.network.NetworkErrorMessageUtil;

import errors.ServiceException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 서버 API (/mobile/{code}.do) 를 비동기로 호출하고 결과를 메인 스레드에서 ApiCallback 으로 전달한다.
 */
public class HttpRequest {

    public final String logTag = getClass().getSimpleName();

    public final Context context;
    public ApiCallback callback;

    public final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .build();

    public final Handler handler = new Handler(Looper.getMainLooper());

    // API 결과를 전달하는 콜백
    public interface ApiCallback {
        /**
         * 서버가 요청을 처리함 (isValid == true).
         * @param code 요청한 API 코드
         */
        boolean onResponse(String code, HttpResponse response);

        /** 서버가 요청을 거부함 (isValid == false, invalidMsg). */
        void onError(HttpResponse response);

        /** 네트워크 오류 또는 해석할 수 없는 응답. */
        void onFailure(HttpResponse response);
    }

    public HttpRequest(Context context) {
        this.context = context;
    }

    /**
     * 콜백은 응답이 도착한 뒤 메인 스레드에서 찾으므로, 요청 직후에 설정해도 된다.
     */
    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    /**
     * API 를 폼 파라미터로 POST 한다. sec 는 소켓 통신(NetManager)의 암호화 플래그로, HTTP 호출에서는 쓰지 않는다.
     */
    public void request(final String code, Hashtable params, boolean sec) {
        String url = NetManager.getBaseUrl() + "/mobile/" + code + ".do";
        Logger.debug(logTag, "request [" + code + "] --->  " + url + " , " + params);

        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Iterator iterator = params.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            formBuilder.add(key, String.valueOf(params.get(key)));
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(logTag, "request [" + code + "] onFailure : " + e);
                deliver(code, new HttpResponse(new ServiceException("", NetworkErrorMessageUtil.getErrorMessage(context))));
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse result;
                try {
                    String body = response.body().string();
                    Logger.debug(logTag, "response [" + code + "] <---  " + body);
                    result = new HttpResponse(new JSONObject(body));
                } catch (IOException | JSONException e) {
                    Logger.error(logTag, "response [" + code + "] error : " + e);
                    result = new HttpResponse(new ServiceException(response.code(), NetworkErrorMessageUtil.getErrorMessage(context)));
                } finally {
                    response.close();
                }
                deliver(code, result);
            }
        });
    }

    public final void deliver(final String code, final HttpResponse result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    Logger.error(logTag, "response [" + code + "] not callback");
                } else if (!result.isSuccess()) {
                    callback.onFailure(result);
                } else if (result.isValid()) {
                    callback.onResponse(code, result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
