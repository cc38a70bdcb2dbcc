package resources;

import com.renbevan.safetykeeper.R;

/**
 * Layout resources.
 */
public abstract class ResourceIds {
    public static final int layoutPrimary = R.layout.activity_main;
    public static final int layoutSecondary = R.layout.activity_notcies_container;
}
