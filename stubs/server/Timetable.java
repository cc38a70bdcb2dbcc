// Stand-in for the app's backend (not reachable here): the timetable clock of the stand-in's data set.
// Each line's trains shuttle end to end all day; where a train is at a moment, and when trains leave a
// station, both follow from the same rule, so live positions and timetables agree.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Rule: service starts at FIRST with every train already placed along its cycle, one headway
 * apart. A cycle is a "down" run (stop index rising), a turnaround, an "up" run and a turnaround.
 * A run leaves its first stop at offset 0, reaches stop j at j*B - DWELL and leaves it at j*B,
 * where B is the line's seconds between stations. No run starts after LAST_DEPARTURE. Weekdays
 * (day type 1) run all the line's trains, Saturdays (2) and Sundays (3) one train fewer.
 */
public final class Timetable {

    public static final int FIRST = 5 * 3600 + 30 * 60;
    public static final int LAST_DEPARTURE = 23 * 3600 + 30 * 60;
    public static final int TURNAROUND = 180;
    public static final int DWELL = 30;

    private final DataSet data;

    Timetable(DataSet data) {
        this.data = data;
    }

    /** 1 weekday, 2 Saturday, 3 Sunday (the app's weekTag / schType). */
    public static int dayType(LocalDate day) {
        DayOfWeek d = day.getDayOfWeek();
        return d == DayOfWeek.SUNDAY ? 3 : d == DayOfWeek.SATURDAY ? 2 : 1;
    }

    public static String hhmm(int secondOfDay) {
        return String.format("%02d:%02d", secondOfDay / 3600 % 24, secondOfDay / 60 % 60);
    }

    public static String hhmmss(int secondOfDay) {
        return String.format("%02d:%02d:%02d", secondOfDay / 3600 % 24, secondOfDay / 60 % 60, secondOfDay % 60);
    }

    public int trains(DataSet.Line line, int dayType) {
        return dayType == 1 ? line.weekdayTrains : line.weekdayTrains - 1;
    }

    public int run(DataSet.Line line) {
        return (line.stops.size() - 1) * line.secondsBetween;
    }

    public int cycle(DataSet.Line line) {
        return 2 * (run(line) + TURNAROUND);
    }

    public int headway(DataSet.Line line, int dayType) {
        return cycle(line) / trains(line, dayType);
    }

    public int headwayMinutes(DataSet.Line line, int dayType) {
        return Math.round(headway(line, dayType) / 60f);
    }

    /**
     * Train number: line digit, then the run's rank by start time within its direction (runs start
     * at FIRST + m * headway, m = cycleIndex * trains - set), doubled; even numbers run up, as the app
     * reads them. A line with a letter code (GG) numbers as the rail portal does: its first letter and
     * four digits.
     */
    public String trainNo(DataSet.Line line, int trains, int cycleIndex, int set, boolean up) {
        int rank = 2 * (cycleIndex * trains - set + trains - 1) + (up ? 0 : 1);
        return line.code.matches("\\d+") ? line.code + String.format("%03d", rank) : line.code.charAt(0) + String.format("%04d", rank);
    }

    /** A train in service at a moment. */
    public static final class Position {
        public DataSet.Line line;
        public int set;
        public String trainNo;
        public boolean up;
        /** The stop the train stands at, or the stop it left last. */
        public DataSet.Stop stop;
        /** The stop it stands at or runs to next (== stop while standing, except at a terminal about to leave). */
        public DataSet.Stop next;
        public boolean atStation;
        /** Seconds until it reaches next (0 while standing) or, while standing, until it leaves. */
        public int seconds;
        public DataSet.Stop origin, destination;

        public String formation() {
            return line.formation(set);
        }
    }

