// Stand-in for the app's backend (not reachable here): builds the station database renbevan.db that the
// app downloads at login (apDbVerVO.downUrl), from the stand-in's data set. Tables and columns are those
// the app reads (SubwayRepository, StationUtil, StationLineData, CallCenterActivity, MyLocationFragment).
// Written with sqlite-jdbc (org.xerial:sqlite-jdbc), loaded by name so that only the runtime needs it.
package server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

public final class StationDb {

    public static final String FILE_NAME = "renbevan.db";
    public static final String DRIVER = "org.sqlite.JDBC";
    public static final String LIBRARY = "org.xerial:sqlite-jdbc:3.47.1.0";

    private StationDb() {
    }

    // Codes, names and coordinates are TEXT: the app reads every column with Cursor.getString, which
    // would print a REAL with six significant digits only.
    private static final String[] SCHEMA = {
            "CREATE TABLE SUBWAY_DATA2 (NODE TEXT, PREV_NODE TEXT, NEXT_NODE TEXT, IMG_X TEXT, IMG_Y TEXT,"
                    + " STATION_CODE TEXT, STATION_CODE_EX TEXT, STATION_NAME TEXT, LINE_CODE TEXT, AREA_CODE TEXT,"
                    + " GPX_X TEXT, GPX_Y TEXT, RAIL_COMPANY_CODE TEXT, RAIL_LINE_CODE TEXT, DOWN_DOOR TEXT,"
                    + " RAILPOTAL_CODE TEXT, LINE_SEQ INTEGER, GUGTOBU_CODE TEXT)",
            "CREATE TABLE LINE_DATA (LINE_CODE TEXT, LINE_NAME TEXT, LINE_COLOR_CODE TEXT, AREA_CD TEXT,"
                    + " LINE_SEQ INTEGER, LINE_ICON_IMG BLOB, LINE_ICON_IMG_N BLOB, LINE_BAR_IMG BLOB,"
                    + " SEOUL_ROUTE_NAME TEXT, SEOUL_REALTIME_NAME TEXT, SEOUL_API_NAME TEXT, GUGTOBU_LINE_NAME TEXT,"
                    + " RAIL_COMPANY_CODE TEXT, RAIL_LINE_CODE TEXT, CONGESTION_SUPPORT_YN TEXT)",
            "CREATE TABLE SUBWAY_NAME_TRANSLATIONS (NODE TEXT, NAME TEXT, LANG_CODE TEXT, NAME_NUM INTEGER,"
                    + " AREA_CODE TEXT)",
            "CREATE VIRTUAL TABLE SUBWAY_NAME_TRANSLATIONS_FTS USING fts4(name)",
            "CREATE TABLE TRANSLATION (ref_id TEXT, table_name TEXT, column_name TEXT, lang TEXT, value TEXT)",
            "CREATE TABLE RENBEVAN_BEACON_DATA (MAC TEXT, MAJOR TEXT, MINOR TEXT, TRAIN_C TEXT, LINE TEXT,"
                    + " TRAIN_P TEXT, TRAIN_C_IDX TEXT, TRAIN_C_CNT TEXT, BATTERY TEXT, STATION_CD TEXT, AREA_CD TEXT)",
            "CREATE TABLE CALL_CENTER_MST (COMPANY_NAME TEXT, LINE_CD TEXT, CALL_NUM TEXT, SMS_NUM TEXT,"
                    + " AREA_CD TEXT, IMAGE_PATH BLOB)",
    };

