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
        codes.put("1010", this::pushSetting);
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
}
