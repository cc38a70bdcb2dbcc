/*
 * Queries, registers and cancels a server-side arrive alarm through TransitApiClient. Each request
 * carries the push registration id stored in preferences and osType "A". Replies arrive in a
 * ResponseListener. A valid reply brings local state in line with the server by updating
 * AppConfig.isArriveAlarmSet, the station code stored under ARRIVE_ALARM_STN_CD, and a local
 * "action.alarm.receiver" broadcast whose ARRIVE_ALARM_YN extra tells receivers whether an alarm
 * is active. An invalid reply shows the server's invalidMsg as a toast, and JSON or security
 * failures show the error_type string filled with "J" or "SEC".
 */
package app.sollaria;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.AppConfig;
import app.dialog.Logger;
import app.network.TransitApiClient;

import com.renbevan.safetykeeper.R;
import com.renbevan.safetykeeper.service.ArriveAlarmService;

import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods are declared, so the class is used without an instance.
 */
public abstract class AlarmUtil {

    /**
     * Asks the server whether this device has an alarm and restores the local flag and stored
     * station code from the reply; every effect happens inside the listener, not in this method's
     * body.
     */
    public static void queryArriveAlarm(final Context context) {

        String regId = PrefsHelper.getString2(context, "FCM_TOCKEN");

        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("regId", regId);
        param.put("osType", "A");

        TransitApiClient tagClient = new TransitApiClient();
        // Code "1060" is sent with only regId and osType; the reply is handled by the listener set
        // just below.
        tagClient.postMobileApi(context, "1060", param);

        tagClient.setListener(new TransitApiClient.ResponseListener() {

            @Override
            public void onResponse(String apiType, int what, Object data) {

                // The reply is expected to be a JSONObject with a Boolean isValid; json.get throws
                // JSONException for a missing key, which the catch below turns into the "J" toast.
                JSONObject json = (JSONObject) data;

                try {
                    Boolean isValid = (Boolean) json.get("isValid");

                    if(isValid) {
                        Logger.debug("TAG", "도착알림 상태::::::::::::::::::::::::::::::::::" + json);

                        String route = (String) json.get("lineNumCd");
                        String arriveYn = (String) json.get("status");
                        String routeSearchYn = (String) json.get("routeSearchYn");
                        String sEndStnCode = (String) json.get("stationCd");

                        // An empty stationCd means no alarm is registered: only the flag is
                        // cleared, no broadcast is sent, and the stored station code is not
                        // touched here. A non-empty code is broadcast as active and written to
                        // preferences.
                        if(sEndStnCode.equals("")) {
                            AppConfig.isArriveAlarmSet = false;
                        } else {
                            Intent subIntent = new Intent("action.alarm.receiver");
                            subIntent.putExtra("ARRIVE_ALARM_YN", true);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(subIntent);

                            // Same key that setArriveAlarm writes and cancelArriveAlarm resets to
                            // "".
                            PrefsHelper.putData(context, "ARRIVE_ALARM_STN_CD", sEndStnCode);

                            AppConfig.isArriveAlarmSet = true;
                        }
                    }
                    else {
                        String invalidMsg = (String) json.get("invalidMsg");
                        ToastHelper.show(context, invalidMsg);
                    }

                } catch (JSONException e) {
                    Logger.error("TAG", "error 375 " + e);
                    ToastHelper.show(context, context.getString(R.string.error_type, "J"));
                } catch (SecurityException e) {
                    Logger.error("TAG", "error 379 " + e.toString());
                    ToastHelper.show(context, context.getString(R.string.error_type, "SEC"));
                }
            }

            @Override
            public void onError(String apiType, String errorMsg) {
                ToastHelper.show(context, errorMsg);
            }
        });
        // Logged right after the request is issued, before any reply.
        Logger.debug("ArriveStop", "조회 알림 :: ");
    }

