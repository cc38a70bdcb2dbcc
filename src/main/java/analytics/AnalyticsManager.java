/*
 * Wraps one MeasurementApi in a process-wide Analytics singleton and passes events, user
 * properties and listener registrations on to it only after EventValidator checks pass. initialize
 * builds the instance once under a class lock. Later calls return that same instance and use their
 * arguments only for the null checks. Listeners are kept per origin in a concurrent map, so an
 * origin holds at most one.
 */
package analytics;

import connector.ClxListener;
import connector.EventValidator;
import connector.FiamListener;

import android.content.Context;
import android.os.Bundle;

import app.event.ListenerRegistry;

import com.google.android.gms.internal.measurement.v2_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import measurement.MeasurementApi;

import checks.Preconditions;

import config.CollectionOptions;
import config.EventsBridge;

public class AnalyticsManager implements Analytics {
    /**
     * Volatile so that the unlocked first read in initialize sees a fully built instance published
     * by another thread.
     */
    public static volatile Analytics instance;
    public final MeasurementApi delegate;
    public final Map listeners;

    public static Analytics initialize(CollectionOptions collectionOptions, Context context, ListenerRegistry listenerRegistry) {
        Preconditions.checkNotNull(collectionOptions);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listenerRegistry);
        // The application context must be non-null as well, not only the context passed in.
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                // Second check inside the lock: two threads that both saw null before locking
                // still create only one instance.
                if (instance == null) {
                    // Capacity 1 fits the single flag put below; when collection is not enabled
                    // the bundle stays empty.
                    Bundle bundle = new Bundle(1);
                    if (collectionOptions.isEnabled()) {
                        listenerRegistry.subscribe(EventsBridge.class, Runnable::run, change -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", collectionOptions.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsManager(v2_2.s(context, null, null, null, bundle).p());
                }
            }
        }
        return instance;
    }

    @Override
    public Registration registerListener(String str, Listener listener) {

        Preconditions.checkNotNull(listener);
        if (EventValidator.isValidOrigin(str)) {
            // An origin already mapped to a non-null listener is not replaced; the call returns
            // null and the first registration stays.
            if (hasListener(str)) {
                return null;
            }
            MeasurementApi measurementApi = this.delegate;
            // Only the origins "fiam" and "clx" get a wrapper; any other origin that passes
            // validation still yields null, and nothing is stored.
            Object fiamListener = "fiam".equals(str) ? new FiamListener(measurementApi, listener) : "clx".equals(str) ? new ClxListener(measurementApi, listener) : null;
            if (fiamListener == null) {
                return null;
            }
            // Stored before the Registration is returned, so hasListener reports the origin at
            // once.
            listeners.put(str, fiamListener);
            return new Registration() {
            };
        }
        return null;
    }

    @Override
    public void setUserProperty(String str, String str2, Object obj) {
        if (EventValidator.isValidOrigin(str)) {
            // An invalid origin or property name drops the call silently, with no error for the
            // caller.
            if (!EventValidator.isValidUserProperty(str, str2)) {
                return;
            }
            MeasurementApi measurementApi = this.delegate;
            measurementApi.setUserProperty(str, str2, obj);
        }
    }

    @Override
    public void logEvent(String str, String str2, Bundle bundle) {
        // A null bundle becomes an empty one, so the validators and sanitizer below always receive
        // a bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!EventValidator.isValidOrigin(str)) {
            return;
        }
        if (!EventValidator.isValidEventName(str2, bundle)) {
            return;
        }
        if (!EventValidator.isValidEventParams(str, str2, bundle)) {
            return;
        }
        // Runs only after all three checks pass, and edits the bundle in place before it reaches
        // the delegate.
        EventValidator.sanitizeEventParams(str, str2, bundle);
        this.delegate.logEvent(str, str2, bundle);
    }

    public AnalyticsManager(MeasurementApi measurementApi) {
        Preconditions.checkNotNull(measurementApi);
        this.delegate = measurementApi;
        this.listeners = new ConcurrentHashMap();
    }

    public final boolean hasListener(String str) {
        // isEmpty runs first, so a null origin throws NullPointerException, while an empty origin
        // gives false without a map lookup.
        return !str.isEmpty() && listeners.containsKey(str) && listeners.get(str) != null;
    }
}
