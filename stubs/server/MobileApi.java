// Stand-in for the app's backend (not reachable here): the private API /mobile/<code>.do that
// app.net.HttpRequest and TransitApiClient post form parameters to. One handler per code, each computing
// its JSON from the request and the stand-in's data set; every answer carries isValid (and invalidMsg
// when false). Later endpoints are added as one more entry in the constructor and one more method.
package server;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Answer;
import server.StandInServer.Call;
import server.StandInServer.Handler;

final class MobileApi {

    private final DataSet data;
    private final Map<String, Handler> codes = new LinkedHashMap<>();

    MobileApi(DataSet data) {
        this.data = data;
        codes.put("1000", this::login);
        codes.put("4060", this::accessiblePaths);
        codes.put("4100", this::route);
        codes.put("stationTimeSchedule", this::stationSchedule);
        codes.put("1010", this::pushSetting);
        codes.put("3020", this::trainPosition);
        codes.put("3040", this::myTrain);
        codes.put("trainTimeSchedule", this::trainSchedule);
        codes.put("1040", this::setAlarm);
        codes.put("1050", this::cancelAlarm);
        codes.put("1060", this::queryAlarm);
        codes.put("2000", this::complain);
        codes.put("2010", this::complainPhoto);
        codes.put("2030", this::myComplaints);
        codes.put("2050", this::deleteComplaint);
        codes.put("4000", this::callCenters);
        codes.put("1020", this::bookmarkPush);
        codes.put("1030", this::bookmark);
        codes.put("3030", this::liveTrains);
        codes.put("train/congestion", this::congestion);
        codes.put("facility/facilityStatusList", this::facilityStatus);
        codes.put("4080", this::amenities);
        codes.put("3010", this::arrivals);
        codes.put("4040", this::office);
        codes.put("4090", this::platforms);
        codes.put("nearBy/tourInfo", this::tourInfo);
        codes.put("5000", this::notices);
        codes.put("6000", this::answerStaff);
        codes.put("2040", this::answerComplaint);
        codes.put("3050", this::widgetArrivals);
    }

    Answer handle(Call call) throws Exception {
        String code = call.code();
        Handler handler = code == null ? null : codes.get(code);
        if (handler == null) {
            return Answer.json(404, invalid("지원하지 않는 요청입니다. (" + call.path + ")"));
        }
        return handler.handle(call);
    }

    static Map<String, Object> invalid(String message) {
        return Json.obj("isValid", false, "invalidMsg", message);
    }

    /** The first missing parameter's message, or null when all are there. */
    static String missing(Call call, String... names) {
        for (String name : names) {
            if (call.param(name).isEmpty()) return "필수 항목이 없습니다: " + name;
        }
        return null;
    }

    static boolean isPhone(String phone) {
        return phone.matches("\\+?[0-9]{8,15}");
    }

    /**
     * 1000 login: registers the device (userPhone, regId, osType, osVer, versionName, model, appVer)
     * and hands out notices, the user's bookmarks, banners and the published versions of the station
     * database, the route map and the app, with their download URLs on the host the app used.
     */
    private Answer login(Call call) {
        String error = missing(call, "userPhone", "osType", "appVer");
        if (error != null) return Answer.json(invalid(error));
        String phone = call.param("userPhone");
        if (!isPhone(phone)) return Answer.json(invalid("전화번호 형식이 올바르지 않습니다."));
        int appVer;
        try {
            appVer = Integer.parseInt(call.param("appVer"));
        } catch (NumberFormatException e) {
            return Answer.json(invalid("앱 버전 형식이 올바르지 않습니다."));
        }

        // A skipped phone number logs in without being kept: it has no bookmarks or push setting.
        DataSet.User user = phone.equals(DataSet.NO_PHONE) ? null : data.user(phone);
        if (user != null) {
            user.regId = call.param("regId");
            user.osType = call.param("osType");
            user.osVer = call.param("osVer");
            user.model = call.param("model");
            user.versionName = call.param("versionName");
            user.appVer = appVer;
            user.lastLogin = ZonedDateTime.now(data.clock).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }
        String base = call.baseUrl();

        List<Object> notices = new ArrayList<>();
        List<DataSet.Notice> posted = new ArrayList<>(data.notices);
        posted.sort((a, b) -> b.postedAt.compareTo(a.postedAt));
        for (DataSet.Notice n : posted) {
            if (n.postedOn().isAfter(data.today())) continue;
            notices.add(noticeVO(n, base));
        }

        List<Object> bookmarks = new ArrayList<>();
        if (user != null) {
            for (DataSet.Bookmark b : user.bookmarks) {
                DataSet.Stop stop = data.stopByCode(b.stationCd);
                if (stop == null) continue;
                bookmarks.add(Json.obj("stationCd", stop.code, "stationNm", stop.station.name(),
                        "lineNumCd", stop.line.code, "areaCd", b.areaCd, "isPush", b.isPush));
            }
        }

        List<Object> banners = new ArrayList<>();
        for (DataSet.Banner b : data.banners) {
            banners.add(Json.obj("idx", String.valueOf(b.idx), "title", b.title,
                    "linkUrl", base + b.linkPath, "imgUrl", base + b.imagePath));
        }

        boolean newer = appVer < data.appVersion;
        boolean force = appVer < data.minAppVersion;
        String message = force
                ? "새 버전 " + data.appVersionName + "이(가) 나왔습니다. 지금 쓰시는 버전은 더 이상 지원하지 않으니 업데이트해 주세요."
                : newer
                ? "새 버전 " + data.appVersionName + "이(가) 나왔습니다. 지금 업데이트하시겠습니까?"
                : "최신 버전(" + data.appVersionName + ")을 쓰고 있습니다.";
        String market = call.param("market").equals("G")
                ? "market://details?id=" + DataSet.APP_ID
                : "https://play.google.com/store/apps/details?id=" + DataSet.APP_ID;

        Map<String, Object> answer = Json.obj("isValid", true,
                "noticeVOList", notices,
                "userBookVOList", bookmarks,
                "bannerVOList", banners,
                "apDbVerVO", Json.obj("version", data.stationDbVersion,
                        "downUrl", base + Downloads.STATION_DB,
                        "dbFileReal", StationDb.FILE_NAME,
                        "dbFileUpload", "renbevan_v" + data.stationDbVersion + ".db"),
                "offlineMapVO", Json.obj("version", data.routeMapVersion, "downUrl", base + Downloads.ROUTE_MAP),
                "appVerVO", Json.obj("version", data.appVersion, "versionName", data.appVersionName,
                        "forceGbn", force ? "1" : "0", "updateMessage", message, "downUrl", market));
        return Answer.json(answer);
    }

