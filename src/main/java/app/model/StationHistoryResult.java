/*
 * Bundles station-history output: a final count, public start and end indices, one history record,
 * a history list and an items list. All three slots are public and start null. Each is filled only
 * by its setter or by direct assignment, and each getter returns the stored reference.
 */
package app.model;

import java.util.ArrayList;

public class StationHistoryResult {

    public final int count;
    public int startIndex, endIndex;
    public StationHistoryVo getHistoryVo() {
        return historyVo;
    }

    public StationHistoryVo historyVo;



    public ArrayList getHistoryList() {
        return historyList ;
    }

    public ArrayList historyList ;
    public ArrayList items;





    public ArrayList getItems() {
        return items;
    }


    public void setHistoryVo(StationHistoryVo historyResult) {
        this.historyVo = historyResult;
    }

    public void setHistoryList(ArrayList historyList) {
        this.historyList = historyList;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public StationHistoryResult(int count){
        this.count =count;
    }
}
