/*
 * Shows a push message, passed as a JSON string in the MSG extra, as a simple dialog and finishes
 * when the dialog reports any result. pushTime is saved in the instance state and read back on
 * recreation, so notifyPushReceived runs at most once in a 2000 ms window when the activity is
 * rebuilt, for example after a configuration change.
 */
package com.renbevan.safetykeeper.gcm;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import app.base.BaseActivity;

import com.renbevan.safetykeeper.R;

import app.dialog.CustomDialog;
import app.dialog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.sollaria.ActivityHelper;
import app.sollaria.TrainNameFormatter;

public class PushPopupActivity extends BaseActivity implements Handler.Callback {

    public final String tag = getClass().getSimpleName();
	public JSONObject messageJson = null;
	/**
	 * Time of the last notifyPushReceived call in epoch milliseconds. It is 0 on a fresh start, so
	 * the first initLayout always notifies.
	 */
	public long pushTime = 0;

	public PushPopupActivity() {
		super(R.layout.popup_push_activity);
	}

	@Override
	public boolean handleMessage(Message message) {
		// Returning false tells the Handler this callback did not handle the message.
		return false;
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		
		try{

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

			Logger.info(tag,"@@ PUSH MSG PUSH POPUP: "+getIntent().getStringExtra("MSG"));
			
			if(savedInstanceState != null){
				pushTime = savedInstanceState.getLong("PUSH_TIME");
			}
			
			// Example: pushTime saved at 10000 and recreated at 11500 gives 1500, which is not
			// above 2000, so no second notification; recreated at 12500 gives 2500, so it notifies
			// and resets pushTime.
			if(System.currentTimeMillis() - pushTime > 2000){
				
				new ActivityHelper(this.getApplicationContext()).notifyPushReceived();
				pushTime = System.currentTimeMillis();				
			}
						
			final CustomDialog cd = new CustomDialog(this);

			messageJson = new JSONObject(getIntent().getStringExtra("MSG"));
			// With no CATEGORY no dialog is shown, and nothing in this method finishes the
			// activity.
			if(!messageJson.isNull("CATEGORY")){

				// USER_SNS messages show SNS_CONTENT as is; every other category shows CONTENT
				// passed through TrainNameFormatter. TITLE is required, or the catch closes the
				// activity.
				cd.showSimpleDialog(messageJson.getString("TITLE")
                                , messageJson.getString("CATEGORY").equals("USER_SNS") ? messageJson.getString("SNS_CONTENT") : TrainNameFormatter.format(messageJson.getString("CONTENT"))
                                , !messageJson.isNull("IS_APP_START") ? messageJson.getString("IS_APP_START") : "N"
                                );

				cd.setListener(new CustomDialog.DialogCallback() {
					@Override
					public void onResult(DialogInterface dialog, int mode, int listSize, Object objectData) {
						finish();
					}
				});
			}
		} catch (JSONException e) {
			Logger.error(tag, " JSONException Error!! " + e);
			finish();
		}
	}

	@Override
	public void onAppResume() {
	}

	@Override
	public void onAppDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets later getIntent calls see the newest intent; initLayout is not run again here.
		setIntent(intent);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		Logger.info(tag, "@@ onRestroreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState){
		Logger.info(tag, "@@ onSaveInstanceState()");
		// Stored before the super call so the timestamp is in the bundle that comes back to
		// initLayout on recreation.
		outState.putLong("PUSH_TIME", pushTime);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Android 8.0 (API 26): leave the orientation unspecified
		if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.O ) {
	    	// On API 26 any requested orientation is replaced with unspecified; on other versions
	    	// the request passes through unchanged.
	    	super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    } 
	    else {
	    	super.setRequestedOrientation(requestedOrientation);
	    }
	}
}
