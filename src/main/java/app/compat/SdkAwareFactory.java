package app.compat;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class SdkAwareFactory extends JDK7PlatformImplementations {
    /**
     * An unknown SDK level (null) counts as supporting every level. For example, with sdkInt 33,
     * supportsApi(34) is false.
     */
    public final boolean supportsApi(int level) {
        Integer current = SdkInfo.sdkInt;
        return current == null || current >= level;
    }

    @Override
    public Random defaultPlatformRandom() {
        // Below level 34 this falls back to the JDK7PlatformImplementations random.
        if (!supportsApi(34)) {
            return super.defaultPlatformRandom();
        }
        return new PlatformThreadLocalRandom();
    }

    // SDK level read by reflection; null when it cannot be read or is not positive
    public static final class SdkInfo {
        public static final SdkInfo INSTANCE = new SdkInfo();
        public static final Integer sdkInt;

        static {
            Integer level;
            try {
                // Any Throwable here, including linkage errors, leaves the level null.
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                level = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable unused) {
                level = null;
            }
            sdkInt = (level != null && level > 0) ? level : null;
        }
    }
}