    Map<String, Object> noticeVO(DataSet.Notice n, String base) {
        String[] text = data.noticeText(n);
        return Json.obj("idx", String.valueOf(n.idx), "title", text[0], "content", text[1],
                "firstName", n.writer, "firstDt", n.postedAt, "isPopup", n.popup ? "Y" : "N",
                "linkUrl", n.linkUrl, "imgUrl", n.imagePath == null ? null : base + n.imagePath);
    }

    /** 1010 push setting: userPhone, isPush Y/N. Kept for the number, which need not have logged in yet. */
    private Answer pushSetting(Call call) {
        String error = missing(call, "userPhone", "isPush");
        if (error != null) return Answer.json(invalid(error));
        String phone = call.param("userPhone");
        String isPush = call.param("isPush");
        if (!isPhone(phone)) return Answer.json(invalid("전화번호 형식이 올바르지 않습니다."));
        if (!isPush.equals("Y") && !isPush.equals("N")) return Answer.json(invalid("알림 설정 값이 올바르지 않습니다."));
        if (!phone.equals(DataSet.NO_PHONE)) data.user(phone).isPush = isPush;
        return Answer.json(Json.obj("isValid", true, "userPhone", phone, "isPush", isPush));
    }

    /**
     * 1030 bookmark: userPhone, areaCd, stationCd, isCheck Y (add, with isPush) or N (remove).
     * Adding a kept station updates its push flag; removing one that is not kept changes nothing.
     */
    private Answer bookmark(Call call) {
        String error = missing(call, "userPhone", "areaCd", "stationCd", "isCheck", "isPush");
        if (error != null) return Answer.json(invalid(error));
        String phone = call.param("userPhone");
        if (!isPhone(phone) || phone.equals(DataSet.NO_PHONE)) return Answer.json(invalid("전화번호 형식이 올바르지 않습니다."));
        DataSet.Stop stop = data.stopByCode(call.param("stationCd"));
        if (stop == null || !call.param("areaCd").equals(DataSet.AREA)) return Answer.json(invalid("역 정보가 없습니다."));
        String isCheck = call.param("isCheck"), isPush = call.param("isPush");
        if (!isCheck.matches("[YN]") || !isPush.matches("[YN]")) return Answer.json(invalid("설정 값이 올바르지 않습니다."));
        DataSet.User user = data.user(phone);
        DataSet.Bookmark kept = null;
        for (DataSet.Bookmark b : user.bookmarks) if (b.stationCd.equals(stop.code)) kept = b;
        if (isCheck.equals("N")) {
            if (kept != null) user.bookmarks.remove(kept);
        } else if (kept == null) {
            user.bookmarks.add(new DataSet.Bookmark(stop.code, DataSet.AREA, isPush));
        } else {
            kept.isPush = isPush;
        }
        return Answer.json(Json.obj("isValid", true, "stationCd", stop.code, "isCheck", isCheck, "isPush", isPush));
    }

    /** 1020 bookmark push: userPhone, stationCd, areaCd, isPush Y/N for a station the user keeps. */
    private Answer bookmarkPush(Call call) {
        String error = missing(call, "userPhone", "stationCd", "areaCd", "isPush");
        if (error != null) return Answer.json(invalid(error));
        String isPush = call.param("isPush");
        if (!isPush.matches("[YN]")) return Answer.json(invalid("알림 설정 값이 올바르지 않습니다."));
        DataSet.User user = data.users.get(call.param("userPhone"));
        if (user != null) {
            for (DataSet.Bookmark b : user.bookmarks) {
                if (b.stationCd.equals(call.param("stationCd")) && b.areaCd.equals(call.param("areaCd"))) {
                    b.isPush = isPush;
                    return Answer.json(Json.obj("isValid", true, "stationCd", b.stationCd, "isPush", isPush));
                }
            }
        }
        return Answer.json(invalid("즐겨찾기에 없는 역입니다."));
    }

