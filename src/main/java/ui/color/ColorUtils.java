package ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

/**
 * UI color helpers for fallback styling and translucent tints.
 */
public abstract class ColorUtils {

    public static int scaleAlpha(int color, int alpha) {
        return g0.a_2.f(color, Color.alpha(color) * alpha / 255);
    }

    public static int resolveThemeColor(Context context, int attrResId, int fallback) {
        TypedValue typedValue = l6.b_2.a(context, attrResId);
        return typedValue != null ? typedValue.data : fallback;
    }

    public static int resolveColorResource(Context context, int colorResId, String preference) {
        return l6.b_2.c(context, colorResId, preference);
    }

    public static int getViewColor(View view, int colorResId) {
        return l6.b_2.d(view, colorResId);
    }

    public static int getViewThemeColor(View view, int attrResId, int fallback) {
        return resolveThemeColor(view.getContext(), attrResId, fallback);
    }

    public static int overlayColor(int overlayColor, int baseColor) {
        return g0.a_2.c(baseColor, overlayColor);
    }

    public static int mixColors(int baseColor, int overlayColor, float amount) {
        return overlayColor(baseColor, g0.a_2.f(overlayColor, Math.round(Color.alpha(overlayColor) * amount)));
    }

    public static int mixViewColors(View view, int colorResId, int overlayColorResId, float amount) {
        return mixColors(getViewColor(view, colorResId), getViewColor(view, overlayColorResId), amount);
    }
}
