package app.ble.listener;

import app.ble.BleScanResult;

/**
 * Callbacks of BleScanner.
 */
public interface BleScanListener {

    /** Every accepted advertisement, as it arrives. */
    void onBleScanResult(BleScanResult result);

    /** The nearest beacon of the results collected since the previous batch. */
    void onBleScanBatchResult(BleScanResult result);

    /** The scan failed or found nothing; message is shown to the user. */
    void onBleNotScanResult(int code, String message);
}
