package app.sollaria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device helpers for one context: phone and SMS intents, the device phone number, the location
 * mode, the screen size and the push alert.
 */
public class ActivityHelper {

	public Context context;

	public ActivityHelper(Context context) {
		this.context = context;
	}

	/**
	 * True when the context is an activity that is finishing. Any other context reads as not
	 * finishing.
	 */
	public boolean isActivityFinish() {
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	/**
	 * Settings.Secure.LOCATION_MODE: 0 off, 1 sensors only, 2 battery saving, 3 high accuracy.
	 */
	public int getLocationMode() {
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
	}

	public boolean isUsimAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * The device number with a +82 country prefix turned into the domestic leading 0. Without the
	 * phone permission or a number on the SIM it is "".
	 */
	public String getPhoneNumber() {
		String phoneNumber = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telephonyManager.getLine1Number();
		} catch (SecurityException e) {
		}

		if (phoneNumber == null) {
			return "";
		}
		if (phoneNumber.startsWith("+82")) {
			phoneNumber = "0" + phoneNumber.substring(3);
		}
		return phoneNumber;
	}

	public Intent createCallIntent(String phoneNumber) {
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
	}

	public Intent createSmsIntent(String phoneNumber) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
	}

	public Intent createSmsIntent(String phoneNumber, String body) {
		Intent intent = createSmsIntent(phoneNumber);
		intent.putExtra("sms_body", body);
		return intent;
	}

	public void dial(Context context, String phoneNumber) {
		Intent intent = createCallIntent(phoneNumber);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public float getScreenWidth() {
		return DisplayUtil.getScreenSize(context, false)[0];
	}

	public float getScreenHeight() {
		return DisplayUtil.getScreenSize(context, false)[1];
	}

	/**
	 * ratio is a share of the whole screen height. The sliding panel only spans the screen below
	 * the status bar, so the ratio is scaled up to that height. The result never exceeds 1.
	 */
	public float toAnchorPoint(float ratio) {
		float screenHeight = getScreenHeight();
		int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		float statusBarHeight = statusBarId > 0 ? context.getResources().getDimensionPixelSize(statusBarId) : 0;
		return Math.min(1f, ratio * screenHeight / (screenHeight - statusBarHeight));
	}

	/**
	 * Plays the default notification sound and vibrates for half a second.
	 */
	public void notifyPushReceived() {
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}

		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(500);
		}
	}
}
