/*
 * Receives Firebase data messages, unwraps the JSON they carry and turns each into a notification
 * or, for targeted categories, into a BLE scan that shows the notification only after the scan
 * reports success. onMessageReceived passes non-empty messages to handleMessage, which parses
 * them, stores the result in payload and picks the activity to open. showNotification then reads
 * category, title and content from payload, so payload must be set before it is called.
 */
package com.renbevan.safetykeeper.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.metro.BleScanHandler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renbevan.safetykeeper.view.NotiAlarmShowActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.dialog.Logger;

import app.core.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.sollaria.AlarmUtil;
import app.sollaria.TrainNameFormatter;

/**
 * Handles incoming FCM data messages. payload is one shared field: each new message overwrites it.
 * A pending BLE scan keeps its own message and restores it before showing the notification.
 */
public class FirebaseInstanceIDService extends FirebaseMessagingService {

    /** The title of a message that has none, in its notification and on NotiAlarmShowActivity. */
    public static final String DEFAULT_TITLE = "샘플메트로 알림 메시지";
    public final String tag = this.getClass().getSimpleName();
    public JSONObject payload = null;
    public BleScanHandler notifier = null;

    public FirebaseInstanceIDService(){
        super();
        Log.e("Firebase", "FirebaseInstanceIDService : ");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug(tag, "remoteMessage : " + remoteMessage.getData());
        // Messages with an empty data map are only logged and dropped.
        if (remoteMessage.getData().size() > 0) {
            handleMessage(remoteMessage);
        }
    }

    @Override
    public void onDeletedMessages() {
        Log.e("Firebase", "onDeletedMessages : ");
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        Log.e("Firebase", "onMessageSent : " + s);
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("Firebase", "FirebaseInstanceIDService : " + s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        Log.e("Firebase", "onSendError : " + s);
        super.onSendError(s, e);
    }

    /*
     * 수신한 푸시에 따라 팝업, 알림 띄움
     */
    public final void handleMessage(RemoteMessage threadMessage) {

        try {

            // The whole data map's toString() text is URL-decoded and parsed, and its msg entry
            // holds a second JSON document that is formatted and decoded again before parsing.
            String jsonMsg = threadMessage.getData().toString();

            jsonMsg = URLDecoder.decode(jsonMsg, "UTF-8");
            JSONObject json = new JSONObject(jsonMsg);
            String messageBody = json.getString("msg");

            messageBody = TrainNameFormatter.format(messageBody);

            messageBody = URLDecoder.decode(messageBody, "UTF-8");
            Logger.debug("PUSH", "FCM :: " + messageBody );

            json = new JSONObject(messageBody);
            // Stored before routing because showNotification and startNotifier read payload, not
            // the local json.
            payload = json;

            // getString throws JSONException when CATEGORY is absent, so such a message ends in
            // the catch below with only a log line.
            String category = json.getString("CATEGORY");

            if(category == null)
                return;

            Intent intent;
            // MGR_USER_QUE and CC_QUE_MSG open PushMsgPopupActivity; USER_SNS and ADMIN_MSG notify
            // at once only when their target field is "A" and otherwise defer to a BLE scan and
            // return; every other category opens NotiAlarmShowActivity.
            if ("MGR_USER_QUE".equals(category) || "CC_QUE_MSG".equals(category)) {

                intent = new Intent(this, PushMsgPopupActivity.class);

            } else if ("USER_SNS".equals(category)) {
                String target = json.getString("PUSH_TARGET");

                if("A".equals(target)) {
                    intent = new Intent(this, NotiAlarmShowActivity.class);
                } else {
                    startNotifier(target);
                    return ;
                }
            } else if("ADMIN_MSG".equals(category)) {
                String target = json.getString("USER_TARGET_LINE");

                if("A".equals(target)) {
                    intent = new Intent(this, NotiAlarmShowActivity.class);
                } else {
                    startNotifier(target);
                    return ;
                }
            } else if("USER_ARRIVE".equals(category)) {
                intent = new Intent(this, NotiAlarmShowActivity.class);
            } else {
                // default
                intent = new Intent(this, NotiAlarmShowActivity.class);
            }

            showNotification(intent);

        } catch (JSONException e) {
            Logger.error(tag, "json parse err " + e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(tag, "decode err " + e);
        }

    }

    public final void startNotifier(String location) {

        // The text "null" is rejected along with a Java null, so a target field holding JSON null
        // starts no scan and shows nothing.
        if (location == null || location.equals("null")) {
            return ;
        }

        final JSONObject pending = payload;
        // The BleScanHandler is created and started on the main thread through a Handler on the
        // main Looper, whichever thread delivered the message.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                notifier = new BleScanHandler(getBaseContext());
                notifier.setPendingMessage(pending);
                notifier.startScan();
                notifier.setListener(new BleScanHandler.ResultCallback() {

                    @Override
                    public void onResult(int status, Object message) {

                        // Only status 0 leads to a notification; any other status ends here
                        // without one.
                        if(status == 0) {
                            final Intent intent = new Intent(getApplicationContext(), NotiAlarmShowActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            // The message captured when this scan started is used, not whichever
                            // message was received last.
                            intent.putExtra("MSG", pending.toString());

                            // Restoring the field first matters because showNotification reads
                            // category, title and content from payload, not from the intent.
                            payload = pending;
                            showNotification(intent);
                        }
                    }
                });
            }

        });
    }