    /**
     * Registers an alarm for the train in stopResult to the station endStnCode; stopResult must
     * hold String values under "line" and "train_c". On success it stores endStnCode, broadcasts
     * true, sets the flag and shows a confirmation toast.
     */
    public static void setArriveAlarm(final Context context, LinkedHashMap stopResult, final String endStnCode, final String routeSearchYn) {

        final String regId = PrefsHelper.getString2(context, "FCM_TOCKEN");

        try {
            final String line = (String) stopResult.get("line");
            final String train_c = (String) stopResult.get("train_c");
            String transferYn = "N";

            Hashtable<String, Object> param = new Hashtable<String, Object>();
            param.put("regId", regId);
            param.put("osType", "A");
            param.put("trainC", train_c);
            param.put("endStnCd", endStnCode);
            param.put("transferYn", transferYn);
            param.put("lineNumCd", line);
            param.put("routeSearchYn", routeSearchYn);

            TransitApiClient tagClient = new TransitApiClient();
            tagClient.postMobileApi(context, "1040", param);

            tagClient.setListener(new TransitApiClient.ResponseListener() {

                @Override
                public void onResponse(String apiType, int what, Object data) {
                    Logger.info("AlarmUtil", "[도착알람] onAction : " + apiType + ", " + what);

                    JSONObject json = (JSONObject) data;

                    try {
                        Boolean isValid = (Boolean) json.get("isValid");
                        if (isValid) {

                            // Stores the caller's endStnCode, not a value from the reply.
                            PrefsHelper.putData(context, "ARRIVE_ALARM_STN_CD", endStnCode);

                            Intent subIntent = new Intent("action.alarm.receiver");
                            subIntent.putExtra("ARRIVE_ALARM_YN", true);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(subIntent);

                            AppConfig.isArriveAlarmSet = true;

                            ToastHelper.show(context, "[도착알람] 알람이 설정되었습니다.");
                        } else {
                            String invalidMsg = (String) json.get("invalidMsg");
                            ToastHelper.show(context, invalidMsg);
                        }
                    } catch (JSONException e) {
                        Logger.error("TAG", "[도착알람] error 375 " + e);
                        ToastHelper.show(context, context.getString(R.string.error_type, "J"));
                    } catch (SecurityException e) {
                        Logger.error("TAG", "[도착알람] error 379 " + e.toString());
                        ToastHelper.show(context, context.getString(R.string.error_type, "SEC"));
                    }

                }

                @Override
                public void onError(String apiType, String errorMsg) {
                    // Unlike the other two methods, this toast puts the error_type "S" string
                    // before the message.
                    ToastHelper.show(context, context.getString(R.string.error_type, "S") + errorMsg);
                    Logger.error("TAG", "[도착알람] error 400 >> " + errorMsg);
                }
            });
        } catch (NullPointerException e) {
            // A null stopResult ends here: the error is logged, no request is sent and no toast
            // appears.
            Logger.error("TAG", "[도착알람] error 403 >> " + e.toString());
        }
    }

    /**
     * Cancels the device's alarm on the server and, on a valid reply, clears the local alarm state
     * the other methods set and broadcasts false.
     */
    public static void cancelArriveAlarm(final Context context) {

        String regId = PrefsHelper.getString2(context, "FCM_TOCKEN");

        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("regId", regId);
        param.put("osType", "A");

        TransitApiClient tagClient = new TransitApiClient();
        tagClient.postMobileApi(context, "1050", param);

        tagClient.setListener(new TransitApiClient.ResponseListener() {

            @Override
            public void onResponse(String apiType, int what, Object data) {

                JSONObject json = (JSONObject) data;

                try {
                    Boolean isValid = (Boolean) json.get("isValid");

                    if(isValid) {
                        AppConfig.isArriveAlarmSet = false;
                        // Drops the route and path JSON held statically by ArriveAlarmService.
                        ArriveAlarmService.savedRouteJson = null;
                        ArriveAlarmService.savedPathJson = null;

                        // Writes "" rather than removing the key, matching the empty code that
                        // queryArriveAlarm treats as no alarm.
                        PrefsHelper.putData(context, "ARRIVE_ALARM_STN_CD", "");

                        Intent subIntent = new Intent("action.alarm.receiver");
                        subIntent.putExtra("ARRIVE_ALARM_YN", false);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(subIntent);
                    }
                    else {
                        String invalidMsg = (String) json.get("invalidMsg");
                        ToastHelper.show(context, invalidMsg);
                    }

                } catch (JSONException e) {
                    Logger.error("TAG", "error 375 " + e);
                    ToastHelper.show(context, context.getString(R.string.error_type, "J"));
                } catch (SecurityException e) {
                    Logger.error("TAG", "error 379 " + e.toString());
                    ToastHelper.show(context, context.getString(R.string.error_type, "SEC"));
                }
            }

            @Override
            public void onError(String apiType, String errorMsg) {
                ToastHelper.show(context, errorMsg);
            }
        });
        Logger.debug("ArriveStop", "stop 알림 :: ");
    }
}