    /** All trains of the line in service at the moment, ordered down before up, then by stop. */
    public List<Position> trainsAt(DataSet.Line line, ZonedDateTime moment) {
        ZonedDateTime local = moment.withZoneSameInstant(DataSet.ZONE);
        int t = local.toLocalTime().toSecondOfDay();
        List<Position> list = new ArrayList<>();
        if (t < FIRST) return list;
        int n = line.stops.size(), b = line.secondsBetween, r = run(line), c = cycle(line);
        int trains = trains(line, dayType(local.toLocalDate()));
        int h = c / trains;
        for (int s = 0; s < trains; s++) {
            int e = t - FIRST + s * h;
            int cycleIndex = e / c, p = e % c;
            boolean up = p >= r + TURNAROUND;
            int offset = up ? p - (r + TURNAROUND) : p;
            int start = t - offset;
            if (start > LAST_DEPARTURE) continue;
            Position pos = new Position();
            pos.line = line;
            pos.set = s;
            if (offset >= r) {
                // Waiting at the far terminal as the next run, which must start before the last departure.
                if (start + r + TURNAROUND > LAST_DEPARTURE) continue;
                boolean nextUp = !up;
                pos.up = nextUp;
                pos.trainNo = trainNo(line, trains, up ? cycleIndex + 1 : cycleIndex, s, nextUp);
                pos.stop = pos.next = nextUp ? line.last() : line.first();
                pos.atStation = true;
                pos.seconds = r + TURNAROUND - offset;
            } else {
                pos.up = up;
                pos.trainNo = trainNo(line, trains, cycleIndex, s, up);
                int k = offset / b, rest = offset - k * b;
                pos.stop = at(line, up, k);
                pos.next = at(line, up, k + 1);
                if (rest >= b - DWELL) {
                    pos.stop = pos.next;
                    pos.atStation = true;
                    pos.seconds = b - rest;
                } else {
                    pos.atStation = false;
                    pos.seconds = b - DWELL - rest;
                }
            }
            pos.origin = pos.up ? line.last() : line.first();
            pos.destination = pos.up ? line.first() : line.last();
            list.add(pos);
        }
        list.sort(Comparator.comparing((Position x) -> x.up).thenComparing(x -> x.up ? n - x.stop.index : x.stop.index));
        return list;
    }

    /** One call of a train at a stop. */
    public static final class Departure {
        public String trainNo;
        public boolean up;
        /** Seconds of the day; arrive is -1 at the origin, depart is -1 at the destination. */
        public int arrive, depart;
        public DataSet.Stop origin, destination;

        public int time() {
            return depart >= 0 ? depart : arrive;
        }
    }

    /** Every call at the stop in one direction on the day, in time order (what a timetable shows). */
    public List<Departure> departures(DataSet.Stop stop, boolean up, LocalDate day) {
        DataSet.Line line = stop.line;
        int n = line.stops.size(), b = line.secondsBetween, r = run(line), c = cycle(line);
        int trains = trains(line, dayType(day));
        int h = c / trains;
        int j = up ? n - 1 - stop.index : stop.index;
        List<Departure> list = new ArrayList<>();
        for (int s = 0; s < trains; s++) {
            for (int cycleIndex = 0; ; cycleIndex++) {
                int start = FIRST - s * h + cycleIndex * c + (up ? r + TURNAROUND : 0);
                if (start > LAST_DEPARTURE) break;
                Departure d = new Departure();
                d.trainNo = trainNo(line, trains, cycleIndex, s, up);
                d.up = up;
                d.arrive = j == 0 ? -1 : start + j * b - DWELL;
                d.depart = j == n - 1 ? -1 : start + j * b;
                if (d.time() < FIRST) continue;
                d.origin = up ? line.last() : line.first();
                d.destination = up ? line.first() : line.last();
                list.add(d);
            }
        }
        list.sort(Comparator.comparingInt(Departure::time));
        return list;
    }

    private static DataSet.Stop at(DataSet.Line line, boolean up, int k) {
        int n = line.stops.size();
        return line.stops.get(up ? n - 1 - k : k);
    }

    public ZonedDateTime now() {
        return ZonedDateTime.now(data.clock);
    }
}
