/*
 * Holds a list of route options: a count fixed at construction, public start and end indices, a
 * names array and an items list. Both start null, and the names array is stored and returned by
 * reference.
 */
package app.model;

import java.util.ArrayList;

public class RouteOptionList {
    public final int count;

    public String[] names;

    public int startIndex, endIndex;

    public RouteOptionList(int count){
        this.count = count;
    }

    public String[] getNames(){
        return names;
    }


    public ArrayList items;
    public ArrayList getItems() {
        return items;
    }

    public void setNames(String[] names) {
        this.names = names;
    }


    public void setItems(ArrayList items) {
        this.items = items;
    }
}
