// Stand-in for the app's backend (not reachable here): the route finder (4100) and the accessible
// movement paths of stations (4060, and the accessible part of 4100), computed on the stand-in's lines
// with the trains of its timetable.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

final class Routes {

    /** Seconds to walk between the platforms of two lines at one station. */
    static final int WALK = 180;
    /** Card fare up to BASE_KM, then STEP_FARE per STEP_KM begun; cash pays CASH_EXTRA more. Stations are 1 km apart. */
    static final int BASE_FARE = 1400, BASE_KM = 10, STEP_KM = 5, STEP_FARE = 100, CASH_EXTRA = 100;
    static final String IMAGE_BASE = "http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/";

    private final DataSet data;

    Routes(DataSet data) {
        this.data = data;
    }

    /** One ride: a train boarded at stops.get(0) and left at the last stop. */
    static final class Leg {
        List<DataSet.Stop> stops = new ArrayList<>();
        boolean up;
        int depart, arrive;
        String trainNo;
    }

    /** A search state: on the platform ready to board (!alighted) or just off a train (alighted). */
    private static final class Label {
        DataSet.Stop stop;
        boolean alighted;
        int time, legs;
        Label prev;
        Leg leg;
    }

    /**
     * Earliest (fastest) or fewest-legs-then-earliest journey from the station of `from` at second
     * `t0` of `day` to the station of `to`, or null when no train gets there that day.
     */
    List<Leg> plan(DataSet.Station from, DataSet.Station to, int t0, LocalDate day, boolean fewestTransfers) {
        Comparator<Label> order = fewestTransfers
                ? Comparator.comparingInt((Label l) -> l.legs).thenComparingInt(l -> l.time)
                : Comparator.comparingInt((Label l) -> l.time).thenComparingInt(l -> l.legs);
        PriorityQueue<Label> queue = new PriorityQueue<>(order);
        Map<String, Label> done = new HashMap<>();
        for (DataSet.Stop s : from.stops) queue.add(label(s, false, t0, 0, null, null));
        while (!queue.isEmpty()) {
            Label l = queue.poll();
            if (done.putIfAbsent(l.stop.code + l.alighted, l) != null) continue;
            if (l.alighted && l.stop.station == to) return legs(l);
            if (l.alighted) {
                for (DataSet.Stop other : l.stop.station.stops) {
                    if (other != l.stop) queue.add(label(other, false, l.time + WALK, l.legs, l, null));
                }
                continue;
            }
            for (boolean up : new boolean[]{false, true}) {
                Timetable.Departure train = null;
                for (Timetable.Departure d : data.timetable.departures(l.stop, up, day)) {
                    if (d.depart >= l.time) {
                        train = d;
                        break;
                    }
                }
                if (train == null) continue;
                Leg leg = new Leg();
                leg.up = up;
                leg.depart = train.depart;
                leg.trainNo = train.trainNo;
                leg.stops.add(l.stop);
                for (DataSet.Stop s = step(l.stop, up); s != null; s = step(s, up)) {
                    Leg ride = new Leg();
                    ride.up = up;
                    ride.depart = leg.depart;
                    ride.trainNo = leg.trainNo;
                    ride.stops.addAll(leg.stops);
                    ride.stops.add(s);
                    leg = ride;
                    ride.arrive = ride.depart + (ride.stops.size() - 1) * s.line.secondsBetween - Timetable.DWELL;
                    queue.add(label(s, true, ride.arrive, l.legs + 1, l, ride));
                }
            }
        }
        return null;
    }

    private static DataSet.Stop step(DataSet.Stop s, boolean up) {
        return up ? s.prev() : s.next();
    }

    private static Label label(DataSet.Stop stop, boolean alighted, int time, int legs, Label prev, Leg leg) {
        Label l = new Label();
        l.stop = stop;
        l.alighted = alighted;
        l.time = time;
        l.legs = legs;
        l.prev = prev;
        l.leg = leg;
        return l;
    }

    private static List<Leg> legs(Label end) {
        List<Leg> list = new ArrayList<>();
        for (Label l = end; l != null; l = l.prev) if (l.leg != null) list.add(0, l.leg);
        return list;
    }

    /** The 4100 route object (sRouteVO / stRouteVO) of a journey; `viaLeg` is the index of the first leg after the via station, or -1. */
    Map<String, Object> routeVO(List<Leg> legs, int viaLeg, String viaCode, int t0, String sTime, String weekTag) {
        Leg first = legs.get(0), last = legs.get(legs.size() - 1);
        DataSet.Stop start = first.stops.get(0), end = last.stops.get(last.stops.size() - 1);
        List<Object> path = new ArrayList<>(), transfers = new ArrayList<>(), ttc = new ArrayList<>();
        int km = 0;
        for (int i = 0; i < legs.size(); i++) {
            Leg leg = legs.get(i);
            if (i > 0) {
                DataSet.Stop off = legs.get(i - 1).stops.get(legs.get(i - 1).stops.size() - 1), on = leg.stops.get(0);
                path.add(row(i == viaLeg ? "vpath" : "tpath", off, on, "null", "null", "null", leg.up));
                transfers.add(Json.obj("beforeLine", off.line.code, "afterLine", on.line.code,
                        "timeavg", String.valueOf(WALK / 60), "train", String.valueOf(1 + (off.index * 3) % off.line.cars),
                        "door", String.valueOf(1 + off.index % 4)));
            }
            int n = leg.stops.size() - 1;
            km += n;
            for (int k = 0; k < n; k++) {
                path.add(row("spath", leg.stops.get(k), leg.stops.get(k + 1), runTime(leg.stops.get(k).line.secondsBetween),
                        k == 0 ? Timetable.hhmmss(leg.depart) : "null", k == n - 1 ? Timetable.hhmmss(leg.arrive) : "null", leg.up));
            }
            ttc.add(Json.obj("stationCd", leg.stops.get(0).code, "lineNum", leg.stops.get(0).line.code, "trainNo", leg.trainNo));
        }
        int card = BASE_FARE + (km > BASE_KM ? (km - BASE_KM + STEP_KM - 1) / STEP_KM * STEP_FARE : 0);
        Map<String, Object> vo = Json.obj("startStationCode", start.code, "startStationName", start.station.name(),
                "endStationCode", end.code, "endStationName", end.station.name(), "viaStationCode", viaCode,
                "totalTime", String.valueOf((last.arrive - t0 + 59) / 60), "transferNum", String.valueOf(legs.size() - 1),
                "price", String.valueOf(card), "price2", String.valueOf(card + CASH_EXTRA), "sTime", sTime, "weekTag", weekTag,
                "sPath", Json.obj("pathList", path), "sTransfer", Json.obj("transferList", transfers.isEmpty() ? null : transfers),
                "ttcVOList", ttc);
        if (viaCode == null) vo.remove("viaStationCode");
        return vo;
    }

