package app.net;

import errors.ServiceException;

import org.json.JSONObject;

/**
 * 서버 API 호출 결과 (HttpRequest, NetManager).
 * 응답이 오면 서버 JSON 을, 실패하면 ServiceException 의 에러코드와 메세지를 담는다.
 */
public class HttpResponse {

    public final boolean success;
    public JSONObject json = new JSONObject();
    public int errorCode;
    public String errorMessage = "";

    public HttpResponse(JSONObject json) {
        this.success = true;
        this.json = json;
    }

    public HttpResponse(ServiceException e) {
        this.success = false;
        this.errorCode = e.getErrorCode();
        this.errorMessage = e.getErrorMessage();
    }

    public JSONObject getJson() {
        return json;
    }

    public boolean hasData() {
        return json.length() > 0;
    }

    /** 서버 응답을 받았는지 여부 */
    public boolean isSuccess() {
        return success;
    }

    /** 서버가 요청을 정상 처리했는지 여부 (응답 JSON 의 isValid) */
    public boolean isValid() {
        return json.optBoolean("isValid");
    }

    /** 사용자에게 보여줄 문구: 실패 메세지, 서버의 invalidMsg, 또는 응답 JSON */
    @Override
    public String toString() {
        if (!success) {
            return errorMessage;
        }
        return isValid() ? json.toString() : json.optString("invalidMsg", json.toString());
    }
}
