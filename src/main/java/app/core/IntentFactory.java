/*
 * Builds Android Intents for common navigations: a Bluetooth enable request, reopening an existing
 * activity, viewing a URI outside the app, and opening a URL in the app's CustomWebView activity.
 * Callers share one instance through getInstance. Each method returns a fresh Intent that the
 * caller must still start.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renbevan.safetykeeper.component.CustomWebView;

public class IntentFactory {

    public static IntentFactory instance = new IntentFactory();
    public static IntentFactory getInstance() {
        // The field is created eagerly, so this branch runs only if some code has set the public
        // field to null.
        if(instance == null) instance = new IntentFactory();
        return instance;
    }

    public String packageName = "com.renbevan.safetykeeper";

    public Intent createBluetoothEnableIntent() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Intent createClearTaskIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public Intent createViewIntent(Context context, String action, String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data));
        return intent;
    }

    public Intent createViewUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    public Intent createWebViewIntent(Context context, String url) {
        Intent intent = new Intent(context, CustomWebView.class);
        intent.putExtra("url", url);
        // NEW_TASK lets the intent be started from a non-Activity context such as a service or the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