    /** Run time between two stops as "mm:ss" (RouteDetailAdapter adds them up). */
    private static String runTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static Map<String, Object> row(String type, DataSet.Stop from, DataSet.Stop to, String runTime, String startTime,
                                           String endTime, boolean up) {
        return Json.obj("pathType", type, "startStationCode", from.code, "endStationCode", to.code,
                "endStationName", to.station.name(), "runTime", runTime, "startTime", startTime, "endTime", endTime,
                "upDown", up ? "UP" : "DOWN");
    }

    /** The accessible movement paths along a journey: at its start, each change of line and its end. */
    Map<String, Object> handicappedVO(List<Leg> legs) {
        List<Object> transfers = new ArrayList<>();
        for (int i = 1; i < legs.size(); i++) {
            DataSet.Stop off = legs.get(i - 1).stops.get(legs.get(i - 1).stops.size() - 1);
            transfers.add(pathInfo(off, transferPaths(off, legs.get(i).stops.get(0))));
        }
        DataSet.Stop start = legs.get(0).stops.get(0);
        Leg last = legs.get(legs.size() - 1);
        DataSet.Stop end = last.stops.get(last.stops.size() - 1);
        return Json.obj("startPathInfoVO", pathInfo(start, exitPaths(start, true)),
                "transferPathInfoVOList", transfers, "endPathInfoVO", pathInfo(end, exitPaths(end, false)));
    }

    /** 4060 for one stop: its exit paths, and at a transfer station the paths to the other lines. */
    Map<String, Object> stationPaths(DataSet.Stop stop) {
        List<Object> exits = exitPaths(stop, true), transfers = new ArrayList<>();
        for (DataSet.Stop other : stop.station.stops) {
            List<Object> body = transferPaths(stop, other);
            if (other != stop && !body.isEmpty()) transfers.add(pathInfo(stop, body));
        }
        return Json.obj("startPathInfoVO", pathInfo(stop, exits.isEmpty() ? null : exits),
                "transferPathInfoVOList", transfers.isEmpty() ? null : transfers);
    }

    private static Map<String, Object> pathInfo(DataSet.Stop stop, List<Object> body) {
        return Json.obj("stationCd", stop.code, "stationNm", stop.station.name(), "body", body);
    }

    /**
     * Step-free paths between the street and the platform: one per exit with an elevator; the
     * platform is reached by the station's platform elevator. No path uses stairs, so a station
     * without an elevator has none.
     */
    private static List<Object> exitPaths(DataSet.Stop stop, boolean in) {
        List<Object> body = new ArrayList<>();
        String platform = stop.line.names[0] + " 승강장";
        int n = 0;
        for (String exit : stop.station.exitsWith('E')) {
            String street = exit + "번 출구";
            List<Object> steps = List.of(
                    step(in ? street + " 엘리베이터를 타고 대합실로 이동" : platform + " 엘리베이터를 타고 대합실로 이동", "EV"),
                    step("교통약자 전용 개찰구 통과", "GATE"),
                    step(in ? "승강장 엘리베이터를 타고 " + platform + "으로 이동" : street + " 엘리베이터를 타고 지상으로 이동", "EV"));
            n++;
            body.add(Json.obj("mvPathMgNo", n, "stMovePath", in ? street : platform, "edMovePath", in ? platform : street,
                    "imgPath", image(stop, n), "errNm", null, "mvContDtlVOList", steps));
        }
        return body;
    }

    private static List<Object> transferPaths(DataSet.Stop from, DataSet.Stop to) {
        List<Object> body = new ArrayList<>();
        if (from == to || from.station.exitsWith('E').isEmpty()) return body;
        String a = from.line.names[0] + " 승강장", b = to.line.names[0] + " 승강장";
        body.add(Json.obj("mvPathMgNo", 1, "stMovePath", a, "edMovePath", b, "imgPath", image(from, 9 + to.index),
                "errNm", null, "mvContDtlVOList", List.of(step(a + " 엘리베이터를 타고 환승통로로 이동", "EV"),
                        step("환승통로를 따라 " + to.line.names[0] + " 방향으로 이동", "WALK"),
                        step("엘리베이터를 타고 " + b + "으로 이동", "EV"))));
        return body;
    }

    private static Map<String, Object> step(String text, String facility) {
        return Json.obj("mvContDtl", text, "facilityGbn", facility, "errNm", null);
    }

    private static String image(DataSet.Stop stop, int n) {
        String line = "S" + stop.line.code;
        return IMAGE_BASE + line + "/" + line + "_" + stop.line.code + "_" + stop.station.node + "_" + n + "_3.png";
    }
}
