package app.listener;

/**
 * Row actions of the complaint list: action 1 opens the complaint, 0 asks to delete it. position
 * is the row's adapter position.
 */
public interface ComplainActionListener {
    void onAction(int action, Object position);
}
