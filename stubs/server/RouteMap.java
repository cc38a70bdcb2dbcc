// Stand-in for the app's backend (not reachable here): builds the route-map download (routeMap.zip, which
// LaunchScreenActivity unzips into app_subway/svgMap) from the stand-in's data set. Its subwaymap_ko.html is
// a plain page that draws the stations and talks to the app through the "JAppInfoInterface" bridge
// (MapWebInterface) the way SubwayWebView and SubwayFragment expect. Also draws the PNG images served here.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class RouteMap {

    public static final String ZIP_NAME = "routeMap.zip";
    /** Unzipped into app_subway/svgMap, so the entry sits at the root of the zip. */
    public static final String PAGE_NAME = "subwaymap_ko.html";

    static {
        // The images are drawn off screen; set before the first AWT class loads.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private RouteMap() {
    }

    public static byte[] zip(DataSet data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            zip.putNextEntry(new ZipEntry(PAGE_NAME));
            zip.write(page(data).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** What the page draws: stations with Korean names and map positions, lines with their stops. */
    static Map<String, Object> pageData(DataSet data) {
        List<Object> stations = new ArrayList<>();
        for (DataSet.Station st : data.stations.values()) {
            List<Object> lines = new ArrayList<>(), codes = new ArrayList<>();
            for (DataSet.Stop stop : st.stops) {
                lines.add(stop.line.code);
                codes.add(stop.code);
            }
            stations.add(Json.obj("node", st.node, "name", st.name(), "x", st.x(), "y", st.y(),
                    "lines", lines, "codes", codes));
        }
        List<Object> lines = new ArrayList<>();
        int width = 0, height = 0;
        for (DataSet.Line line : data.lines) {
            List<Object> stops = new ArrayList<>();
            for (DataSet.Stop stop : line.stops) {
                stops.add(Json.obj("node", stop.station.node, "code", stop.code, "express", stop.express));
                width = Math.max(width, stop.station.x());
                height = Math.max(height, stop.station.y());
            }
            lines.add(Json.obj("code", line.code, "name", line.names[0], "color", line.color, "stops", stops));
        }
        return Json.obj("area", DataSet.AREA, "version", data.routeMapVersion,
                "width", width + DataSet.ORIGIN_X, "height", height + DataSet.GRID, "stations", stations, "lines", lines);
    }

    static String page(DataSet data) {
        return "<!DOCTYPE html>\n"
                + "<!-- Route map of the stand-in backend's data set, version " + data.routeMapVersion + ". -->\n"
                + "<html lang=\"ko\"><head><meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>노선도</title>\n"
                + "<style>\n"
                + "html,body{margin:0;padding:0;background:#fff;font-family:sans-serif}\n"
                + "svg{display:block}\n"
                + ".line{fill:none;stroke-width:8;stroke-linecap:round;stroke-linejoin:round}\n"
                + ".stn circle{fill:#fff;stroke:#333;stroke-width:3;cursor:pointer}\n"
                + ".stn text{font-size:15px;fill:#222;text-anchor:middle;cursor:pointer}\n"
                + ".routing .line,.routing .stn{opacity:.25}\n"
                + ".route{fill:none;stroke-width:12;stroke-linecap:round;stroke-linejoin:round}\n"
                + ".hl{fill:none;stroke:#ff5a00;stroke-width:4}\n"
                + ".msg{font-size:18px;fill:#555}\n"
                + "</style></head><body>\n"
                + "<div id=\"map\"></div>\n"
                + "<script>\nvar DATA = " + Json.write(pageData(data)) + ";\n"
                + SCRIPT
                + "</script></body></html>\n";
    }

    // The app calls moveStation, searchStation, showHighlight, removeHighlight, routeResult and
    // closeRouteView (MapWebInterface.build...Script); the page answers through JAppInfoInterface:
    // openView (100) and moveStation (800) with {node, position{left, top}}, closeView (200),
    // routeTransferMarker (300) with {start, end, bound, transfer[{door, position}]}, isDone (400).
    private static final String SCRIPT = String.join("\n",
            "(function () {",
            "  var q = new URLSearchParams(location.search);",
            "  var area = q.get('area') || DATA.area, express = q.get('mode') === '1';",
            "  var NS = 'http://www.w3.org/2000/svg';",
            "  function app(name, arg) {",
            "    var bridge = window.JAppInfoInterface;",
            "    if (!bridge || !bridge[name]) return;",
            "    if (arg === undefined) bridge[name](); else bridge[name](arg);",
            "  }",
            "  function el(name, attrs, parent) {",
            "    var e = document.createElementNS(NS, name);",
            "    for (var k in attrs) e.setAttribute(k, attrs[k]);",
            "    if (parent) parent.appendChild(e);",
            "    return e;",
            "  }",
            "  var byNode = {}, byCode = {};",
            "  DATA.stations.forEach(function (s) { byNode[s.node] = s; });",
            "  DATA.lines.forEach(function (l) { l.stops.forEach(function (s) { byCode[s.code] = s.node; }); });",
            "  var svg = el('svg', {width: DATA.width, height: DATA.height, viewBox: '0 0 ' + DATA.width + ' ' + DATA.height});",
            "  document.getElementById('map').appendChild(svg);",
            "  var gLines = el('g', {}, svg), gRoute = el('g', {}, svg), gStations = el('g', {}, svg), gMark = el('g', {}, svg);",
            "  function info(node) {",
            "    var s = byNode[node];",
            "    return {node: s.node, name: s.name, type: s.lines.length > 1 ? 'T' : 'N', lines: s.lines, codes: s.codes,",
            "            position: {left: s.x, top: s.y}};",
            "  }",
            "  function centre(node) {",
            "    var s = byNode[node];",
            "    window.scrollTo(Math.max(0, s.x - window.innerWidth / 2), Math.max(0, s.y - window.innerHeight / 2));",
            "  }",
            "  function find(node) {",
            "    node = String(node).trim();",
            "    return byNode[node] ? node : null;",
            "  }",
            "  if (area !== DATA.area) {",
            "    var t = el('text', {x: 40, y: 60, 'class': 'msg'}, svg);",
            "    t.textContent = '이 지역의 노선도는 준비 중입니다.';",
            "    app('isDone');",
            "    return;",
            "  }",
            "  var shown = {};",
            "  DATA.lines.forEach(function (l) {",
            "    var hasExpress = l.stops.some(function (s) { return s.express; });",
            "    var stops = l.stops.filter(function (s) { return !express || !hasExpress || s.express; });",
            "    var pts = stops.map(function (s) { shown[s.node] = true; return byNode[s.node].x + ',' + byNode[s.node].y; });",
            "    el('polyline', {points: pts.join(' '), stroke: l.color, 'class': 'line'}, gLines);",
            "  });",
            "  DATA.stations.forEach(function (s) {",
            "    if (!shown[s.node]) return;",
            "    var g = el('g', {'class': 'stn', 'data-node': s.node}, gStations);",
            "    el('circle', {cx: s.x, cy: s.y, r: s.lines.length > 1 ? 12 : 8}, g);",
            "    var t = el('text', {x: s.x, y: s.y + 32}, g);",
            "    t.textContent = s.name;",
            "    g.addEventListener('click', function (ev) {",
            "      ev.stopPropagation();",
            "      window.showHighlight(s.node);",
            "      app('openView', JSON.stringify(info(s.node)));",
            "    });",
            "  });",
            "  svg.addEventListener('click', function () {",
            "    window.removeHighlight();",
            "    app('closeView');",
            "  });",
            "  window.showHighlight = function (node) {",
            "    node = find(node);",
            "    if (!node) return;",
            "    gMark.innerHTML = '';",
            "    el('circle', {cx: byNode[node].x, cy: byNode[node].y, r: 20, 'class': 'hl'}, gMark);",
            "  };",
            "  window.removeHighlight = function () { gMark.innerHTML = ''; };",
            "  window.moveStation = function (node) {",
            "    node = find(node);",
            "    if (!node) return;",
            "    centre(node);",
            "    app('moveStation', JSON.stringify(info(node)));",
            "  };",
            "  window.searchStation = function (node, type) {",
            "    node = find(node);",
            "    if (!node) { app('appDlg', '노선도에서 역을 찾을 수 없습니다.'); return; }",
            "    centre(node);",
            "    window.showHighlight(node);",
            "    app('openView', JSON.stringify(info(node)));",
            "  };",
            "  function lineOf(a, b) {",
            "    for (var i = 0; i < DATA.lines.length; i++) {",
            "      var nodes = DATA.lines[i].stops.map(function (s) { return s.node; });",
            "      var ia = nodes.indexOf(a), ib = nodes.indexOf(b);",
            "      if (ia >= 0 && ib >= 0) return {line: DATA.lines[i], nodes: nodes, from: ia, to: ib};",
            "    }",
            "    return null;",
            "  }",
            "  window.routeResult = function (route, result) {",
            "    if (typeof result === 'string') result = JSON.parse(result);",
            "    var vo = route === '02' ? (result.stRouteVO || result.sRouteVO) : (result.sRouteVO || result.stRouteVO);",
            "    if (!vo || !vo.sPath) return;",
            "    var items = vo.sPath.pathList || [];",
            "    var doors = {}, stops = [byCode[vo.startStationCode]];",
            "    items.forEach(function (it) {",
            "      var n = byCode[it.endStationCode];",
            "      if (n && n !== stops[stops.length - 1]) stops.push(n);",
            "      if (n && it.door) doors[n] = it.door;",
            "    });",
            "    stops = stops.filter(function (n) { return !!n; });",
            "    if (stops.length < 2) return;",
            "    window.closeRouteView();",
            "    svg.setAttribute('class', 'routing');",
            "    var transfer = [], lastLine = null, xs = [], ys = [];",
            "    for (var i = 0; i + 1 < stops.length; i++) {",
            "      var seg = lineOf(stops[i], stops[i + 1]);",
            "      if (!seg) continue;",
            "      var step = seg.to > seg.from ? 1 : -1, pts = [];",
            "      for (var k = seg.from; k !== seg.to + step; k += step) {",
            "        var s = byNode[seg.nodes[k]];",
            "        pts.push(s.x + ',' + s.y); xs.push(s.x); ys.push(s.y);",
            "      }",
            "      el('polyline', {points: pts.join(' '), stroke: seg.line.color, 'class': 'route'}, gRoute);",
            "      if (lastLine && lastLine !== seg.line.code) {",
            "        var t = byNode[stops[i]];",
            "        transfer.push({node: t.node, door: doors[t.node] || '', position: {left: t.x, top: t.y}});",
            "      }",
            "      lastLine = seg.line.code;",
            "    }",
            "    var a = byNode[stops[0]], b = byNode[stops[stops.length - 1]];",
            "    app('routeTransferMarker', JSON.stringify({",
            "      start: {node: a.node, position: {left: a.x, top: a.y}},",
            "      end: {node: b.node, position: {left: b.x, top: b.y}},",
            "      bound: {top: Math.min.apply(null, ys) - 40, left: Math.min.apply(null, xs) - 40,",
            "              bottom: Math.max.apply(null, ys) + 40, right: Math.max.apply(null, xs) + 40},",
            "      transfer: transfer}));",
            "  };",
            "  window.closeRouteView = function () {",
            "    gRoute.innerHTML = '';",
            "    svg.removeAttribute('class');",
            "  };",
            "  app('isDone');",
            "})();",
            "");

    /** The data set's lines and stations as a PNG (notice and banner image). */
    public static byte[] linesPng(DataSet data) throws IOException {
        int size = 600;
        float scale = size / (float) (DataSet.ORIGIN_X * 2 + 9 * DataSet.GRID);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        int top = DataSet.ORIGIN_Y - 3 * DataSet.GRID - DataSet.ORIGIN_X;
        g.setStroke(new BasicStroke(6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (DataSet.Line line : data.lines) {
            g.setColor(Color.decode(line.color));
            for (DataSet.Stop stop : line.stops) {
                DataSet.Stop next = stop.next();
                if (next == null) continue;
                g.drawLine(Math.round(stop.station.x() * scale), Math.round((stop.station.y() - top) * scale),
                        Math.round(next.station.x() * scale), Math.round((next.station.y() - top) * scale));
            }
        }
        g.setStroke(new BasicStroke(2f));
        for (DataSet.Station st : data.stations.values()) {
            int r = st.isTransfer() ? 8 : 5;
            int x = Math.round(st.x() * scale), y = Math.round((st.y() - top) * scale);
            g.setColor(Color.WHITE);
            g.fillOval(x - r, y - r, 2 * r, 2 * r);
            g.setColor(Color.DARK_GRAY);
            g.drawOval(x - r, y - r, 2 * r, 2 * r);
        }
        g.dispose();
        return png(image);
    }

    /** A round badge in a line's colour (call-centre icon of CALL_CENTER_MST). */
    public static byte[] badge(String color) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(color));
        g.fillOval(2, 2, 44, 44);
        g.setColor(Color.WHITE);
        g.fillOval(14, 14, 20, 20);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
