package app.net;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * https 주소를 받기 전에 서버에 HEAD 요청으로 접속해 TLS 연결을 확인한다.
 */
public class HttpFetcher {

    /**
     * @return 응답 코드. https 가 아닌 주소는 ClassCastException 을 던진다.
     */
    public int fetch(String url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
