package app.compat;

import app.base.BaseFactory;
import app.cipher.CipherProvider;
import app.cipher.modern.ModernCipherProvider;

public class SdkAwareFactory extends BaseFactory {
    /**
     * An unknown SDK level (null) counts as supporting every level. For example, with sdkInt 33,
     * supportsApi(34) is false.
     */
    public final boolean supportsApi(int i) {
        Integer num = SdkInfo.sdkInt;
        return num == null || num >= i;
    }

    @Override
    public CipherProvider createProvider() {
        // Below level 34 this falls back to the BaseFactory provider.
        if (!supportsApi(34)) {
            return super.createProvider();
        }
        return new ModernCipherProvider();
    }

    // SDK level read by reflection; null when it cannot be read or is not positive
    public static final class SdkInfo {
        public static final SdkInfo INSTANCE = new SdkInfo();
        public static final Integer sdkInt;

        static {
            Integer num = null;
            Integer valueOf;
            try {
                // Any Throwable here, including linkage errors, leaves the level null.
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                valueOf = obj instanceof Integer ? (Integer) obj : null;
            } catch (Throwable unused) {
                valueOf = null;
            }
            sdkInt = (valueOf != null && valueOf.intValue() > 0) ? valueOf : num;
        }
    }
}