    /** 3020 train position of a car (trainC, battery); type "Location" answers all trains of its line, only its own with trainC. */
    private Answer trainPosition(Call call) {
        String error = missing(call, "trainC");
        if (error != null) return Answer.json(invalid(error));
        InTrain in = data.inTrain;
        InTrain.Car car = in.car(call.param("trainC"));
        if (car == null) return Answer.json(invalid("등록되지 않은 차량 번호입니다. (" + call.param("trainC") + ")"));
        if (call.has("battery")) in.batteries.put(call.param("trainC"), call.param("battery"));
        Timetable.Position p = in.position(car);
        if (p == null) return Answer.json(invalid("현재 운행 중인 열차가 아닙니다."));
        Map<String, Object> vo = in.trainVO(car, p);
        return Answer.json(call.param("type").equals("Location")
                ? Json.obj("isValid", true, "trainVOList", in.lineTrains(car))
                : Json.obj("isValid", true, "trainVO", vo));
    }

    /** 3040 where my train is: trainVO, each car's congestion and the stops ahead. */
    private Answer myTrain(Call call) {
        String error = missing(call, "trainC");
        if (error != null) return Answer.json(invalid(error));
        InTrain in = data.inTrain;
        InTrain.Car car = in.car(call.param("trainC"));
        if (car == null) return Answer.json(invalid("등록되지 않은 차량 번호입니다. (" + call.param("trainC") + ")"));
        Timetable.Position p = in.position(car);
        if (p == null) return Answer.json(invalid("현재 운행 중인 열차가 아닙니다."));
        return Answer.json(Json.obj("isValid", true, "trainVO", in.trainVO(car, p), "congestionList", in.congestion(car),
                "timeScheduleList", in.calls(car.line, p.trainNo, data.today(), true)));
    }

    /** trainTimeSchedule.do (GET): every call of a train (line, trainNo, schType) on a day of that type. */
    private Answer trainSchedule(Call call) {
        DataSet.Line line = data.line(call.param("line"));
        if (line == null || call.param("trainNo").isEmpty()) return Answer.json(invalid("노선 또는 열차 번호가 없습니다."));
        int schType = call.param("schType").matches("[123]") ? Integer.parseInt(call.param("schType")) : 1;
        return Answer.json(Json.obj("isValid", true,
                "timeScheduleList", data.inTrain.calls(line, call.param("trainNo"), data.inTrain.dayOfType(schType), false)));
    }

    /** 1040 arrival alarm (JSON body): regId, osType, trainC, endStnCd, transferYn, lineNumCd, routeSearchYn. */
    private Answer setAlarm(Call call) {
        Map<String, String> body = flatJson(call.bodyText());
        InTrain.Alarm alarm = new InTrain.Alarm();
        alarm.regId = body.getOrDefault("regId", "");
        alarm.trainC = body.getOrDefault("trainC", "");
        alarm.endStnCd = body.getOrDefault("endStnCd", "");
        alarm.lineNumCd = body.getOrDefault("lineNumCd", "");
        alarm.routeSearchYn = body.getOrDefault("routeSearchYn", "N");
        if (alarm.regId.isEmpty()) return Answer.json(invalid("알림을 받을 기기 정보가 없습니다."));
        InTrain.Car car = data.inTrain.car(alarm.trainC);
        if (car == null || !car.line.code.equals(alarm.lineNumCd)) return Answer.json(invalid("열차 정보가 올바르지 않습니다."));
        DataSet.Stop end = data.stopByCode(alarm.endStnCd);
        if (end == null || end.line != car.line) return Answer.json(invalid("도착역이 이 열차의 노선에 없습니다."));
        data.inTrain.alarms.put(alarm.regId, alarm);
        return Answer.json(Json.obj("isValid", true));
    }

    /** 1050 cancels the device's arrival alarm (regId, osType). */
    private Answer cancelAlarm(Call call) {
        String error = missing(call, "regId");
        if (error != null) return Answer.json(invalid(error));
        data.inTrain.alarms.remove(call.param("regId"));
        return Answer.json(Json.obj("isValid", true));
    }

    /** 1060 the device's arrival alarm: stationCd "" when none is set. */
    private Answer queryAlarm(Call call) {
        String error = missing(call, "regId");
        if (error != null) return Answer.json(invalid(error));
        InTrain.Alarm a = data.inTrain.alarms.get(call.param("regId"));
        return Answer.json(Json.obj("isValid", true, "lineNumCd", a == null ? "" : a.lineNumCd,
                "status", a == null ? "N" : "Y", "routeSearchYn", a == null ? "N" : a.routeSearchYn,
                "stationCd", a == null ? "" : a.endStnCd));
    }

