package app.sollaria;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Accessibility queries. The locale queries are in LocaleUtil.
 */
public abstract class LocaleHelper {

	/**
	 * True while a screen reader such as TalkBack is on, that is, while touch exploration is
	 * enabled.
	 */
	public static boolean isAccessibilityEnabled(Context context) {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
	}

	/**
	 * True when the system font scale is above normal.
	 */
	public static boolean isLargeFontEnabled(Context context) {
		return context.getResources().getConfiguration().fontScale > 1.0f;
	}

	/**
	 * Moves the screen reader's focus to view.
	 */
	public static void focusForAccessibility(View view) {
		view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
		view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
	}
}
