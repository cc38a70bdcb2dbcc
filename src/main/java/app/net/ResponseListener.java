package app.net;

/**
 * Receives NetManager's answer to one socket request, on NetManager's worker thread: the parsed
 * reply, or a failed HttpResponse carrying the ServiceException's code and message.
 */
public interface ResponseListener {
    void onResponse(String netId, HttpResponse response);
}
