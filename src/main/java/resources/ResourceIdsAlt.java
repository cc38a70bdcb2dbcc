package resources;

import com.renbevan.safetykeeper.R;

/**
 * Dimension resources.
 */
public abstract class ResourceIdsAlt {
    public static final int dimenValue = R.dimen.test_dimen;
}
