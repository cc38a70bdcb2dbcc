/*
 * Builds an OkHttp client builder whose TLS socket factory is backed by the platform's default
 * X509 trust manager. The trust manager factory is initialized with a null key store, which loads
 * the system's default trusted certificates. The first X509TrustManager it yields goes to both the
 * SSLContext and the builder. Callers must handle a null return, which follows any of the three
 * caught exceptions after logging.
 */
package app.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.dialog.Logger;
import okhttp3.OkHttpClient;

public abstract class TrustAllSslUtil {

    // 플랫폼 기본 인증서 검증과 호스트명 검증을 사용하는 클라이언트 빌더를 만든다
    public static OkHttpClient.Builder buildTrustAllClient() {

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // With no X509 trust manager, a plain builder with OkHttp's own defaults is returned.
            if (trustManager == null) {
                return builder;
            }
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            final SSLSocketFactory newSSLSocketFactory = sslContext.getSocketFactory();
            // OkHttp gets the same trust manager that the SSLContext was initialized with.
            builder.sslSocketFactory(newSSLSocketFactory, trustManager);
            return builder;
        } catch (NoSuchAlgorithmException e) {
            Logger.error("TrustOkHttpClientUtil", "error 67 NoSuchAlgorithmException>>> " + e);
        } catch (KeyManagementException e) {
            Logger.error("TrustOkHttpClientUtil", "error 68 KeyManagementException>>> " + e);
        } catch (KeyStoreException e) {
            Logger.error("TrustOkHttpClientUtil", "error 69 KeyStoreException>>> " + e);
        }

        // Reached only after one of the caught exceptions.
        return null;
    }
}