    /** 2000 files a complaint about a car; the same report again within minutes answers isSameCp. */
    private Answer complain(Call call) {
        String error = missing(call, "userPhone", "trainC", "cate1Cd", "cate2Cd", "lineNumCd");
        if (error != null) return Answer.json(invalid(error));
        InTrain in = data.inTrain;
        String phone = call.param("userPhone"), trainC = call.param("trainC");
        String cate1 = call.param("cate1Cd"), cate2 = call.param("cate2Cd");
        if (!isPhone(phone) || phone.equals(DataSet.NO_PHONE)) return Answer.json(invalid("신고하려면 전화번호가 필요합니다."));
        InTrain.Car car = in.car(trainC);
        if (car == null || !car.line.code.equals(call.param("lineNumCd"))) return Answer.json(invalid("열차 정보가 올바르지 않습니다."));
        String[] category = InTrain.category(cate1);
        if (category == null || InTrain.name(category, cate2) == null) return Answer.json(invalid("신고 유형이 올바르지 않습니다."));
        if (cate1.equals("100") && (InTrain.name(InTrain.category("100"), call.param("cate1Cd112")) == null
                || !call.param("cate2Cd112").matches("010|020"))) return Answer.json(invalid("긴급신고 유형이 올바르지 않습니다."));
        InTrain.Complaint same = in.same(phone, trainC, cate1, cate2);
        if (same != null) {
            return Answer.json(Json.obj("isValid", true, "isSameCp", true,
                    "invalidMsg", "같은 신고가 이미 접수되었습니다. (No." + same.cpNo.substring(10) + ")"));
        }
        InTrain.Complaint c = in.file(phone, trainC, car.line.code, cate1, cate2, call.param("recTrainLocNm"));
        c.info112 = call.param("info112");
        return Answer.json(Json.obj("isValid", true, "isSameCp", false, "complainVO", in.complainVO(c)));
    }

    /** 2010 the photo of a complaint (query cpNo, picFileReal; multipart part complainImg). */
    private Answer complainPhoto(Call call) {
        InTrain.Complaint c = data.inTrain.complaint(call.param("cpNo"));
        if (c == null) return Answer.json(invalid("신고 번호가 없습니다."));
        String type = call.headers.getOrDefault("Content-type", List.of("")).get(0);
        int b = type.indexOf("boundary=");
        byte[] picture = b < 0 ? null : InTrain.part(call.body, type.substring(b + 9), "complainImg");
        if (picture == null || picture.length == 0) return Answer.json(invalid("사진이 없습니다."));
        c.picture = picture;
        c.photo = call.param("picFileReal");
        return Answer.json(Json.obj("isValid", true, "cpNo", c.cpNo, "picFileReal", c.photo));
    }

    /** 2030 the user's complaints, newest first. */
    private Answer myComplaints(Call call) {
        String error = missing(call, "userPhone");
        if (error != null) return Answer.json(invalid(error));
        List<Object> list = new ArrayList<>();
        for (InTrain.Complaint c : data.inTrain.complaints.getOrDefault(call.param("userPhone"), List.of())) {
            list.add(0, data.inTrain.complainVO(c));
        }
        return Answer.json(Json.obj("isValid", true, "complainVOList", list));
    }

    /** 2050 deletes one of the user's finished complaints. */
    private Answer deleteComplaint(Call call) {
        String error = missing(call, "userPhone", "cpNo");
        if (error != null) return Answer.json(invalid(error));
        List<InTrain.Complaint> list = data.inTrain.complaints.getOrDefault(call.param("userPhone"), List.of());
        for (InTrain.Complaint c : list) {
            if (!c.cpNo.equals(call.param("cpNo"))) continue;
            if (!data.inTrain.status(c).startsWith("5")) return Answer.json(invalid("처리 중인 신고는 삭제할 수 없습니다."));
            list.remove(c);
            return Answer.json(Json.obj("isValid", true, "cpNo", c.cpNo));
        }
        return Answer.json(invalid("신고 내역이 없습니다."));
    }

    /** 4000 call centres: one per operator, with the lines it runs. */
    private Answer callCenters(Call call) {
        List<Object> list = new ArrayList<>();
        int idx = 1;
        for (DataSet.Operator o : data.operators.values()) {
            list.add(Json.obj("idx", String.valueOf(idx++), "areaCd", DataSet.AREA, "centerNm", o.nameKo,
                    "phone", o.callNumber, "sms", o.smsNumber));
        }
        return Answer.json(Json.obj("isValid", true, "callCenterVOList", list));
    }

