/*
 * Wraps a page of search items with a count fixed at construction and public start and end
 * indices. items stays null until setItems runs or the public field is set.
 */
package app.model;

import java.util.ArrayList;

public class SearchResult {

    public final int count;
    public int startIndex, endIndex;
    public SearchData getResult(){
        return null;
    }

    public ArrayList getItems() {
        return items;
    }

    public ArrayList items;

    public void setResult(SearchData result) {
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }



    public SearchResult(int count){
        this.count =count;
    }
}
