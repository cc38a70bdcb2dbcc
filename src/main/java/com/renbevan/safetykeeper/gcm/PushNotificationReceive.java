/*
 * Turns a received broadcast into a launch of LaunchScreenActivity. onReceive stores the intent
 * and context in fields and posts an empty message to a Handler on the current thread's looper.
 * handleMessage then copies the MSG bundle into a new launch intent and starts the activity.
 */
package com.renbevan.safetykeeper.gcm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renbevan.safetykeeper.LaunchScreenActivity;

@SuppressLint("NewApi")
public class PushNotificationReceive extends BroadcastReceiver implements Handler.Callback {

	public Handler handler;
	public Intent intent;
	public Context context;

	@Override
	public boolean handleMessage(Message message) {
		final Intent intent = new Intent(this.context, LaunchScreenActivity.class);
		// The context is not an Activity, so starting an activity from it needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Bundle bundle = new Bundle();
		// Expects the broadcast's extras to hold a Bundle under MSG; it is copied into a fresh
		// Bundle for the launch intent.
		bundle.putAll(this.intent.getExtras().getBundle("MSG"));
		intent.putExtra("MSG", bundle);
		this.context.startActivity(intent);

		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.intent = intent;
		this.context = context;

		this.handler = new Handler(this);
		this.handler.sendEmptyMessage(0);
	}
}
