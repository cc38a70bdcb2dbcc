/*
 * Runs a Bluetooth LE scan and keeps, for the current window, the latest result per beacon
 * address, counting how often each address was seen. Scan callbacks hand raw results to
 * handleDeviceFound, which keeps only the two listed proximity UUIDs and forwards each one to the
 * listener. A repeating Timer and an optional delayed stop task both choose the entry with the
 * smallest distance, report it as a batch and clear the list. Both tasks run their work through
 * the handler; the list, the counts and the timers are shared by startScan, stopScan and release.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.dialog.Logger;
import app.ble.listener.BleScanListener;

public class BleScanner {
    public final String tag = getClass().getSimpleName();
    public final Context context;
    public final BleScanListener listener;
    public final Handler handler;
    public BluetoothAdapter adapter = null;
    public BluetoothLeScanner scanner = null;
    public Timer reportTimer, stopTimer;
    public ScanCallback scanCallback;
    public int scanIntervalMs = 3000;

    public final int maxScanMs = 20000;
    public final int minScanMs = 10000;

    /**
     * Holds at most one result per address during a window; reportBatch clears it, and so does
     * startScan.
     */
    public final ArrayList devices;
    /**
     * Maps an address to the count its next sighting will get, so the first sighting is 1 and the
     * third is 3; it is cleared only by startScan, so counts keep growing across report windows
     * within one scan.
     */
    public final HashMap rssiCounts;

    public boolean scanning = false;
    public final boolean retryOnFail = false;

    public BleScanner(Context context, BleScanListener listener){
        this.context = context;
        this.listener = listener;
        // The no-argument Handler binds to the Looper of the thread that builds this object, so
        // posted report and stop work runs on that thread.
        handler = new Handler();
        rssiCounts = new HashMap();
        devices = new ArrayList();
        adapter = BluetoothAdapter.getDefaultAdapter();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.e(tag, "onScanFailed --> " + errorCode);
                // The scan is stopped before the failure is reported; codes other than 1 to 4 stop
                // the scan but send nothing to the listener.
                stopScan();
                switch (errorCode){
                    case 1: listener.onBleNotScanResult(1,"앱에서 동일한 설정으로 BLE 스캔을 이미 시작 했으므로 스캔을 시작하지 못했습니다."); break;
                    case 2: listener.onBleNotScanResult(2,"앱을 등록 할 수 없으므로 스캔을 시작하지 못합니다."); break;
                    case 3: listener.onBleNotScanResult(3,"내부 오류로 인해 스캔을 시작하지 못함."); break;
                    case 4: listener.onBleNotScanResult(4,"이 기능이 지원되지 않으므로 전원 최적화 된 검사를 시작하지 못합니다."); break;
                }
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                handleDeviceFound(result.getDevice().getName(), result.getRssi(), result.getDevice().getAddress(), result.getScanRecord().getBytes());
            }
        };
        if(adapter != null){
            scanner = adapter.getBluetoothLeScanner();
        }
    }


    public final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            // Stops the scan, then reports the smallest-distance entry as the final batch, or a
            // location failure when nothing was collected.
            if(listener != null) {
                stopScan();
                if(devices.size() > 0) {
                    try {
                        int minIdx = indexOfWeakest(devices);
                        final BleScanResult strongest = (BleScanResult) devices.get(minIdx);
                        reportBatch(strongest);
                    } catch (NullPointerException e) {

                        Logger.error(tag, "error 279=======================\n" + e);
                        listener.onBleNotScanResult(0, "에러가 발생했습니다.[N]");
                    }catch (IndexOutOfBoundsException e) {
                        Logger.error(tag, "error 282=======================\n" + e);
                        listener.onBleNotScanResult(0, "에러가 발생했습니다.[I]");

                    }

                }else{
                    listener.onBleNotScanResult(0,"위치를 확인할 수 없습니다[L]");
                }
            }

        }
    };

    public final void reportBatch(BleScanResult strongest) {
        if(listener != null){
            Logger.info(tag,"scan batch result : " + strongest.toString());
            listener.onBleScanBatchResult(strongest);
        }
        devices.clear();
    }

    /**
     * The 10 ms post moves the work to a Looper on the calling thread and away from the scan
     * callback itself.
     */
    public final void handleDeviceFound(String name, int rssi, String addr, byte[] rawData) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                BleScanResult scanResult = new BleScanResult(getContext(), name, rssi, addr, rawData);

                // Results with any other proximity UUID are dropped before counting, so they never
                // reach the list or the listener.
                if(scanResult.getProximityUuid().equals("c276ea6f-7de8-444a-9904-7ead820de7d9") || scanResult.getProximityUuid().equals("8fef2e11-d140-2ed1-2eb1-4138edcabe0a")){
                    scanResult.setTimestamp(System.currentTimeMillis());

                    // Trace: an address seen twice before has 3 stored, so this result gets count
                    // 3 and the map then holds 4.
                    int count = 1;
                    if (rssiCounts.get(scanResult.getAddress()) != null) count = (int) rssiCounts.get(scanResult.getAddress());
                    scanResult.setCount(count);
                    rssiCounts.put(scanResult.getAddress(), count + 1);

                    // An older entry with the same address is swapped for the new result at the
                    // same index, keeping list order stable.
                    for(int i=0; i<devices.size();i++){
                        try {
                            if (devices.get(i) != null && ((BleScanResult) devices.get(i)).getAddress().equals(addr)) {
                                devices.remove(i);
                                devices.add(i, scanResult);
                            }
                        }catch (IndexOutOfBoundsException e){
                            Logger.error(tag, "error 376=======================\n" + e);
                            stopScan();
                            listener.onBleNotScanResult(0,"비콘 에러 발생");
                        }catch (NullPointerException e){
                            Logger.error(tag, "error 381=======================\n" + e);
                            stopScan();
                            listener.onBleNotScanResult(0,"비콘 에러 발생.");
                        }
                    }

                    // After a swap the list already holds this same object, so it is appended only
                    // for a new address.
                    if(!devices.contains(scanResult)){
                        devices.add(scanResult);
                    }

                    listener.onBleScanResult(scanResult);
                }
            }
        }, 10);
    }

    public void release(){
        handler.removeCallbacks(stopScanTask);
        if(scanner != null) scanner.stopScan(scanCallback);
        adapter = null;
        if (reportTimer != null) reportTimer.cancel();
        if (stopTimer != null) stopTimer.cancel();
        reportTimer = stopTimer = null;
    }

    public boolean isBluetoothEnabled(){
        // After release sets the adapter to null this returns false, so a later startScan reports
        // Bluetooth as off.
        return adapter != null ? adapter.isEnabled() : false;
    }

    public Context getContext(){
        return context;
    }

    // Returns the index of the entry with the smallest distance.
    public final int indexOfWeakest(ArrayList aList){
        // If a distance is null, unboxing throws, the catch logs it and index 0 is returned;
        // callers check that the list is not empty first.
        int ret=0;
        try {
            int dbSize = aList.size();
            Double dbs[] = new Double[dbSize];
            for (int i = 0; i < aList.size(); i++) {
                BleScanResult scanResult = (BleScanResult) aList.get(i);
                dbs[i] = scanResult.getDistance();
            }
            double maxValue = dbs[0];
            double minValue = dbs[0];
            int minIndex = 0;
            for (int i = 0; i < dbSize; i++) {
                if (maxValue < dbs[i]) maxValue = dbs[i];
                if (minValue > dbs[i]) {minValue = dbs[i]; minIndex = i;}
            }
            ret = minIndex;
        }catch (NullPointerException e){
            Logger.error(tag, "error 520=======================\n" + e);
        }
        return ret;
    }

    /**
     * The Timer thread only posts to the handler, so selection and reporting run on the handler's
     * thread and not on the Timer thread.
     */
    public final void scheduleReport(int rssiSampleWindowMs){
        if(rssiSampleWindowMs != 0){
            TimerTask reportTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // An empty window tells the listener that no beacon was found and
                                // leaves the scan running.
                                if(devices.size() == 0){
                                    listener.onBleNotScanResult(0,"주변에 비콘정보가 없습니다.");
                                    return;
                                }
                                int minIdx = indexOfWeakest(devices);
                                final BleScanResult strongest = (BleScanResult) devices.get(minIdx);

                                reportBatch(strongest);
                            }catch (NullPointerException e){
                                Logger.error(tag, "error 416=======================\n" + e);
                            }catch (IndexOutOfBoundsException e){
                                Logger.error(tag, "error 419=======================\n" + e);
                            }
                        }
                    });

                }
            };
            this.reportTimer = new Timer();
            // Runs first after one rssiSampleWindowMs, then every rssiSampleWindowMs; a window of 0
            // schedules nothing. A cancelled Timer cannot be reused, so each scan creates a new one.
            this.reportTimer.schedule(reportTask, rssiSampleWindowMs, rssiSampleWindowMs);
        }
    }

    /**
     * autoStopDuration of 0 means no automatic stop; rssiSampleWindowMs of 0 means no periodic
     * reports.
     */
    public void startScan(long autoStopDuration, int rssiSampleWindowMs){

        try {
            if(!isBluetoothEnabled()){
                this.listener.onBleNotScanResult(22222,"블루투스를 켜주세요.");
                return;
            }
            // The scanner may be null if Bluetooth was off when the constructor ran, so it is
            // looked up again here.
            if (this.scanner == null) {
                scanner = adapter.getBluetoothLeScanner();
                if(scanner == null){
                    Logger.error(tag, "error : leScanner not bind");
                    this.listener.onBleNotScanResult(111111,"블루투스LE 지원 기기가 아닙니다.");
                    return;
                }
            }
            Logger.info(tag, "BLE MANAGER START_SCAN");
            this.scanning = true;

            /** clear data - give a change for new detect */
            rssiCounts.clear();
            devices.clear();

            // An empty filter list lets every advertiser through; UUID filtering happens later in
            // handleDeviceFound.
            ArrayList<ScanFilter> scanFilters = new ArrayList<>();
            // Low-latency mode with a report delay of 0 delivers each result at once through
            // onScanResult instead of in batches.
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
            this.scanner.startScan(scanFilters, scanSettings, scanCallback);
            // A Timer cannot be rescheduled once cancelled, so the old one is cancelled and
            // scheduleReport builds a new one.
            if (this.reportTimer != null) this.reportTimer.cancel();
            this.scheduleReport(rssiSampleWindowMs);
            if (autoStopDuration != 0) handler.postDelayed(stopScanTask, autoStopDuration);
        }catch(NullPointerException e){
            Logger.error(tag, "error 238=======================\n" + e);
            // Only the scanner lookup is retried; the scan is not restarted, and scanning may
            // already be true.
            scanner = adapter.getBluetoothLeScanner();
        }
    }

    /**
     * Removing stopScanTask keeps a pending automatic stop from firing after a manual stop; the
     * list and counts are kept.
     */
    public void stopScan(){
        try {
            Logger.info(tag, "BLE MANAGER STOP_SCAN");
            this.scanning = false;
            if (scanner != null) this.scanner.stopScan(scanCallback);
            if (reportTimer != null) reportTimer.cancel();
            if (stopTimer != null) stopTimer.cancel();
            if (this.handler != null) this.handler.removeCallbacks(stopScanTask);
        }catch (NullPointerException e){
            Logger.warn(tag, "error 348=======================\n" + e);
        }

    }

}
