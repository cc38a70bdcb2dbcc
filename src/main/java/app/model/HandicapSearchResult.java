/*
 * Holds handicap search output in the same shape as the route result but without an items list: a
 * final count from the constructor, public start and end indices, and station list, route list and
 * find-data slots that start null. stationList has a setter but no getter, so callers read the
 * public field.
 */
package app.model;

import com.renbevan.safetykeeper.data.HandicapFindDataVO;

import java.util.ArrayList;

public class HandicapSearchResult {


    public final int count;
    public int startIndex, endIndex;

    public ArrayList stationList;
    public ArrayList routeList;

    public HandicapFindDataVO getHandicapData(){
        return handicapData;
    }

    public ArrayList getRouteList() {
        return routeList;
    }

    public HandicapFindDataVO handicapData;

    public void setHandicapData(HandicapFindDataVO handicapData) {
        this.handicapData = handicapData;
    }

    public void setRouteList(ArrayList routeList) {
        this.routeList = routeList;
    }

    public void setStationList(ArrayList stationList) {
        this.stationList = stationList;
    }

    public HandicapSearchResult(int count){
        this.count =count;
    }
}