    /** The string and number members of a flat JSON object (the 1040 body). */
    static Map<String, String> flatJson(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.a-z]+)").matcher(text);
        while (m.find()) map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        return map;
    }

    /**
     * 3030 live trains of a line: every train in service now by the timetable clock, with InTrain's
     * sts rule (1 approaching endStnCd, 2 standing at startStnCd, 3 having left startStnCd) and
     * dir 1 up, 2 down; dstStn the terminal it runs to; codes are STATION_CODE.
     */
    private Answer liveTrains(Call call) {
        String error = missing(call, "line");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Line line = data.line(call.param("line"));
        if (line == null) return Answer.json(invalid("노선 정보가 없습니다."));
        List<Object> trains = new ArrayList<>();
        for (Timetable.Position p : data.timetable.trainsAt(line, data.timetable.now())) {
            InTrain.Car car = data.inTrain.car(line.carNumber(p.set, 0));
            Map<String, Object> vo = data.inTrain.trainVO(car, p);
            vo.put("startStnCd", p.stop.code);
            vo.put("endStnCd", p.next.code);
            trains.add(vo);
        }
        return Answer.json(Json.obj("isValid", true, "line", line.code, "trainVOList", trains));
    }

    /**
     * train/congestion.do: the congestion of each car (InTrain.congestion) of the line's train trainNo
     * in service now; confusion names the fullest car's level. Lines without congestion data answer
     * isValid false; a train not in service gets no cars and says so.
     */
    private Answer congestion(Call call) {
        String error = missing(call, "line", "trainNo");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Line line = data.line(call.param("line"));
        if (line == null) return Answer.json(invalid("노선 정보가 없습니다."));
        if (!line.congestionServed) {
            return Answer.json(Json.obj("isValid", false, "invalidMsg", "혼잡도 정보를 제공하지 않는 노선입니다.",
                    "confusion", "혼잡도 정보를 제공하지 않는 노선입니다.", "confusionList", new ArrayList<>()));
        }
        for (Timetable.Position p : data.timetable.trainsAt(line, data.timetable.now())) {
            if (!p.trainNo.equals(call.param("trainNo"))) continue;
            List<Object> cars = data.inTrain.congestion(data.inTrain.car(line.carNumber(p.set, 0)));
            int top = 0;
            for (Object level : cars) top = Math.max(top, (Integer) level);
            return Answer.json(Json.obj("isValid", true, "trainNo", p.trainNo,
                    "confusion", new String[]{"여유", "보통", "혼잡", "매우 혼잡"}[top], "confusionList", cars));
        }
        return Answer.json(Json.obj("isValid", true, "confusion", "운행 중인 열차가 아닙니다.", "confusionList", new ArrayList<>()));
    }

    /**
     * facility/facilityStatusList: the elevators out of service now, ordered by line. Each elevator
     * (E<n> of a station, listed under the station's first line) has its weekly inspection on the
     * days when day of year + its place in the data set is a multiple of 7, from 10:00 to 16:00.
     */
    private Answer facilityStatus(Call call) {
        ZonedDateTime now = data.timetable.now();
        boolean inspectionHours = now.getHour() >= 10 && now.getHour() < 16;
        List<Object> list = new ArrayList<>();
        int k = 0;
        for (DataSet.Line line : data.lines) {
            for (DataSet.Stop stop : line.stops) {
                if (stop.station.stops.get(0) != stop) continue;
                for (String exit : stop.station.exitsWith('E')) {
                    k++;
                    if (!inspectionHours || (now.getDayOfYear() + k) % 7 != 0) continue;
                    String landmark = "";
                    for (DataSet.Exit e : stop.station.exits) if (e.number.equals(exit)) landmark = e.landmark;
                    list.add(Json.obj("line", line.code, "stationCd", stop.code, "stationNm", stop.station.name(),
                            "phoneNum", stop.station.officePhone(), "cnvCdNm", "엘리베이터", "elevNo", "E" + exit,
                            "elevNm", exit + "번 출입구 엘리베이터", "elevLoc", exit + "번 출입구(" + landmark + ") 지상 ~ 대합실",
                            "elevSttDvNm", "점검중"));
                }
            }
        }
        return Answer.json(Json.obj("isValid", true, "facilityStatusList", list));
    }

    /** Amenity names of request 4080 by amenity code. */
    static final Map<String, String> AMENITY_NAMES = Map.of("1", "수유실", "2", "승차권 발매기", "4", "환승주차장",
            "6", "휠체어 급속충전기", "7", "수어 영상전화기", "8", "화장실", "9", "자동안전발판", "10", "휠체어 리프트");

    /**
     * 4080 amenities in area areaCd: with stationCd, the amenities of that station; with amenityCd,
     * the stops whose station has it, ordered by line. Each amenityVO carries lineNumCd, stationCd,
     * phoneNum, amenityCd, amenityName and the descriptions the lists show.
     */
    private Answer amenities(Call call) {
        String error = missing(call, "areaCd");
        if (error != null) return Answer.json(invalid(error));
        if (call.param("stationCd").isEmpty() && call.param("amenityCd").isEmpty()) {
            return Answer.json(invalid("필수 항목이 없습니다: stationCd"));
        }
        List<Object> list = new ArrayList<>();
        if (call.param("areaCd").equals(DataSet.AREA)) {
            for (DataSet.Line line : data.lines) {
                for (DataSet.Stop stop : line.stops) {
                    if (!call.param("stationCd").isEmpty() && !stop.code.equals(call.param("stationCd"))) continue;
                    for (Map.Entry<Character, String> a : DataSet.AMENITY_CODES.entrySet()) {
                        if (!call.param("amenityCd").isEmpty() && !a.getValue().equals(call.param("amenityCd"))) continue;
                        if (!stop.station.has(a.getKey())) continue;
                        DataSet.Exit exit = stop.station.exits.get(0);
                        list.add(Json.obj("lineNumCd", line.code, "stationCd", stop.code, "stationNm", stop.station.name(),
                                "phoneNum", stop.station.officePhone(), "amenityCd", a.getValue(),
                                "amenityName", AMENITY_NAMES.get(a.getValue()),
                                "videoPhoneDesc", a.getKey() == 'V' ? exit.number + "번 출입구(" + exit.landmark + ") 방면 대합실" : null,
                                "safePlatformDesc", a.getKey() == 'S' ? "상·하행 승강장 " + line.cars * 4 + "곳" : null));
                    }
                }
            }
        }
        return Answer.json(Json.obj("isValid", true, "amenityVOList", list));
    }

    /**
     * stationTimeSchedule.do (GET, XML): stationCd, schType 1/2/3, direction 1 up / 2 down. The rows
     * carry the Seoul timetable's fields; a station or day with no trains answers no row.
     */
    private Answer stationSchedule(Call call) {
        DataSet.Stop stop = data.stopByCode(call.param("stationCd"));
        String type = call.param("schType"), direction = call.param("direction");
        List<Object> rows = stop == null || !type.matches("[123]") || !direction.matches("[12]") ? List.of()
                : PublicApis.rows(data, stop, direction, Integer.parseInt(type), stop.line.code);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stationTimeSchedule>");
        xml.append("<list_total_count>").append(rows.size()).append("</list_total_count>");
        for (Object row : rows) {
            xml.append("<row>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) row).entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
            }
            xml.append("</row>");
        }
        xml.append("</stationTimeSchedule>");
        return new Answer(200, "text/xml; charset=UTF-8", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * 3010 trains around a station (stationCd STATION_CODE, lineCd, lineGbn "1" express only): the
     * trains of the line in service now at, approaching or just past a stop within two of the station,
     * both directions; InTrain's trainVO fields.
     */
    private Answer arrivals(Call call) {
        String error = missing(call, "stationCd", "lineCd");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Stop stop = data.stopByCode(call.param("stationCd"));
        if (stop == null || !stop.line.code.equals(call.param("lineCd"))) return Answer.json(invalid("역 정보가 없습니다."));
        List<Object> trains = new ArrayList<>();
        for (Timetable.Position p : data.timetable.trainsAt(stop.line, data.timetable.now())) {
            Map<String, Object> vo = data.inTrain.trainVO(data.inTrain.car(stop.line.carNumber(p.set, 0)), p);
            int at = data.stopByCode((String) vo.get("stnCd")).index;
            if (Math.abs(at - stop.index) > 2 || (call.param("lineGbn").equals("1") && !"Y".equals(vo.get("express")))) continue;
            trains.add(vo);
        }
        return Answer.json(Json.obj("isValid", true, "trainVOList", trains));
    }

    /** 4040 station office: the address and phone of the station of stationCd in areaCd. */
    private Answer office(Call call) {
        String error = missing(call, "stationCd", "areaCd");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Stop stop = data.stopByCode(call.param("stationCd"));
        if (stop == null || !call.param("areaCd").equals(DataSet.AREA)) return Answer.json(invalid("역 정보가 없습니다."));
        return Answer.json(Json.obj("isValid", true,
                "officeVO", Json.obj("address", stop.station.address(), "phone1", stop.station.officePhone())));
    }

    /**
     * 4090 platform guide: for each platform side (direction "1" towards the next stop, "2" towards the
     * previous one) the car-door (gateNo) nearest each exit's elevator (eqmCd 001), escalator (002) and
     * stairs (003), and of the transfer passage (005) at transfer stations; the platform type follows
     * the doors (DOWN_DOOR): left doors mean an island platform ("I") that one can cross, else side ("S").
     */
    private Answer platforms(Call call) {
        String error = missing(call, "stationCd", "areaCd");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Stop stop = data.stopByCode(call.param("stationCd"));
        if (stop == null || !call.param("areaCd").equals(DataSet.AREA)) return Answer.json(invalid("역 정보가 없습니다."));
        DataSet.Station st = stop.station;
        int cars = stop.line.cars;
        List<Object> list = new ArrayList<>();
        for (String direction : new String[]{"1", "2"}) {
            for (DataSet.Exit exit : st.exits) {
                int n = Integer.parseInt(exit.number), car = (n * 2 - 1) % cars + 1;
                String gate = (direction.equals("1") ? car : cars + 1 - car) + "-" + (n % 4 + 1);
                if (st.exitsWith('E').contains(exit.number)) list.add(Json.obj("direction", direction, "gateNo", gate, "eqmCd", "001"));
                if (st.exitsWith('W').contains(exit.number)) list.add(Json.obj("direction", direction, "gateNo", gate, "eqmCd", "002"));
                list.add(Json.obj("direction", direction, "gateNo", gate, "eqmCd", "003"));
            }
            if (st.isTransfer()) list.add(Json.obj("direction", direction, "gateNo", (cars / 2 + 1) + "-1", "eqmCd", "005"));
        }
        boolean island = stop.downDoor().equals("L");
        return Answer.json(Json.obj("isValid", true, "platformVOList", list,
                "platformType", island ? "I" : "S", "passType", stop.downDoor(),
                "restRoomType", !st.has('T') ? "" : Integer.parseInt(st.node) % 2 == 0 ? "I" : "O",
                "crossOverType", island ? "Y" : "N"));
    }

    /**
     * nearBy/tourInfo.do (web page): the places at the exits of the stations within 2 km of lon/lat,
     * nearest first; without a position, a page that says so.
     */
    private Answer tourInfo(Call call) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>주변 관광 정보</title></head><body><h1>주변 관광 정보</h1>");
        if (!call.param("lon").matches("-?[0-9.]+") || !call.param("lat").matches("-?[0-9.]+")) {
            html.append("<p class=\"empty\">현재 위치를 알 수 없습니다.</p>");
        } else {
            double lon = Double.parseDouble(call.param("lon")), lat = Double.parseDouble(call.param("lat"));
            List<DataSet.Station> near = new ArrayList<>();
            for (DataSet.Station st : data.stations.values()) {
                if (PublicApis.metres(lat, lon, Double.parseDouble(st.lat()), Double.parseDouble(st.lon())) <= 2000) near.add(st);
            }
            near.sort(java.util.Comparator.comparingDouble(st -> PublicApis.metres(lat, lon, Double.parseDouble(st.lat()), Double.parseDouble(st.lon()))));
            if (near.isEmpty()) html.append("<p class=\"empty\">주변 2km 안에 역이 없습니다.</p>");
            for (DataSet.Station st : near) {
                html.append("<h2>").append(st.name()).append("역 (")
                        .append(Math.round(PublicApis.metres(lat, lon, Double.parseDouble(st.lat()), Double.parseDouble(st.lon())))).append("m)</h2><ul>");
                for (DataSet.Exit exit : st.exits) html.append("<li>").append(exit.landmark).append(" - ").append(exit.number).append("번 출구</li>");
                html.append("</ul>");
            }
        }
        return new Answer(200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** 5000 notices of a category ("001" the app's notice board): those posted by today, newest first. */
    private Answer notices(Call call) {
        String error = missing(call, "category");
        if (error != null) return Answer.json(invalid(error));
        List<Object> list = new ArrayList<>();
        if (call.param("category").equals("001")) {
            List<DataSet.Notice> posted = new ArrayList<>(data.notices);
            posted.sort((a, b) -> b.postedAt.compareTo(a.postedAt));
            for (DataSet.Notice n : posted) if (!n.postedOn().isAfter(data.today())) list.add(noticeVO(n, call.baseUrl()));
        }
        return Answer.json(Json.obj("isValid", true, "noticeVOList", list));
    }

    /**
     * 6000.do a rider's answer (category USER_MGR_ANS) to the staff member at phoneNum who asked through
     * a push (MGR_USER_QUE); msgContent is the answer as JSON, its CONTENT 1 to 99 characters.
     */
    private Answer answerStaff(Call call) {
        String error = missing(call, "category", "phoneNum", "msgContent");
        if (error != null) return Answer.json(invalid(error));
        if (!call.param("category").equals("USER_MGR_ANS")) return Answer.json(invalid("지원하지 않는 분류입니다."));
        if (!isPhone(call.param("phoneNum"))) return Answer.json(invalid("받는 사람 번호가 올바르지 않습니다."));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"CONTENT\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(call.param("msgContent"));
        if (!m.find() || m.group(1).isEmpty() || m.group(1).length() > 99) return Answer.json(invalid("답변 내용은 1~99자로 입력해 주세요."));
        return Answer.json(Json.obj("isValid", true, "phoneNum", call.param("phoneNum")));
    }

    /** 2040 a rider's answer (msg, 1 to 99 characters) to the control centre about the complaint cpNo, while it is open. */
    private Answer answerComplaint(Call call) {
        String error = missing(call, "cpNo", "msg");
        if (error != null) return Answer.json(invalid(error));
        InTrain.Complaint c = data.inTrain.complaint(call.param("cpNo"));
        if (c == null) return Answer.json(invalid("접수된 신고가 없습니다."));
        if (data.inTrain.status(c).startsWith("5")) return Answer.json(invalid("처리가 끝난 신고입니다."));
        if (call.param("msg").length() > 99) return Answer.json(invalid("답변 내용은 1~99자로 입력해 주세요."));
        return Answer.json(Json.obj("isValid", true, "cpNo", c.cpNo));
    }

    /**
     * 3050 the widget's arrivals at stationCd, whose line lineNumCd lists (a favourite's lines, "1,4"): the
     * trains still to arrive there, nearest first, up (dir 1) and down (dir 2) apart; sts is the number of
     * stops before the station (0 at it), stsNm what the train does there; lineGbn "1" keeps express trains only.
     */
    private Answer widgetArrivals(Call call) {
        String error = missing(call, "lineNumCd", "stationCd");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Stop stop = data.stopByCode(call.param("stationCd"));
        if (stop == null || !java.util.Arrays.asList(call.param("lineNumCd").split(",")).contains(stop.line.code)) return Answer.json(invalid("역 정보가 없습니다."));
        List<Map<String, Object>> up = new ArrayList<>(), dn = new ArrayList<>();
        for (Timetable.Position p : data.timetable.trainsAt(stop.line, data.timetable.now())) {
            Map<String, Object> vo = data.inTrain.trainVO(data.inTrain.car(stop.line.carNumber(p.set, 0)), p);
            int at = data.stopByCode((String) vo.get("stnCd")).index, before = p.up ? at - stop.index : stop.index - at;
            int sts = (Integer) vo.get("sts");
            if (before < 0 || (before == 0 && sts == 3) || (call.param("lineGbn").equals("1") && !"Y".equals(vo.get("express")))) continue;
            List<Timetable.Departure> calls = data.timetable.departures(stop, p.up, data.today());
            boolean last = !calls.isEmpty() && calls.get(calls.size() - 1).trainNo.equals(p.trainNo);
            (p.up ? up : dn).add(Json.obj("line", stop.line.code, "trainP", vo.get("trainP"), "trainY", p.trainNo,
                    "sts", before, "stsNm", sts == 1 ? "진입" : sts == 2 ? "도착" : "출발", "dir", p.up ? 1 : 2,
                    "directAt", vo.get("express"), "dstStnCd", p.destination.code, "dstStnNm", p.destination.station.name(),
                    "isLast", last ? "Y" : "N"));
        }
        java.util.Comparator<Map<String, Object>> nearest = java.util.Comparator.comparingInt(t -> (Integer) t.get("sts"));
        up.sort(nearest);
        dn.sort(nearest);
        return Answer.json(Json.obj("isValid", true, "up", up, "dn", dn));
    }

    /** 4060 accessible movement paths of a station: startStationCd (endStationCd is sent empty). */
    private Answer accessiblePaths(Call call) {
        String error = missing(call, "startStationCd");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Stop stop = data.stopByCode(call.param("startStationCd"));
        return Answer.json(Json.obj("isValid", true, "handicappedVO", stop == null ? null : new Routes(data).stationPaths(stop)));
    }

    /**
     * 4100 route search: startStationCd, endStationCd, optional viaStationCd, sTime HHmm (now when
     * absent), weekTag 1/2/3. Fastest (sRouteVO) and fewest transfers (stRouteVO) on the trains of
     * that day, and the step-free paths along the fastest (sHandicappedVO); all null when no train
     * gets there before the service ends.
     */
    private Answer route(Call call) {
        String error = missing(call, "startStationCd", "endStationCd", "weekTag");
        if (error != null) return Answer.json(invalid(error));
        DataSet.Stop start = data.stopByCode(call.param("startStationCd")), end = data.stopByCode(call.param("endStationCd"));
        DataSet.Stop via = call.param("viaStationCd").isEmpty() ? null : data.stopByCode(call.param("viaStationCd"));
        String weekTag = call.param("weekTag"), sTime = call.param("sTime");
        if (start == null || end == null || !weekTag.matches("[123]") || (via == null && !call.param("viaStationCd").isEmpty())) {
            return Answer.json(invalid("역 정보가 올바르지 않습니다."));
        }
        if (sTime.isEmpty()) sTime = data.timetable.now().format(DateTimeFormatter.ofPattern("HHmm"));
        int t0 = Integer.parseInt(sTime.substring(0, 2)) * 3600 + Integer.parseInt(sTime.substring(2, 4)) * 60;
        java.time.LocalDate day = PublicApis.dayOfType(data, Integer.parseInt(weekTag));
        Routes routes = new Routes(data);
        Map<String, Object> answer = Json.obj("isValid", true, "sRouteVO", null, "stRouteVO", null, "sHandicappedVO", null);
        for (boolean fewest : new boolean[]{false, true}) {
            List<Routes.Leg> legs = via == null ? routes.plan(start.station, end.station, t0, day, fewest)
                    : routes.plan(start.station, via.station, t0, day, fewest);
            int viaLeg = -1;
            if (legs != null && via != null) {
                viaLeg = legs.size();
                List<Routes.Leg> rest = routes.plan(via.station, end.station, legs.get(viaLeg - 1).arrive, day, fewest);
                if (rest == null) legs = null;
                else legs.addAll(rest);
            }
            if (legs == null || legs.isEmpty()) continue;
            answer.put(fewest ? "stRouteVO" : "sRouteVO", routes.routeVO(legs, viaLeg, via == null ? null : via.code, t0, sTime, weekTag));
            if (!fewest) answer.put("sHandicappedVO", routes.handicappedVO(legs));
        }
        return Answer.json(answer);
    }
}
