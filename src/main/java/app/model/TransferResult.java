/*
 * Carries transfer search output: a count fixed at construction, public start and end indices, a
 * transfer list, an items list and one WheelChargeData record. All three slots are public and
 * start null, and each getter returns the stored reference.
 */
package app.model;

import java.util.ArrayList;

public class TransferResult {

    public final int count;
    public int startIndex, endIndex;
    public ArrayList getTransferList() {
        return transferList;
    }

    public ArrayList transferList;
    public ArrayList items;


    public ArrayList getItems() {
        return items;
    }



    public WheelChargeData transferVo;
    public WheelChargeData getTransferVo() {
        return transferVo;
    }

    public void setTransferList(ArrayList transferList) {
        this.transferList = transferList;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setTransferVo(WheelChargeData transferVo) {
        this.transferVo = transferVo;
    }

    public TransferResult(int count){
        this.count =count;
    }


}
