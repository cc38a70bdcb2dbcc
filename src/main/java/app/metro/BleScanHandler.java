/*
 * Scans for BLE beacons, looks up each scanned MAC in the station repository and, on the first
 * known beacon, stops scanning and checks that beacon's row against the stored push message.
 * Construction wires everything together: the scanner reports to this object, and the Handler uses
 * it as its callback. dispatchRow applies a rule for each message category, and at the first rule
 * the row meets it reports status 0 with the message. A scan that finds nothing reports status 1.
 * setPendingMessage has to be called before a beacon is found, or the match produces no callback.
 */
package app.metro;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ble.listener.BleScanListener;
import app.ble.BleScanResult;
import app.ble.BleScanner;
import app.dialog.CustomDialog;
import app.dialog.Logger;
import app.history.SubwayRepository;

public class BleScanHandler implements BleScanListener, Handler.Callback {
    public final String tag = this.getClass().getSimpleName();
    public BleScanner bleScanner = null;
    /**
     * Holds the repository rows for the last scanned MAC. It is null when the MAC has no match,
     * and it is reset to null after a row is dispatched.
     */
    public LinkedList scanResults = null;
    public ResultCallback listener;
    public SubwayRepository stationDb;
    public CustomDialog loadingDialog;
    public Handler handler;
    /**
     * dispatchRow matches this message against scanned rows. While it is null, a found beacon
     * still stops the scan and closes the dialog but gives no callback.
     */
    public JSONObject pendingMessage;

    public BleScanHandler(Context context) {
        // Loads android.os.AsyncTask by name; a failure is only logged, and construction goes on.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Logger.error(tag,"class not found : " + e.toString());
        }
        loadingDialog = new CustomDialog(context);
        stationDb = new SubwayRepository(context);
        handler = new Handler(this);
        bleScanner = new BleScanner(context, this);
        scanResults = new LinkedList();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning false leaves every message unhandled by this callback.
        return false;
    }

    @Override
    public void onBleNotScanResult(int i, String s) {
        // The dialog is dismissed even when no listener is set; status 1 with a null result is the
        // not-found signal.
        loadingDialog.dismiss();
        if(listener != null){
            listener.onResult(1, null);
        }
    }

    @Override
    public void onBleScanResult(BleScanResult results) {
        String address = results.getAddress();
        String deviceName = results.getName();
        int battery = results.getBattery();
        String proximityUuid = results.getProximityUuid();
        Log.e(tag, "BLE -> " + address + ":: :: " + deviceName + " ,  , " + battery + " , " + proximityUuid + ":: " + results.getPayload());
        // A null lookup means the MAC is unknown, so scanning goes on and later results are tried.
        scanResults = stationDb.getBeaconByMac(address);
        Logger.debug(tag, "비콘 스캔된 apdb :: " + scanResults);
        if (scanResults != null) {
            bleScanner.stopScan();
            loadingDialog.dismiss();

            // Only the first row is used. Its "line", "train_p" and "station_cd" values drive
            // dispatchRow, and the battery reading is added to it as a decimal string.
            LinkedHashMap row = (LinkedHashMap) scanResults.get(0);
            row.put("battery", String.valueOf(battery));
            dispatchRow(row);
            scanResults = null;
        }
    }

    @Override
    public void onBleScanBatchResult(BleScanResult results) {

    }

    public void startScan() {
        // Passes 15000 and 3000 to BleScanner.startScan; results come back through this class's
        // listener methods.
        bleScanner.startScan(15000L, 3000);
    }
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setPendingMessage(JSONObject message) {
        pendingMessage = message;
    }

    /**
     * Returns after the first rule that matches. If no rule matches, or the category is neither
     * USER_SNS nor ADMIN_MSG, nothing is reported.
     */
    public final void dispatchRow(LinkedHashMap row) {
        Logger.debug(tag, "arrApdbRow :: " + row);
        if (pendingMessage != null) {
            try {
                String category = pendingMessage.getString("CATEGORY");
                Logger.debug(tag, "CATEGORY :: " + category);
                if (category.equals("USER_SNS")) {
                    String pushTarget = pendingMessage.getString("PUSH_TARGET");
                    // PUSH_TARGET is a comma-separated list: for "1,2" and a row whose line is
                    // "2", the second entry matches.
                    String[] targets = pushTarget.split(",");

                    String line = (String)row.get("line");
                    for(int i=0;i<targets.length;i++) {
                        String target = targets[i];
                        Logger.info(tag,"SNS : "+line+" , "+target);
                        if (line.equals(target)) {
                            if (listener != null) {
                                listener.onResult(0, pendingMessage);
                                // Only this branch stops the scan here. When called from
                                // onBleScanResult, the scan is already stopped.
                                bleScanner.stopScan();
                            }
                            return;
                        }
                    }
                } else if (category.equals("ADMIN_MSG")) {
                    // The values are discarded. getString throws JSONException for a missing key,
                    // so a message without TITLE or CONTENT ends in the catch below with no
                    // callback.
                    pendingMessage.getString("TITLE");
                    pendingMessage.getString("CONTENT");
                    String user_target_train_p = pendingMessage.getString("USER_TARGET_TRAIN_P");
                    String user_target_station_cd = pendingMessage.getString("USER_TARGET_STATION_CD");

                    String line = (String)row.get("line");
                    String train_p = (String)row.get("train_p");
                    String station_cd = (String)row.get("station_cd");
                    String user_target_line = pendingMessage.getString("USER_TARGET_LINE");
                    String[] targets = user_target_line.split(",");

                    // ADMIN_MSG checks its rules in a fixed order: the line list, then train_p,
                    // then station_cd. The first match wins.
                    if(targets.length > 0) {
                        for(int i=0;i<targets.length;i++) {
                            String target = targets[i];
                            Logger.info(tag,"ADMIN : 호선타겟 "+line+" , "+target);
                            if (line.equals(target)) {
                                if (listener != null) {
                                    listener.onResult(0, pendingMessage);
                                }
                                return;
                            }
                        }
                    }


                    Logger.info(tag,"ADMIN편성 : "+train_p+" , "+station_cd);
                    Logger.info(tag,"ADMIN편성서버 : "+user_target_train_p+" , "+user_target_station_cd);

                    if(user_target_train_p != null) {
                        if(train_p != null) {
                            if(train_p.equals(user_target_train_p)) {
                                if (listener != null) {
                                    listener.onResult(0, pendingMessage);
                                }
                                return;
                            }
                        }
                    }

                    if(user_target_station_cd != null) {
                        if(station_cd != null) {
                            if(station_cd.equals(user_target_station_cd)) {
                                if (listener != null) {
                                    listener.onResult(0, pendingMessage);
                                }
                                return;
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // A missing key at any step lands here, so the message is dropped with only a log
                // entry.
                Logger.error(tag, "json parse err : " + e.toString());
            }
        }
    }

    public interface ResultCallback {
        /**
         * status is 0 with the matched message as result, or 1 with null when no beacon was found.
         */
        void onResult(int status, Object result);
    }

}
