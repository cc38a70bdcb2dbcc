/*
 * Holds one page of handicap-route search output: a count fixed at construction, public start and
 * end indices, and four slots (the find-data record, items, station list and route list). Each
 * slot stays null until its setter runs or the public field is assigned. The getters return the
 * stored references, not copies.
 */
package app.model;

import com.renbevan.safetykeeper.data.HandicapFindDataVO;

import java.util.ArrayList;

public class HandicapRouteResult {
    public int startIndex, endIndex;

    /**
     * Final, so it keeps the constructor's value for the life of the object, while the indices and
     * lists can change.
     */
    public final int count;


    public ArrayList items;
    public HandicapFindDataVO getHandicapData(){
        return handicapData;
    }
    public HandicapRouteResult(int count){
        this.count =count;
    }

    public ArrayList getItems() {
        return items;
    }



    public ArrayList getStationList() {
        return stationList;
    }

    public ArrayList getRouteList() {
        return routeList;
    }


    public HandicapFindDataVO handicapData;
    public ArrayList stationList;
    public ArrayList routeList;

    public void setHandicapData(HandicapFindDataVO handicapData) {
        this.handicapData = handicapData;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setStationList(ArrayList stationList) {
        this.stationList = stationList;
    }

    public void setRouteList(ArrayList routeList) {
        this.routeList = routeList;
    }
}
