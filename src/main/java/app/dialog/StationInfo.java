/*
 * Holds title, subtitle and code strings that start empty; load leaves them unchanged.
 */
package app.dialog;

public class StationInfo {
    public String title = "";
    public String subtitle = "";
    public String code = "";

    public void load(String data) {}

}
