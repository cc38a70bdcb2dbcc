/*
 * Two fixed arrays of three attribute ids each, plus two index constants, 0 and 1.
 */
package resource;

public abstract class StyleableAttrs {
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int[] firstAttrs = new int[]{2130968747, 2130969041, 2130969042};
    public static final int[] secondAttrs = new int[]{2130968700, 2130968788, 2130969399};
}
