// Stand-in for public services the app calls by their own hosts (not reachable here): the Seoul open API's
// station timetable (openAPI.seoul.go.kr:8088 SearchSTNTimeTableByIDService), its realtime train positions
// (swopenapi.seoul.go.kr realtimePosition), the rail portal's and data.go.kr's station timetables (https
// hosts, reached through the stand-in's CONNECT tunnel and TLS listener), the Seoul bus site's stops near a point
// (m.bus.go.kr getStationByPos) and the movement-path images (hc.railportal.kr). All answer from the stand-in's data set; the backend's
// own timetable (stationTimeSchedule.do, XML) shares the rows built here.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Answer;
import server.StandInServer.Call;

final class PublicApis {

    /** Stations with no bus stop around them (mountain and observatory villages). */
    static final List<String> NO_BUS = List.of("176", "179");
    /** Distance of an exit's bus stop from the station, metres. */
    static final double STOP_METRES = 150;

    private final DataSet data;

    PublicApis(DataSet data) {
        this.data = data;
    }

    /** The next day from today with the day type (1 weekday, 2 Saturday, 3 holiday). */
    static LocalDate dayOfType(DataSet data, int dayType) {
        LocalDate day = data.today();
        while (Timetable.dayType(day) != dayType) day = day.plusDays(1);
        return day;
    }

    /**
     * Timetable rows of one stop, direction ("1" up, "2" down) and day type, in the Seoul API's row
     * fields. Times are HH:mm:ss; a terminal call has "00:00:00" for the time it does not have.
     */
    static List<Object> rows(DataSet data, DataSet.Stop stop, String direction, int dayType, String lineNum) {
        boolean up = "1".equals(direction);
        List<Object> rows = new ArrayList<>();
        for (Timetable.Departure d : data.timetable.departures(stop, up, dayOfType(data, dayType))) {
            rows.add(Json.obj("LINE_NUM", lineNum, "FR_CODE", stop.codeEx, "STATION_CD", stop.code,
                    "STATION_NM", stop.station.name(), "TRAIN_NO", d.trainNo,
                    "ARRIVETIME", d.arrive < 0 ? "00:00:00" : Timetable.hhmmss(d.arrive),
                    "LEFTTIME", d.depart < 0 ? "00:00:00" : Timetable.hhmmss(d.depart),
                    "ORIGINSTATION", d.origin.codeEx, "DESTSTATION", d.destination.codeEx,
                    "SUBWAYSNAME", d.origin.station.name(), "SUBWAYENAME", d.destination.station.name(),
                    "WEEK_TAG", String.valueOf(dayType), "INOUT_TAG", up ? "1" : "2", "EXPRESS_YN", "G"));
        }
        return rows;
    }

    /** /{key}/json/SearchSTNTimeTableByIDService/{from}/{to}/{stationCd}/{weekTag}/{inoutTag}/ */
    Answer seoulTimetable(Call call) {
        String[] p = call.path.split("/");
        if (p.length < 9 || !p[3].equals("SearchSTNTimeTableByIDService")) {
            return Answer.json(Json.obj("RESULT", Json.obj("CODE", "ERROR-500", "MESSAGE", "서비스를 찾을 수 없습니다.")));
        }
        DataSet.Stop stop = data.stopByCode(p[6]);
        int dayType = p[7].matches("[123]") ? Integer.parseInt(p[7]) : 0;
        List<Object> rows = stop == null || dayType == 0 || !p[8].matches("[12]") ? List.of()
                : rows(data, stop, p[8], dayType, String.format("%02d호선", Integer.parseInt(stop.line.code)));
        int from = Integer.parseInt(p[4]), to = Integer.parseInt(p[5]);
        if (rows.isEmpty()) {
            return Answer.json(Json.obj("RESULT", Json.obj("CODE", "INFO-200", "MESSAGE", "해당하는 데이터가 없습니다.")));
        }
        return Answer.json(Json.obj("SearchSTNTimeTableByIDService", Json.obj("list_total_count", rows.size(),
                "RESULT", Json.obj("CODE", "INFO-000", "MESSAGE", "정상 처리되었습니다"),
                "row", rows.subList(Math.min(from - 1, rows.size()), Math.min(to, rows.size())))));
    }

