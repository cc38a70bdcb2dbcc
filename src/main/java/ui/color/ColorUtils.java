/*
 * Color helpers that resolve theme attributes through Material's MaterialAttributes and blend
 * colors with androidx ColorUtils.
 */
package ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

/**
 * UI color helpers for fallback styling and translucent tints.
 */
public abstract class ColorUtils {

    /**
     * Scales the color's existing alpha by alpha/255 with integer math: alpha 200 scaled by 128
     * gives 200 × 128 / 255 = 100.
     */
    public static int scaleAlpha(int color, int alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    public static int resolveThemeColor(Context context, int attrResId, int fallback) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
        // Uses the fallback when the attribute does not resolve in this context's theme.
        return typedValue != null ? typedValue.data : fallback;
    }

    public static int resolveColorResource(Context context, int colorResId, String preference) {
        return MaterialAttributes.resolveOrThrow(context, colorResId, preference);
    }

    public static int getViewColor(View view, int colorResId) {
        return MaterialAttributes.resolveOrThrow(view, colorResId);
    }

    public static int getViewThemeColor(View view, int attrResId, int fallback) {
        return resolveThemeColor(view.getContext(), attrResId, fallback);
    }

    /**
     * compositeColors draws its first argument over its second, so the baseColor parameter ends up
     * on top of overlayColor.
     */
    public static int overlayColor(int overlayColor, int baseColor) {
        return androidx.core.graphics.ColorUtils.compositeColors(baseColor, overlayColor);
    }

    public static int mixColors(int baseColor, int overlayColor, float amount) {
        // The overlay's alpha is scaled by amount and the result is drawn over baseColor; with an
        // opaque overlay and amount 0.5, the alpha becomes round(127.5) = 128.
        return overlayColor(baseColor, androidx.core.graphics.ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * amount)));
    }

    public static int mixViewColors(View view, int colorResId, int overlayColorResId, float amount) {
        return mixColors(getViewColor(view, colorResId), getViewColor(view, overlayColorResId), amount);
    }
}