    /**
     * Builds an id from the local-time minute and second: epoch seconds cut to int, turned back
     * into milliseconds, formatted as mmss and parsed. At 14:07:35 the text is "0735" and the id
     * 735; ids fall in 0 to 5959, repeat each hour, and two messages in the same second share one.
     */
    public final int createNotificationId() {
        int mills = (int) (System.currentTimeMillis() / 1000);

        // 초 단위 값을 밀리초로 되돌려 분/초로 ID를 만듦
        int notificationId = Integer.parseInt(new SimpleDateFormat("mmss").format(new Date(mills * 1000L)));

        Logger.debug(tag, "노티ID :: " + notificationId);
        return notificationId;
    }

    /*
     * 수신한 메시지로 알림을 띄움
     */
    public final void showNotification(Intent intent) {

            // id is the PendingIntent request code and, outside the two arrival categories, the
            // notification id.
            int id = createNotificationId();

            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A null payload throws NullPointerException here; it is caught below and logged,
                // and no notification appears.
                intent.putExtra("MSG", payload.toString());

                PendingIntent pi = PendingIntent.getActivity(this, id,
                        intent, PendingIntent.FLAG_IMMUTABLE);

                String category = payload.getString("CATEGORY");
                // Both arrival categories post with the fixed id 10 instead of the time-based id,
                // and their title is passed without formatting while CONTENT is formatted.
                if(category.equals("USER_ARRIVE")) {
                    NotificationHelper.showNotification(this, 10, NotificationHelper.ALARM_CHANNEL_ID,
                            payload.getString("TITLE"),
                            TrainNameFormatter.format(payload.getString("CONTENT")), pi);
                } else if(category.equals("USER_ARRIVE_END")) {
                    NotificationHelper.showNotification(this, 10, NotificationHelper.END_CHANNEL_ID,
                            payload.getString("TITLE"),
                            TrainNameFormatter.format(payload.getString("CONTENT")), pi);

                    AlarmUtil.cancelArriveAlarm(this);
                } else {
                    // isNull covers both a missing TITLE and an explicit JSON null, each falling
                    // back to DEFAULT_TITLE; CONTENT has no fallback.
                    String title = payload.isNull("TITLE") ? DEFAULT_TITLE : payload.getString("TITLE");
                    NotificationHelper.showNotification(this, id, NotificationHelper.ADMIN_ID_KEY,
                            TrainNameFormatter.format(title),
                            TrainNameFormatter.format(payload.getString("CONTENT")), pi);
                }

            } catch (NullPointerException e) {
                Logger.error(tag, "error 290 NullPointerException>: "+e);
            } catch (JSONException e) {
                // A missing TITLE in an arrival category or a missing CONTENT anywhere ends here,
                // logged, with no notification shown.
                Logger.error(tag, "error 292 JSONException>: "+e);
            }

    }
}