    /**
     * Rail portal stationTimetable?format=json&dayCd=8|7|9&lnCd&railOprIsttCd&stinCd (RAIL_LINE_CODE,
     * RAIL_COMPANY_CODE, RAILPOTAL_CODE of the station database): both directions, times HHmmss.
     */
    Answer railPortalTimetable(Call call) {
        int dayType = "7".equals(call.param("dayCd")) ? 2 : "9".equals(call.param("dayCd")) ? 3 : 1;
        DataSet.Stop stop = null;
        for (DataSet.Line l : data.lines) {
            for (DataSet.Stop s : l.stops) {
                if (l.code.equals(call.param("lnCd")) && l.operator.code.equals(call.param("railOprIsttCd"))
                        && s.codeEx.equals(call.param("stinCd"))) stop = s;
            }
        }
        if (stop == null) return Answer.json(Json.obj("header", Json.obj("resultCode", "03", "resultMsg", "데이터 없음")));
        List<Object> body = new ArrayList<>();
        for (boolean up : new boolean[]{true, false}) {
            for (Timetable.Departure d : data.timetable.departures(stop, up, dayOfType(data, dayType))) {
                body.add(Json.obj("lnCd", stop.line.code, "stinCd", stop.codeEx, "trnNo", d.trainNo,
                        "dptTm", d.depart < 0 ? null : Timetable.hhmmss(d.depart).replace(":", ""),
                        "arvTm", d.arrive < 0 ? null : Timetable.hhmmss(d.arrive).replace(":", ""),
                        "orgStinCd", d.origin.codeEx, "tmnStinCd", d.destination.codeEx, "dayCd", call.param("dayCd")));
            }
        }
        body.removeIf(o -> ((Map<?, ?>) o).get("dptTm") == null);
        return Answer.json(Json.obj("header", Json.obj("resultCode", "00", "resultMsg", "정상 처리되었습니다."), "body", body));
    }

    /** data.go.kr SubwayInfoService/getSubwaySttnAcctoSchdulList: subwayStationId (GUGTOBU_CODE), dailyTypeCode 01-03, upDownTypeCode U/D. */
    Answer subwayInfoTimetable(Call call) {
        DataSet.Stop stop = null;
        for (DataSet.Line l : data.lines) {
            for (DataSet.Stop s : l.stops) if (("MTRX" + l.code + s.codeEx).equals(call.param("subwayStationId"))) stop = s;
        }
        String daily = call.param("dailyTypeCode");
        List<Object> items = new ArrayList<>();
        if (stop != null && daily.matches("0[123]")) {
            boolean up = "U".equals(call.param("upDownTypeCode"));
            for (Timetable.Departure d : data.timetable.departures(stop, up, dayOfType(data, daily.charAt(1) - '0'))) {
                items.add(Json.obj("arrTime", d.arrive < 0 ? "0" : Timetable.hhmmss(d.arrive).replace(":", ""),
                        "depTime", d.depart < 0 ? "0" : Timetable.hhmmss(d.depart).replace(":", ""),
                        "dailyTypeCode", daily, "endSubwayStationId", "MTRX" + stop.line.code + d.destination.codeEx,
                        "endSubwayStationNm", d.destination.station.name(), "subwayRouteId", "MTRX" + stop.line.code,
                        "subwayStationId", call.param("subwayStationId"), "subwayStationNm", stop.station.name(),
                        "upDownTypeCode", up ? "U" : "D"));
            }
        }
        return Answer.json(Json.obj("response", Json.obj("header", Json.obj("resultCode", "00", "resultMsg", "NORMAL SERVICE."),
                "body", Json.obj("items", items.isEmpty() ? "" : Json.obj("item", items), "numOfRows", items.size(),
                        "pageNo", 1, "totalCount", items.size()))));
    }

