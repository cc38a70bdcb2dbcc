// Stand-in for com.google.firebase.messaging.FirebaseMessaging of the served firebase-messaging library,
// whose token comes from Google Play services and Google's servers, neither of which is here (under
// Robolectric the token task never completes). Only the calls that LaunchScreenActivity makes; the token
// is made on this machine, once per process. The rest of the served library (FirebaseMessagingService,
// RemoteMessage) stays as served.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token;
    private boolean autoInitEnabled;

    private FirebaseMessaging() {
        // like a registration token: "<installation id>:APA91b<random>"
        SecureRandom random = new SecureRandom();
        byte[] fid = new byte[16];
        byte[] body = new byte[100];
        random.nextBytes(fid);
        random.nextBytes(body);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        token = Base64.encodeToString(fid, flags) + ":APA91b" + Base64.encodeToString(body, flags);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    /** No topic server here: the subscription completes at once. */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