    /** The database file's bytes. */
    public static byte[] build(DataSet data) throws Exception {
        File file = File.createTempFile("renbevan", ".db");
        try {
            Files.delete(file.toPath());
            try (Connection db = open(file)) {
                db.setAutoCommit(false);
                try (Statement st = db.createStatement()) {
                    for (String sql : SCHEMA) st.execute(sql);
                    // Version 1, as RenbevanDbAdapter's open helper expects: no onCreate / onUpgrade runs.
                    st.execute("PRAGMA user_version = 1");
                }
                fill(db, data);
                db.commit();
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            Files.deleteIfExists(file.toPath());
        }
    }

    private static void fill(Connection db, DataSet data) throws Exception {
        try (PreparedStatement sd = db.prepareStatement("INSERT INTO SUBWAY_DATA2 VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            for (DataSet.Line line : data.lines) {
                for (DataSet.Stop stop : line.stops) {
                    DataSet.Station st = stop.station;
                    int i = 1;
                    sd.setString(i++, st.node);
                    sd.setString(i++, stop.prev() == null ? "-1" : stop.prev().station.node);
                    sd.setString(i++, stop.next() == null ? "-1" : stop.next().station.node);
                    sd.setString(i++, String.valueOf(st.x()));
                    sd.setString(i++, String.valueOf(st.y()));
                    sd.setString(i++, stop.code);
                    sd.setString(i++, stop.codeEx);
                    sd.setString(i++, st.name());
                    sd.setString(i++, line.code);
                    sd.setString(i++, DataSet.AREA);
                    sd.setString(i++, st.lat());
                    sd.setString(i++, st.lon());
                    sd.setString(i++, line.operator.code);
                    sd.setString(i++, line.code);
                    sd.setString(i++, stop.downDoor());
                    sd.setString(i++, stop.codeEx);
                    sd.setInt(i++, stop.index + 1);
                    sd.setString(i, "MTRX" + line.code + stop.codeEx);
                    sd.addBatch();
                }
            }
            sd.executeBatch();
        }
        try (PreparedStatement ld = db.prepareStatement("INSERT INTO LINE_DATA VALUES (?,?,?,?,?,NULL,NULL,NULL,?,?,?,?,?,?,?)");
             PreparedStatement tr = db.prepareStatement("INSERT INTO TRANSLATION VALUES (?,'LINE_DATA','LINE_NAME',?,?)")) {
            for (DataSet.Line line : data.lines) {
                int i = 1;
                ld.setString(i++, line.code);
                ld.setString(i++, line.names[0]);
                ld.setString(i++, line.color);
                ld.setString(i++, DataSet.AREA);
                ld.setInt(i++, line.seq);
                ld.setString(i++, line.names[0]);
                ld.setString(i++, line.names[0]);
                ld.setString(i++, line.code);
                ld.setString(i++, line.names[0]);
                ld.setString(i++, line.operator.code);
                ld.setString(i++, line.code);
                ld.setString(i, line.congestionServed ? "Y" : "N");
                ld.addBatch();
                for (int l = 0; l < DataSet.LANGS.length; l++) {
                    tr.setString(1, line.code);
                    tr.setString(2, DataSet.LANGS[l]);
                    tr.setString(3, line.names[l]);
                    tr.addBatch();
                }
            }
            ld.executeBatch();
            tr.executeBatch();
        }
        // NAME_NUM 1 is the station's name; for Korean, NAME_NUM 2 holds its initial consonants so
        // that the search finds "중앙" from "ㅈㅇ". The FTS rows share the rowids of the names.
        try (PreparedStatement nt = db.prepareStatement("INSERT INTO SUBWAY_NAME_TRANSLATIONS (rowid, NODE, NAME, LANG_CODE, NAME_NUM, AREA_CODE) VALUES (?,?,?,?,?,?)");
             PreparedStatement fts = db.prepareStatement("INSERT INTO SUBWAY_NAME_TRANSLATIONS_FTS (docid, name) VALUES (?,?)")) {
            long rowid = 1;
            for (DataSet.Station st : data.stations.values()) {
                for (int l = 0; l < DataSet.LANGS.length; l++) {
                    rowid = name(nt, fts, rowid, st.node, st.names[l], DataSet.LANGS[l], 1);
                }
                rowid = name(nt, fts, rowid, st.node, initials(st.names[0]), "ko", 2);
            }
            nt.executeBatch();
            fts.executeBatch();
        }
        try (PreparedStatement bc = db.prepareStatement("INSERT INTO RENBEVAN_BEACON_DATA VALUES (?,?,?,?,?,?,?,?,?,?,?)")) {
            for (DataSet.Line line : data.lines) {
                for (int set = 0; set < line.weekdayTrains; set++) {
                    for (int car = 0; car < line.cars; car++) {
                        String carNumber = line.carNumber(set, car);
                        int i = 1;
                        bc.setString(i++, String.format("C2:76:EA:%02X:%02X:%02X", line.number, set + 1, car + 1));
                        bc.setString(i++, "3");
                        bc.setString(i++, carNumber);
                        bc.setString(i++, carNumber);
                        bc.setString(i++, line.code);
                        bc.setString(i++, line.formation(set));
                        bc.setString(i++, String.valueOf(car + 1));
                        bc.setString(i++, String.valueOf(line.cars));
                        bc.setString(i++, String.valueOf(100 - (set * 7 + car * 13) % 45));
                        // The depot lies at the last stop of the line.
                        bc.setString(i++, line.last().code);
                        bc.setString(i, DataSet.AREA);
                        bc.addBatch();
                    }
                }
            }
            bc.executeBatch();
        }
        try (PreparedStatement cc = db.prepareStatement("INSERT INTO CALL_CENTER_MST VALUES (?,?,?,?,?,?)")) {
            for (DataSet.Line line : data.lines) {
                cc.setString(1, line.operator.nameKo);
                cc.setString(2, line.code);
                cc.setString(3, line.operator.callNumber);
                cc.setString(4, line.operator.smsNumber);
                cc.setString(5, DataSet.AREA);
                cc.setBytes(6, RouteMap.badge(line.color));
                cc.addBatch();
            }
            cc.executeBatch();
        }
    }

    private static long name(PreparedStatement nt, PreparedStatement fts, long rowid, String node, String name,
                             String lang, int num) throws Exception {
        nt.setLong(1, rowid);
        nt.setString(2, node);
        nt.setString(3, name);
        nt.setString(4, lang);
        nt.setInt(5, num);
        nt.setString(6, DataSet.AREA);
        nt.addBatch();
        fts.setLong(1, rowid);
        fts.setString(2, name);
        fts.addBatch();
        return rowid + 1;
    }

    /** Initial consonants of Hangul syllables ("중앙" -> "ㅈㅇ"); other characters stay. */
    static String initials(String korean) {
        final String jamo = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
        StringBuilder out = new StringBuilder();
        for (char c : korean.toCharArray()) {
            out.append(c >= 0xAC00 && c <= 0xD7A3 ? jamo.charAt((c - 0xAC00) / 588) : c);
        }
        return out.toString();
    }

    private static Connection open(File file) throws Exception {
        Class<?> type;
        try {
            type = Class.forName(DRIVER, true, StationDb.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(FILE_NAME + " is built with " + LIBRARY + ", which is not on the class path", e);
        }
        // The driver is used directly, not through DriverManager, whose class-loader check fails when
        // a test's sandbox class loader loaded this class.
        Driver driver = (Driver) type.getDeclaredConstructor().newInstance();
        return driver.connect("jdbc:sqlite:" + file.getPath(), new Properties());
    }
}
