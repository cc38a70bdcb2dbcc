package app.network;

import android.content.Context;

import app.sollaria.LocaleUtil;

/**
 * 네트워크 오류 문구와 프로세스 전역 서버/테스트 설정값.
 */
public abstract class NetworkErrorMessageUtil {

    /** true 이면 개발 서버(https), false 이면 운영 서버(http) 에 접속한다. */
    public static boolean useHttps = false;

    /** 운영 서비스 여부: false 이면 개발 서버 모드, 버전에 "dev" 표시, 루팅 검사 생략. */
    public static boolean IS_REAL_SERVICES = true;

    /** 테스트용 차량번호 설정 화면을 쓸지 여부. */
    public static boolean hasError = false;

    /** 테스트용 차량번호: 비어 있지 않으면 비콘 대신 이 번호로 탑승 위치를 찾는다. */
    public static String testTrainCode = "";

    /** 네트워크 오류 문구 */
    public static String getErrorMessage(Context context) {
        if (LocaleUtil.isKorean(context)) {
            return "네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요";
        }
        return "The network is not available. Please try again later";
    }

    /** 서버 접속 실패 문구 */
    public static String getConnectErrorMessage(Context context) {
        if (LocaleUtil.isKorean(context)) {
            return "서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요";
        }
        return "Cannot connect to the server. Please try again later";
    }
}
