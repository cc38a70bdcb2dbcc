package app.listener;

/**
 * Receiver of the events that fragments and helper views send to their host screen. action is the
 * event code; result and data depend on the code (see the host's onMainAction).
 */
public interface AppBackKeyListener {
    void onMainAction(int action, Object result, Object data);
}
