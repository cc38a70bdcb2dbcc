package errors;

import android.content.Context;

import app.network.NetworkErrorMessageUtil;

/**
 * 사용자 서비스 에러가 발생했을때 발생한 에러코드와 에러 메세지를 정의하는 클래스입니다.
 */

public class ServiceException extends Exception {
    /**
     * 서비스에 대한 에러코드입니다.
     */
    public final int errorCode ;
    /**
     * 서비스에 대한 에러메세지입니다.
     */
    public String errorMessage = "" ;

    /**
     * Taken from the runtime class, so a subclass reports its own simple name here rather than
     * ServiceException.
     */
    public final String className = this.getClass().getSimpleName() ;

    /**
     * 서비스에 대한 에러 정보를 저장하는 생성자입니다.
     * @param errorCode 해당 서비스에 대한 에러코드입니다.
     * @param errorMessage 해당 서비스에 대한 에러메세지입니다.
     */
    public ServiceException(int errorCode, String errorMessage){

        this.errorCode=errorCode ;

        // A null message throws here. A non-blank message gets the code prefixed, e.g. code 500
        // with "fail" becomes "[500] fail"; a blank message stays blank with no prefix.
        if(!errorMessage.equals(""))
            this.errorMessage = "["+errorCode + "] " + errorMessage;
        else
            this.errorMessage = errorMessage ;

        new StringBuilder().append("## erroCode : ").append(errorCode).append(", errorMessage : ").append(this.errorMessage);
    }

    /**
     * 해당 서비스에 대한 에러코드를 반환하는 메소드입니다.
     * @return 해당 서비스에 대한 에러코드를 반환합니다.
     */
    public int getErrorCode() {
        return this.errorCode;
    }
    /**
     * 해당 서비스에 대한 에러메세지를 반환하는 메소드입니다.
     * @return 해당 서비스에 대한 에러메세지를 반환합니다.
     */
    public String getErrorMessage(){return this.errorMessage;}

    /**
     * 서비스에 대한 에러 정보를 저장하는 생성자입니다.
     * @param context 해당 context 입니다.
     * @param errorCode 해당 서비스에 대한 에러코드입니다.
     */
    public ServiceException(Context context, int errorCode){
        this.errorCode=errorCode ;

        // Listed codes get fixed messages and 99 gets the network message from context. Any other
        // code gets that network message behind a bracketed code with no space, e.g. 7 gives "[7]"
        // then the text.
        if(errorCode == 11){ this.errorMessage = "정의되지 않은 서비스코드 입니다."; }
        else if(errorCode == 12){ this.errorMessage = "수신 data 오류 입니다."; }
        else if(errorCode == 13){ this.errorMessage = "서버장애 입니다. 잠시 후 사용하세요."; }
        else if(errorCode == 14){ this.errorMessage = "OPEN API 시스템 장애 입니다."; }
        else if(errorCode == 15){ this.errorMessage = "해당하는 데이터가 없습니다."; }
        else if(errorCode == 16){ this.errorMessage = "Query 오류입니다."; }
        else if(errorCode == 20){ this.errorMessage = "프로그램 사용자가 아닙니다."; }
        else if(errorCode == 22){ this.errorMessage = "서버응답 지연."; }
        else if(errorCode == 33){ this.errorMessage = "공지가 존재하지 않습니다."; }
        else if(errorCode == 40){ this.errorMessage = "해당 열차번호에 정보가 존재하지 않습니다. 열차번호를 확인하세요."; }
        else if(errorCode == 41){ this.errorMessage = "열차운행이 종료되었습니다."; }
        else if(errorCode == 80){ this.errorMessage = "지원되지않는 서비스코드입니다."; }
        else if(errorCode == 80){ this.errorMessage = "데이터 포맷오류 입니다."; }
        else if(errorCode == 83){ this.errorMessage = "수신데이터 검증 실패."; }
        else if(errorCode == 90){ this.errorMessage = "기타 오류."; }
        else if(errorCode == 99){ this.errorMessage = NetworkErrorMessageUtil.getErrorMessage(context); }
        else { this.errorMessage = "[" + errorCode + "]" + NetworkErrorMessageUtil.getErrorMessage(context); }

        new StringBuilder().append("## erroCode : ").append(errorCode);
    }

    /**
     * errorCode is always -1 here; only the string code appears, e.g. "A01" with "fail" gives
     * "[A01] fail". A null serviceCode throws.
     */
    public ServiceException(String serviceCode, String errorMessage){
        this.errorCode = -1 ;
        if(serviceCode.equals("")){
            this.errorMessage = errorMessage ;
        } else {
            this.errorMessage = "["+serviceCode + "] " + errorMessage;
        }
    }
}
