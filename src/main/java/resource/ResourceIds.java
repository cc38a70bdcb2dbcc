/*
 * Holds three fixed int resource ids as compile-time constants.
 */
package resource;

public abstract class ResourceIds {
    public static final int resIdFirst = 2131099753;
    public static final int resIdSecond = 2131099758;
    public static final int resIdThird = 2131099763;
}
