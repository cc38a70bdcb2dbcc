// Stand-in for the app's backend (not reachable here): the rider inside a car. Which train a car's
// beacon rides in at the stand-in's clock and where it is (3020, 3040), the stops ahead, a train's whole
// run (trainTimeSchedule.do), the call centres (4000), and the complaints (2000, 2010, 2030, 2050) and
// arrival alarms (1040, 1050, 1060) that the stand-in keeps while it runs.
package server;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class InTrain {

    /** Complaint categories (cate1Cd -> name, then cate2Cd name pairs), as the app's menus offer them. */
    static final String[][] CATEGORIES = {
            {"100", "긴급신고", "010", "성추행", "020", "불법촬영", "030", "폭행", "040", "응급환자"},
            {"200", "온도조절", "010", "덥다", "020", "춥다"},
            {"300", "질서저해", "010", "이동상인", "020", "취객", "030", "구걸", "040", "소란", "050", "노숙", "060", "전도(연설)", "070", "마스크 미착용"},
            {"400", "안내방송", "010", "방송안나옴", "020", "방송큼", "030", "방송작음", "040", "임산부배려석 비워 두기 방송 요청", "050", "코로나19 안내방송 요청"},
            {"500", "시설물", "010", "객실행선안내기 고장", "020", "냉난방장치 누수", "030", "조명 고장", "040", "통로문, 손잡이 고장", "050", "안내표지(노선도) 보수"},
            {"600", "객실환경", "010", "토사물", "020", "오물", "030", "객실환기 요청"},
    };
    /** Minutes after filing at which a complaint is being handled (300), then finished (500). */
    static final int HANDLING_MINUTES = 3, DONE_MINUTES = 10;
    /** The same report of the same car within this many minutes is a duplicate (isSameCp). */
    static final int SAME_MINUTES = 10;

    final DataSet data;
    /** Complaints by phone number, oldest first. */
    final Map<String, List<Complaint>> complaints = new ConcurrentHashMap<>();
    /** Arrival alarms by push token (regId). */
    public final Map<String, Alarm> alarms = new ConcurrentHashMap<>();
    /** Last battery level each car's beacon reported. */
    public final Map<String, String> batteries = new ConcurrentHashMap<>();
    private final AtomicInteger complaintSeq = new AtomicInteger();

    InTrain(DataSet data) {
        this.data = data;
    }

    public static final class Complaint {
        public String cpNo, phone, trainC, line, cate1Cd, cate2Cd, stnNm, info112 = "", photo;
        public long filedAt;
        public byte[] picture;
    }

    public static final class Alarm {
        public String regId, trainC, endStnCd, lineNumCd, routeSearchYn;
    }

    /** A car of a formation: car number = line code, formation (2 digits), car (1 digit). */
    static final class Car {
        DataSet.Line line;
        int set, car;
    }

    /** A car by its number (1011), or by the six digits painted inside it: the number and the formation's car count (101106). */
    Car car(String trainC) {
        for (DataSet.Line l : data.lines) {
            for (int s = 0; s < l.weekdayTrains; s++) {
                for (int c = 0; c < l.cars; c++) {
                    if (l.carNumber(s, c).equals(trainC) || (l.carNumber(s, c) + String.format("%02d", l.cars)).equals(trainC)) {
                        Car car = new Car();
                        car.line = l;
                        car.set = s;
                        car.car = c;
                        return car;
                    }
                }
            }
        }
        return null;
    }

    /** Where the car's formation runs now, or null when it is not in service. */
    Timetable.Position position(Car car) {
        for (Timetable.Position p : data.timetable.trainsAt(car.line, data.timetable.now())) {
            if (p.set == car.set) return p;
        }
        return null;
    }

    /** sts 2 standing at stnCd, 1 approaching it (the last 30 s), 3 having left it; dir 1 up, 2 down. */
    Map<String, Object> trainVO(Car car, Timetable.Position p) {
        boolean approaching = !p.atStation && p.seconds <= Timetable.DWELL;
        DataSet.Stop at = approaching ? p.next : p.stop;
        int sts = p.atStation ? 2 : approaching ? 1 : 3;
        return Json.obj("line", car.line.code, "trainC", car.line.carNumber(car.set, car.car), "trainY", p.trainNo,
                "trainP", p.formation(), "trainCnt", String.valueOf(car.line.cars), "partNum", String.valueOf(car.car + 1),
                "stnCd", at.code, "stnNm", at.station.name(), "sts", sts, "dir", p.up ? 1 : 2,
                "express", "N", "orgStn", p.origin.code, "orgStnNm", p.origin.station.name(),
                "dstStn", p.destination.code, "dstStnNm", p.destination.station.name());
    }

    /** Every train of the car's line now; only the car's own train carries trainC (the others are markers). */
    List<Object> lineTrains(Car car) {
        List<Object> list = new ArrayList<>();
        for (Timetable.Position p : data.timetable.trainsAt(car.line, data.timetable.now())) {
            Car other = new Car();
            other.line = car.line;
            other.set = p.set;
            other.car = car.car;
            Map<String, Object> vo = trainVO(other, p);
            if (p.set != car.set) vo.put("trainC", "");
            list.add(vo);
        }
        return list;
    }

    /** Congestion of each car, 0 (light) to 3 (crowded): rush hours fill the middle cars most. */
    List<Object> congestion(Car car) {
        List<Object> list = new ArrayList<>();
        if (!car.line.congestionServed) return list;
        int hour = data.timetable.now().getHour();
        int base = (hour >= 7 && hour < 10) || (hour >= 17 && hour < 20) ? 2 : hour >= 23 || hour < 6 ? 0 : 1;
        for (int c = 0; c < car.line.cars; c++) {
            boolean middle = c > 0 && c < car.line.cars - 1;
            list.add(Math.min(3, base + (middle ? 1 : 0)));
        }
        return list;
    }

    /** The calls of one run (train number) on a day, in running order: arriveTime, line, frCod, stationCd, stationNm. */
    List<Object> calls(DataSet.Line line, String trainNo, LocalDate day, boolean aheadOnly) {
        List<Object> list = new ArrayList<>();
        if (trainNo.length() < 2 || !trainNo.startsWith(line.code)) return list;
        boolean up = (trainNo.charAt(trainNo.length() - 1) - '0') % 2 == 0;
        int now = data.timetable.now().toLocalTime().toSecondOfDay();
        for (int i = 0; i < line.stops.size(); i++) {
            DataSet.Stop stop = line.stops.get(up ? line.stops.size() - 1 - i : i);
            for (Timetable.Departure d : data.timetable.departures(stop, up, day)) {
                if (!d.trainNo.equals(trainNo)) continue;
                int t = d.arrive >= 0 ? d.arrive : d.depart;
                if (!aheadOnly || t > now) {
                    list.add(Json.obj("arriveTime", Timetable.hhmm(t), "line", line.code, "frCod", stop.codeEx,
                            "stationCd", stop.code, "stationNm", stop.station.name()));
                }
            }
        }
        return list;
    }

    /** The first day from today whose day type is schType (1 weekday, 2 Saturday, 3 Sunday). */
    LocalDate dayOfType(int schType) {
        LocalDate day = data.today();
        for (int i = 0; i < 7 && Timetable.dayType(day) != schType; i++) day = day.plusDays(1);
        return day;
    }

    static String[] category(String cate1Cd) {
        for (String[] c : CATEGORIES) if (c[0].equals(cate1Cd)) return c;
        return null;
    }

    static String name(String[] category, String cate2Cd) {
        for (int i = 2; i + 1 < category.length; i += 2) if (category[i].equals(cate2Cd)) return category[i + 1];
        return null;
    }

    public Complaint file(String phone, String trainC, String line, String cate1Cd, String cate2Cd, String stnNm) {
        Complaint c = new Complaint();
        ZonedDateTime now = data.timetable.now();
        c.cpNo = "CP" + now.toLocalDate().toString().replace("-", "") + String.format("%05d", complaintSeq.incrementAndGet());
        c.phone = phone;
        c.trainC = trainC;
        c.line = line;
        c.cate1Cd = cate1Cd;
        c.cate2Cd = cate2Cd;
        c.stnNm = stnNm;
        c.filedAt = now.toInstant().toEpochMilli();
        complaints.computeIfAbsent(phone, k -> new CopyOnWriteArrayList<>()).add(c);
        return c;
    }

    /** The same phone's unfinished report of the same car and kind, filed within SAME_MINUTES. */
    Complaint same(String phone, String trainC, String cate1Cd, String cate2Cd) {
        for (Complaint c : complaints.getOrDefault(phone, List.of())) {
            if (c.trainC.equals(trainC) && c.cate1Cd.equals(cate1Cd) && c.cate2Cd.equals(cate2Cd)
                    && minutes(c) < SAME_MINUTES) return c;
        }
        return null;
    }

    public Complaint complaint(String cpNo) {
        for (List<Complaint> list : complaints.values()) for (Complaint c : list) if (c.cpNo.equals(cpNo)) return c;
        return null;
    }

    long minutes(Complaint c) {
        return Duration.ofMillis(data.timetable.now().toInstant().toEpochMilli() - c.filedAt).toMinutes();
    }

    /** Processing status by time since filing: 100 received, 300 handling, 500 done (510 with a photo). */
    String status(Complaint c) {
        long m = minutes(c);
        return m >= DONE_MINUTES ? (c.picture != null ? "510" : "500") : m >= HANDLING_MINUTES ? "300" : "100";
    }

    static String statusName(String pCd) {
        return pCd.startsWith("5") ? "처리완료" : pCd.equals("300") ? "처리중" : "접수";
    }

    Map<String, Object> complainVO(Complaint c) {
        String[] category = category(c.cate1Cd);
        String pCd = status(c);
        return Json.obj("cpNo", c.cpNo, "cpDt", String.valueOf(c.filedAt), "cate1Cd", c.cate1Cd, "cate1Nm", category[1],
                "cate2Cd", c.cate2Cd, "cate2Nm", name(category, c.cate2Cd), "pCd", pCd, "pNm", statusName(pCd),
                "lineNumCd", c.line, "completeMsg", pCd.startsWith("5")
                        ? c.trainC + "호차 " + name(category, c.cate2Cd) + " 신고가 처리되었습니다." : null);
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + name + "\"")) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            return content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
