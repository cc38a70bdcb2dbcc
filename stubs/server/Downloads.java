// Stand-in for the app's backend (not reachable here): the files that login (1000) points the app at:
// the station database, the route-map zip and the images of notices and banners, all built from the
// stand-in's data set and rebuilt when their published version changes.
package server;

import java.util.HashMap;
import java.util.Map;

final class Downloads {

    static final String PREFIX = "/upload/";
    static final String STATION_DB = PREFIX + "apdb/" + StationDb.FILE_NAME;
    static final String ROUTE_MAP = PREFIX + "map/" + RouteMap.ZIP_NAME;
    static final String LINE_MAP_PNG = PREFIX + "img/linemap.png";

    private final DataSet data;
    /** path -> (version it was built for, bytes). */
    private final Map<String, Object[]> built = new HashMap<>();

    Downloads(DataSet data) {
        this.data = data;
        // Built at start, so a missing library shows at once rather than as a failed download.
        try {
            file(STATION_DB);
            file(ROUTE_MAP);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("could not build the downloads", e);
        }
    }

    StandInServer.Answer handle(StandInServer.Call call) throws Exception {
        byte[] body = file(call.path);
        if (body == null) return StandInServer.Answer.text(404, "no such file: " + call.path);
        String type = call.path.endsWith(".png") ? "image/png"
                : call.path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        return StandInServer.Answer.bytes(type, body);
    }

    private synchronized byte[] file(String path) throws Exception {
        int version;
        if (path.equals(STATION_DB)) version = data.stationDbVersion;
        else if (path.equals(ROUTE_MAP) || path.equals(LINE_MAP_PNG)) version = data.routeMapVersion;
        else return null;
        Object[] cached = built.get(path);
        if (cached != null && (Integer) cached[0] == version) return (byte[]) cached[1];
        byte[] bytes = path.equals(STATION_DB) ? StationDb.build(data)
                : path.equals(ROUTE_MAP) ? RouteMap.zip(data) : RouteMap.linesPng(data);
        built.put(path, new Object[]{version, bytes});
        return bytes;
    }
}
