/*
 * Declares a single callback, deliver, which hands an implementer a zzec client, a listener key, a
 * flag and a TaskCompletionSource.
 */
package location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.location.zzec;
import com.google.android.gms.tasks.TaskCompletionSource;

public interface ClientCallback {
    void deliver(zzec client, ListenerHolder.ListenerKey holder, boolean requested, TaskCompletionSource finisher);
}