    /** getStationByPos.bms?tmX=lon&tmY=lat&radius=m: one stop at each exit of the stations around. */
    Answer busStopsByPos(Call call) {
        double lon = Double.parseDouble(call.param("tmX")), lat = Double.parseDouble(call.param("tmY"));
        double radius = Double.parseDouble(call.param("radius"));
        List<Object> list = new ArrayList<>();
        for (DataSet.Station st : data.stations.values()) {
            if (NO_BUS.contains(st.node)) continue;
            for (int i = 0; i < st.exits.size(); i++) {
                // Exit n lies in direction n * 90 degrees clockwise from north.
                double angle = Math.toRadians(90 * (i + 1));
                double sLat = Double.parseDouble(st.lat()) + STOP_METRES * Math.cos(angle) / 111_000;
                double sLon = Double.parseDouble(st.lon()) + STOP_METRES * Math.sin(angle) / (111_000 * Math.cos(Math.toRadians(sLat)));
                double dist = metres(lat, lon, sLat, sLon);
                if (dist > radius) continue;
                DataSet.Exit exit = st.exits.get(i);
                list.add(Json.obj("arsId", st.node + exit.number, "stationId", "1" + st.node + exit.number,
                        "stationNm", exit.landmark + " (" + st.name() + "역 " + exit.number + "번 출구)",
                        "gpsX", String.format(java.util.Locale.ROOT, "%.6f", sLon),
                        "gpsY", String.format(java.util.Locale.ROOT, "%.6f", sLat),
                        "dist", String.valueOf(Math.round(dist)), "stationTp", "0"));
            }
        }
        list.sort((a, b) -> Integer.compare(Integer.parseInt((String) ((Map<?, ?>) a).get("dist")),
                Integer.parseInt((String) ((Map<?, ?>) b).get("dist"))));
        // The site answers a null list (not an empty one) when nothing is in range.
        return Answer.json(Json.obj("resultList", list.isEmpty() ? null : list,
                "msgHeader", Json.obj("headerCd", list.isEmpty() ? "4" : "0",
                        "headerMsg", list.isEmpty() ? "결과가 없습니다." : "정상적으로 처리되었습니다.")));
    }

    /** Placeholder art for the movement-path images of 4060 / 4100 (Routes.IMAGE_BASE): the line's badge. */
    Answer pathImage(Call call) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/S([^/_]+)_[^/]+\\.png$").matcher(call.path);
        DataSet.Line line = m.find() ? data.line(m.group(1)) : null;
        if (line == null) return Answer.text(404, "no such image: " + call.path);
        return Answer.bytes("image/png", RouteMap.badge(line.color));
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }
    /**
     * Seoul realtime positions /api/subway/{key}/json/realtimePosition/{from}/{to}/{line name}: every
     * train of the line in service now, rows from..to (1-based), in the Seoul API's fields; trainSttus
     * "0" approaching, "1" standing at, "2" having left statnNm (InTrain's sts - 1), updnLine "0" up.
     */
    Answer seoulPositions(Call call) {
        String[] p = call.path.split("/");
        DataSet.Line line = null;
        for (DataSet.Line l : data.lines) if (p.length == 9 && l.names[0].equals(p[8])) line = l;
        List<Object> list = new ArrayList<>();
        if (line != null && p[5].equals("realtimePosition")) {
            String now = data.timetable.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            for (Timetable.Position pos : data.timetable.trainsAt(line, data.timetable.now())) {
                Map<String, Object> vo = data.inTrain.trainVO(data.inTrain.car(line.carNumber(pos.set, 0)), pos);
                DataSet.Stop at = data.stopByCode((String) vo.get("stnCd"));
                String subwayId = "100" + line.code;
                list.add(Json.obj("subwayId", subwayId, "subwayNm", line.names[0], "statnId", subwayId + "000" + at.codeEx,
                        "statnNm", at.station.name(), "trainNo", pos.trainNo, "lastRecptnDt", now.substring(0, 10).replace("-", ""),
                        "recptnDt", now, "updnLine", pos.up ? "0" : "1", "statnTid", subwayId + "000" + pos.destination.codeEx,
                        "statnTnm", pos.destination.station.name(), "trainSttus", String.valueOf((Integer) vo.get("sts") - 1),
                        "directAt", "Y".equals(vo.get("express")) ? "1" : "0", "lstcarAt", "0"));
            }
        }
        if (list.isEmpty()) {
            return Answer.json(Json.obj("status", 500, "code", "INFO-200", "message", "해당하는 데이터가 없습니다.",
                    "link", "", "developerMessage", "", "total", 0));
        }
        int from = Integer.parseInt(p[6]), to = Integer.parseInt(p[7]);
        return Answer.json(Json.obj("errorMessage", Json.obj("status", 200, "code", "INFO-000", "message", "정상 처리되었습니다.",
                "link", "", "developerMessage", "", "total", list.size()),
                "realtimePositionList", list.subList(Math.min(Math.max(from - 1, 0), list.size()), Math.min(to, list.size()))));
    }
}
