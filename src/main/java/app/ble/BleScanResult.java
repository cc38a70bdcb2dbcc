package app.ble;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One BLE advertisement, read as an iBeacon: the manufacturer data holds 0x02 0x15, a 16-byte
 * proximity UUID, a 2-byte major, a 2-byte minor and the measured power at 1 m. The battery level
 * is the last byte of the service data, when the beacon sends one.
 */
public class BleScanResult {
    public final Context context;
    public final String name;
    public final int rssi;
    public final String address;
    public final byte[] scanRecord;

    public String proximityUuid = "";
    public int major = -1;
    public int minor = -1;
    public int txPower = -59;
    public int battery = -1;

    public int count;
    public long timestamp;

    public BleScanResult(Context context, String name, int rssi, String address, byte[] scanRecord) {
        this.context = context;
        this.name = name;
        this.rssi = rssi;
        this.address = address;
        this.scanRecord = scanRecord;
        parse(scanRecord);
    }

    /**
     * Walks the length-type-data structures of the record. A record that is not an iBeacon keeps
     * an empty UUID and major/minor -1.
     */
    public final void parse(byte[] record) {
        if (record == null) return;

        int pos = 0;
        while (pos < record.length) {
            int length = record[pos] & 0xFF;
            if (length == 0 || pos + length >= record.length) break;

            int type = record[pos + 1] & 0xFF;
            int data = pos + 2;
            int dataLength = length - 1;

            // company id (2 bytes), 0x02, 0x15, uuid (16), major (2), minor (2), tx power (1)
            if (type == 0xFF && dataLength >= 25 && record[data + 2] == 0x02 && record[data + 3] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    if (i == 4 || i == 6 || i == 8 || i == 10) uuid.append('-');
                    uuid.append(String.format("%02x", record[data + 4 + i] & 0xFF));
                }
                proximityUuid = uuid.toString();
                major = ((record[data + 20] & 0xFF) << 8) | (record[data + 21] & 0xFF);
                minor = ((record[data + 22] & 0xFF) << 8) | (record[data + 23] & 0xFF);
                txPower = record[data + 24];
            } else if (type == 0x16 && dataLength >= 3) {
                battery = record[data + dataLength - 1] & 0xFF;
            }

            pos += length + 1;
        }
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * -1 when the beacon sends no service data.
     */
    public int getBattery() {
        return battery;
    }

    /**
     * Estimated distance in metres from the measured power and the received signal, with the
     * free-space path loss exponent 2.
     */
    public double getDistance() {
        return Math.pow(10d, (txPower - rssi) / 20d);
    }

    /**
     * The result as a JSON object text, ready to pass to a page script.
     */
    public String getPayload() {
        JSONObject json = new JSONObject();
        try {
            json.put("mac", address);
            json.put("name", name);
            json.put("uuid", proximityUuid);
            json.put("major", major);
            json.put("minor", minor);
            json.put("rssi", rssi);
            json.put("battery", battery);
            json.put("distance", getDistance());
            json.put("count", count);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
