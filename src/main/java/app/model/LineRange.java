/*
 * A named range with public start and end values; no code here checks their order.
 */
package app.model;

public class LineRange {
    public String name;
    public int start;
    public int end;
}
