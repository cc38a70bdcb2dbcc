// Stand-in for the app's backend (not reachable here): the stand-in's own small data set. Three lines of
// ten stations and two of three in area "CA", names in the four languages the app reads (ko, en, ja, zh), map and GPS
// coordinates, exits, facilities, operators, beacons of the cars, notices, banners, published versions,
// and the users that the app registers (login, push setting, bookmarks). Every answer is computed from it.
package server;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataSet {

    public static final ZoneId ZONE = ZoneId.of("Asia/Seoul");
    public static final String AREA = "CA";
    /** Language codes of SUBWAY_NAME_TRANSLATIONS / TRANSLATION, in the order of the name columns below. */
    public static final String[] LANGS = {"ko", "en", "ja", "zh"};
    public static final String APP_ID = "com.renbevan.safetykeeper";
    /** The phone number the app sends when the user skipped the number (MainSettingActivity). */
    public static final String NO_PHONE = "00000000000";

    /** The stand-in's clock: trains, notices and logins read it; tests may set a fixed one. */
    public volatile Clock clock = Clock.system(ZONE);

    // Published versions (login 1000 hands them out; raising one makes the app download again).
    public volatile int stationDbVersion = 3;
    public volatile int routeMapVersion = 2;
    public volatile int appVersion = 1;
    public volatile String appVersionName = "1.0";
    /** Apps below this version code must update (forceGbn "1"). */
    public volatile int minAppVersion = 1;

    /** Map grid: one step is GRID px on the route map and about 1 km on the ground. */
    static final int GRID = 110, ORIGIN_X = 120, ORIGIN_Y = 440;
    static final double BASE_LAT = 37.5600, BASE_LON = 126.9400, STEP_LAT = 0.0090, STEP_LON = 0.0110;

    // Node numbers rise along every line, as the app's station list is ordered by line and node, except
    // at the ends of lines 1 and 2: the realtime screen (RealTimeTrainFragment2) lists line 2 of area CA
    // from node 183 back along the previous stations, so 183 is line 2's last stop (and 서문 takes 203).
    // node, ko, en, ja, zh, grid x, grid y, exits "no landmark;...", facilities
    // (E<n> elevator at exit n, W<n> escalator at exit n, T toilet, N nursing room, K ticket machine,
    //  P parking, C wheelchair charger, V video phone, S safety platform door, L lift service)
    private static final String[][] STATIONS = {
            {"203", "서문", "Seomun", "ソムン", "西门", "0", "0", "1 서문시장;2 구청", "E1 T K P"},
            {"184", "버들골", "Beodeulgol", "ポドゥルゴル", "柳谷", "1", "0", "1 버들골공원;2 버들초등학교", "E2 T K"},
            {"185", "새터", "Saeteo", "セト", "新址", "2", "0", "1 새터마을;2 새터우체국", "W1 K S"},
            {"186", "은행나무", "Eunhaengnamu", "ウネンナム", "银杏树", "3", "0", "1 은행나무길;2 소방서;3 도서관 분관", "E1 W3 T N K"},
            {"187", "중앙", "Jungang", "チュンアン", "中央", "4", "0", "1 시청광장;2 중앙우체국;3 중앙시장;4 박물관", "E1 E4 W2 T N K C V S L"},
            {"188", "시장", "Sijang", "シジャン", "市场", "5", "0", "1 전통시장;2 상가", "E2 T K"},
            {"189", "강변", "Gangbyeon", "カンビョン", "江边", "6", "0", "1 강변공원;2 선착장;3 체육관", "E1 E3 W2 T N K C S"},
            {"190", "솔밭", "Solbat", "ソルバッ", "松林", "7", "0", "1 솔밭공원;2 주민센터", "W1 T K"},
            {"191", "동문", "Dongmun", "トンムン", "东门", "8", "0", "1 동문시장;2 세무서", "E2 T K V"},
            {"192", "해돋이", "Haedoji", "ヘドジ", "日出", "9", "0", "1 해돋이공원;2 버스터미널;3 차량기지", "E1 W2 T N K P C"},
            {"176", "별빛", "Byeolbit", "ピョルビッ", "星光", "4", "-3", "1 천문대;2 별빛마을", "E1 T K P"},
            {"177", "꽃마을", "Kkotmaeul", "コンマウル", "花村", "4", "-2", "1 꽃시장;2 꽃마을아파트", "E2 K"},
            {"178", "도서관", "Doseogwan", "トソグァン", "图书馆", "4", "-1", "1 중앙도서관;2 고등학교", "E1 W2 T K S"},
            {"194", "시청", "Sicheong", "シチョン", "市厅", "4", "1", "1 시청;2 법원;3 경찰서", "E1 E3 T N K V"},
            {"195", "공원", "Gongwon", "コンウォン", "公园", "4", "2", "1 시민공원;2 미술관;3 동물원;4 식물원", "E1 E2 W3 T N K C S L"},
            {"200", "호수", "Hosu", "ホス", "湖水", "4", "3", "1 호수공원;2 수영장", "W1 T K"},
            {"201", "남문", "Nammun", "ナムムン", "南门", "4", "4", "1 남문시장;2 보건소", "E2 T K"},
            {"202", "대학", "Daehak", "テハク", "大学", "4", "5", "1 대학 정문;2 대학병원", "E1 E2 T N K V"},
            {"183", "항구", "Hanggu", "ハング", "港口", "4", "6", "1 여객터미널;2 수산시장;3 차량기지", "E1 W2 T K P C"},
            {"179", "산마루", "Sanmaru", "サンマル", "山脊", "9", "-3", "1 등산로;2 산마루마을;3 차량기지", "E1 T K P"},
            {"180", "바람개비", "Baramgaebi", "パラムケビ", "风车", "8", "-2", "1 바람개비공원;2 중학교", "E2 K"},
            {"181", "느티", "Neuti", "ヌティ", "榉树", "7", "-1", "1 느티나무길;2 구민회관", "W1 T K"},
            {"193", "다리목", "Darimok", "タリモク", "桥头", "5", "1", "1 큰다리;2 다리목시장", "E1 T K S"},
            {"196", "들꽃", "Deulkkot", "トゥルコッ", "野花", "3", "3", "1 들꽃마을;2 수목원", "E2 T K"},
            {"197", "물레방아", "Mullebanga", "ムルレバンア", "水车", "2", "4", "1 물레방아공원;2 전통마을", "W1 T K N"},
            {"198", "숲속", "Supsok", "スプソク", "林中", "1", "5", "1 숲속도서관;2 휴양림", "E1 K"},
            {"199", "노을", "Noeul", "ノウル", "晚霞", "0", "6", "1 노을전망대;2 노을공원;3 차량기지", "E1 W2 T K P"},
            {"204", "샘골", "Saemgol", "セムゴル", "泉谷", "12", "-3", "1 샘골공원;2 샘골마을", "E1 T K"},
            {"205", "갈대숲", "Galdaesup", "カルデスプ", "芦苇林", "13", "-3", "1 갈대습지;2 생태관", "E2 K"},
            {"206", "등대", "Deungdae", "トゥンデ", "灯塔", "14", "-3", "1 등대공원;2 어시장;3 차량기지", "E1 T K P"},
            {"207", "금빛", "Geumbit", "クムビッ", "金光", "12", "7", "1 금빛공원;2 금빛마을", "E1 T K"},
            {"208", "들녘", "Deulnyeok", "トゥルリョク", "田野", "13", "7", "1 들녘체험장;2 농협", "E2 K"},
            {"209", "포구", "Pogu", "ポグ", "浦口", "14", "7", "1 포구시장;2 차량기지", "E1 T K P"},
    };

    // code, colour, operator, seconds between stations, cars per train, trains on weekdays,
    // names ko/en/ja/zh, nodes in "down" order (index rises), express stops, congestion data served
    private static final String[][] LINES = {
            {"1", "#0052A4", "R1", "120", "6", "7", "1호선", "Line 1", "1号線", "1号线",
                    "203 184 185 186 187 188 189 190 191 192", "203 186 187 189 192", "N"},
            {"2", "#00A84D", "R1", "120", "6", "7", "2호선", "Line 2", "2号線", "2号线",
                    "176 177 178 187 194 195 200 201 202 183", "", "Y"},
            {"4", "#00A5DE", "R2", "180", "4", "6", "4호선", "Line 4", "4号線", "4号线",
                    "179 180 181 189 193 195 196 197 198 199", "", "N"},
            // a line whose timetable the app reads from data.go.kr's SubwayInfoService (SubwayTimeTableTask)
            {"10", "#8FC31F", "R2", "180", "4", "6", "10호선", "Line 10", "10号線", "10号线", "204 205 206", "", "N"},
            // a line with a letter code, whose timetable the app reads from the rail portal (openapi.kric.go.kr)
            {"GG", "#A17800", "R2", "180", "4", "6", "금빛선", "Gold Line", "金光線", "金光线", "207 208 209", "", "N"},
    };

    // code, name ko, name en, call number, SMS number
    private static final String[][] OPERATORS = {
            {"R1", "한빛교통공사", "Hanbit Transit", "02-6110-1000", "1500-1000"},
            {"R2", "강변철도", "Riverside Railway", "02-6120-2000", "1500-2000"},
    };

    /** Amenity codes of request 4080 for the facility letters. */
    public static final Map<Character, String> AMENITY_CODES = new LinkedHashMap<>();

    static {
        AMENITY_CODES.put('N', "1");
        AMENITY_CODES.put('K', "2");
        AMENITY_CODES.put('P', "4");
        AMENITY_CODES.put('C', "6");
        AMENITY_CODES.put('V', "7");
        AMENITY_CODES.put('T', "8");
        AMENITY_CODES.put('S', "9");
        AMENITY_CODES.put('L', "10");
    }

    public final Map<String, Station> stations = new LinkedHashMap<>();
    public final List<Line> lines = new ArrayList<>();
    public final Map<String, Operator> operators = new LinkedHashMap<>();
    public final List<Notice> notices = new CopyOnWriteArrayList<>();
    public final List<Banner> banners = new CopyOnWriteArrayList<>();
    /** Users by phone number, registered by login (1000) and push setting (1010). */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Timetable timetable = new Timetable(this);
    /** Trains seen from a car, and the complaints and arrival alarms kept while the stand-in runs. */
    public final InTrain inTrain = new InTrain(this);

    public DataSet() {
        for (String[] o : OPERATORS) operators.put(o[0], new Operator(o[0], o[1], o[2], o[3], o[4]));
        for (String[] s : STATIONS) {
            Station st = new Station(s[0], new String[]{s[1], s[2], s[3], s[4]},
                    Integer.parseInt(s[5]), Integer.parseInt(s[6]), s[8]);
            for (String exit : s[7].split(";")) {
                int space = exit.indexOf(' ');
                st.exits.add(new Exit(exit.substring(0, space), exit.substring(space + 1)));
            }
            stations.put(st.node, st);
        }
        int seq = 1;
        for (String[] l : LINES) {
            Line line = new Line(l[0], l[1], operators.get(l[2]), Integer.parseInt(l[3]), Integer.parseInt(l[4]),
                    Integer.parseInt(l[5]), new String[]{l[6], l[7], l[8], l[9]}, seq++, "Y".equals(l[12]));
            List<String> express = List.of(l[11].isEmpty() ? new String[0] : l[11].split(" "));
            String[] nodes = l[10].split(" ");
            for (int i = 0; i < nodes.length; i++) {
                Station st = stations.get(nodes[i]);
                if (st == null) throw new IllegalStateException("line " + l[0] + " names no station " + nodes[i]);
                Stop stop = new Stop(line, st, i, express.contains(nodes[i]));
                line.stops.add(stop);
                st.stops.add(stop);
            }
            lines.add(line);
        }

        notices.add(new Notice(1, "서비스 이용 안내",
                "역 정보, 도착 정보, 길찾기를 한 화면에서 이용할 수 있습니다. 설정에서 언어와 알림을 바꿀 수 있습니다.",
                "관리자", "2024-03-02 09:00", false, "", null));
        notices.add(new Notice(2, null, null, "관리자", "2024-09-10 09:00", false, "", null));
        notices.add(new Notice(3, null, null, "관리자", "2024-11-20 09:00", true, "", Downloads.LINE_MAP_PNG));
        banners.add(new Banner(1, "노선도 안내", Downloads.LINE_MAP_PNG, Downloads.LINE_MAP_PNG));
        banners.add(new Banner(2, "노선도 내려받기", Downloads.LINE_MAP_PNG, Downloads.LINE_MAP_PNG));   // the app shows two banner slots
    }

    public LocalDate today() {
        return LocalDate.now(clock);
    }

    public Line line(String code) {
        for (Line l : lines) if (l.code.equals(code)) return l;
        return null;
    }

    /** The stop with this station code (STATION_CODE), or null. */
    public Stop stopByCode(String stationCode) {
        for (Line l : lines) for (Stop s : l.stops) if (s.code.equals(stationCode)) return s;
        return null;
    }

    public int stopCount() {
        int n = 0;
        for (Line l : lines) n += l.stops.size();
        return n;
    }

    /** The user of this phone number, made on first use. */
    public User user(String phone) {
        return users.computeIfAbsent(phone, User::new);
    }

    /** Title and content of a notice; notices 2 and 3 describe the data set itself. */
    public String[] noticeText(Notice n) {
        if (n.idx == 2) {
            Line l = line("4");
            return new String[]{l.names[0] + " 운행 간격 안내",
                    l.names[0] + "은 평일 " + timetable.headwayMinutes(l, 1) + "분, 주말과 휴일 "
                            + timetable.headwayMinutes(l, 3) + "분 간격으로 운행합니다. 첫차 "
                            + Timetable.hhmm(Timetable.FIRST) + ", 막차 " + Timetable.hhmm(Timetable.LAST_DEPARTURE) + "."};
        }
        if (n.idx == 3) {
            return new String[]{"노선도 새 버전 안내",
                    "노선도가 버전 " + routeMapVersion + "(으)로 바뀌었습니다. " + lines.size() + "개 노선, "
                            + stations.size() + "개 역을 보여 줍니다."};
        }
        return new String[]{n.title, n.content};
    }

    public static final class Station {
        public final String node;
        /** Names by LANGS index: ko, en, ja, zh. */
        public final String[] names;
        public final int gridX, gridY;
        public final List<Exit> exits = new ArrayList<>();
        /** Facility letters, see STATIONS. */
        public final String facilities;
        public final List<Stop> stops = new ArrayList<>();

        Station(String node, String[] names, int gridX, int gridY, String facilities) {
            this.node = node;
            this.names = names;
            this.gridX = gridX;
            this.gridY = gridY;
            this.facilities = facilities;
        }

        public String name() {
            return names[0];
        }

        public String name(String lang) {
            for (int i = 0; i < LANGS.length; i++) if (LANGS[i].equals(lang)) return names[i];
            return names[1];
        }

        /** Route-map position in page px (IMG_X / IMG_Y). */
        public int x() {
            return ORIGIN_X + gridX * GRID;
        }

        public int y() {
            return ORIGIN_Y + gridY * GRID;
        }

        /** Latitude (GPX_X) and longitude (GPX_Y), north is up on the map. */
        public String lat() {
            return String.format(java.util.Locale.ROOT, "%.6f", BASE_LAT - gridY * STEP_LAT);
        }

        public String lon() {
            return String.format(java.util.Locale.ROOT, "%.6f", BASE_LON + gridX * STEP_LON);
        }

        public boolean isTransfer() {
            return stops.size() > 1;
        }

        /** True when the facility letter is present. */
        public boolean has(char facility) {
            for (String f : facilities.split(" ")) if (f.charAt(0) == facility) return true;
            return false;
        }

        /** Exit numbers that have the equipment (E elevator, W escalator). */
        public List<String> exitsWith(char equipment) {
            List<String> list = new ArrayList<>();
            for (String f : facilities.split(" ")) if (f.charAt(0) == equipment) list.add(f.substring(1));
            return list;
        }

        public String address() {
            return "한빛시 " + stops.get(0).line.names[0].replace("호선", "") + "구 " + names[0] + "로 " + (10 + stops.get(0).index);
        }

        public String officePhone() {
            return "02-61" + stops.get(0).line.code + "0-" + stops.get(0).code;
        }
    }

    public static final class Exit {
        public final String number, landmark;

        Exit(String number, String landmark) {
            this.number = number;
            this.landmark = landmark;
        }
    }

    public static final class Line {
        public final String code, color;
        public final Operator operator;
        public final int secondsBetween, cars, weekdayTrains, seq;
        /** The number in station codes and beacons: the code of a numbered line, else 90 + seq (GG: 95). */
        public final int number;
        /** Names by LANGS index, e.g. "1호선", "Line 1". */
        public final String[] names;
        public final boolean congestionServed;
        /** Stops in "down" order: down trains run towards the last index, up trains towards 0. */
        public final List<Stop> stops = new ArrayList<>();

        Line(String code, String color, Operator operator, int secondsBetween, int cars, int weekdayTrains,
             String[] names, int seq, boolean congestionServed) {
            this.code = code;
            this.color = color;
            this.operator = operator;
            this.secondsBetween = secondsBetween;
            this.cars = cars;
            this.weekdayTrains = weekdayTrains;
            this.names = names;
            this.seq = seq;
            this.congestionServed = congestionServed;
            this.number = code.matches("\\d+") ? Integer.parseInt(code) : 90 + seq;
        }

        public Stop first() {
            return stops.get(0);
        }

        public Stop last() {
            return stops.get(stops.size() - 1);
        }

        /** Formation numbers of the line's trains: 101..107 on line 1. */
        public String formation(int set) {
            return code + String.format("%02d", set + 1);
        }

        /** Car number of car (0-based) of a formation: 1011..1016; the beacon of that car carries it. */
        public String carNumber(int set, int car) {
            return formation(set) + (car + 1);
        }
    }

    /** A station on one line: one SUBWAY_DATA2 row. */
    public static final class Stop {
        public final Line line;
        public final Station station;
        public final int index;
        public final boolean express;
        /** STATION_CODE "0105", STATION_CODE_EX "105". */
        public final String code, codeEx;

        Stop(Line line, Station station, int index, boolean express) {
            this.line = line;
            this.station = station;
            this.index = index;
            this.express = express;
            this.code = String.format("%02d%02d", line.number, index + 1);
            this.codeEx = line.code + String.format("%02d", index + 1);
        }

        public Stop prev() {
            return index > 0 ? line.stops.get(index - 1) : null;
        }

        public Stop next() {
            return index + 1 < line.stops.size() ? line.stops.get(index + 1) : null;
        }

        /** Platform side of the doors for down trains: R, L or A (both, at transfer stations). */
        public String downDoor() {
            return station.isTransfer() ? "A" : index % 2 == 0 ? "R" : "L";
        }
    }

    public static final class Operator {
        public final String code, nameKo, nameEn, callNumber, smsNumber;

        Operator(String code, String nameKo, String nameEn, String callNumber, String smsNumber) {
            this.code = code;
            this.nameKo = nameKo;
            this.nameEn = nameEn;
            this.callNumber = callNumber;
            this.smsNumber = smsNumber;
        }
    }

    public static final class Notice {
        public final int idx;
        public final String title, content, writer, postedAt, linkUrl;
        public final boolean popup;
        /** Path of an image served here, or null. */
        public final String imagePath;

        Notice(int idx, String title, String content, String writer, String postedAt, boolean popup, String linkUrl,
               String imagePath) {
            this.idx = idx;
            this.title = title;
            this.content = content;
            this.writer = writer;
            this.postedAt = postedAt;
            this.popup = popup;
            this.linkUrl = linkUrl;
            this.imagePath = imagePath;
        }

        public LocalDate postedOn() {
            return LocalDate.parse(postedAt.substring(0, 10));
        }
    }

    public static final class Banner {
        public final int idx;
        public final String title, linkPath, imagePath;

        Banner(int idx, String title, String linkPath, String imagePath) {
            this.idx = idx;
            this.title = title;
            this.linkPath = linkPath;
            this.imagePath = imagePath;
        }
    }

    public static final class User {
        public final String phone;
        public volatile String regId = "", osType = "", osVer = "", model = "", versionName = "";
        public volatile int appVer;
        /** "Y" or "N"; new users get push. */
        public volatile String isPush = "Y";
        public volatile String lastLogin = "";
        public final List<Bookmark> bookmarks = new CopyOnWriteArrayList<>();

        User(String phone) {
            this.phone = phone;
        }
    }

    /** A station bookmark kept on the server (userBookVOList). */
    public static final class Bookmark {
        public final String stationCd, areaCd;
        public volatile String isPush;

        public Bookmark(String stationCd, String areaCd, String isPush) {
            this.stationCd = stationCd;
            this.areaCd = areaCd;
            this.isPush = isPush;
        }
    }
}
