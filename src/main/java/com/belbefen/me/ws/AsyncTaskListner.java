package com.belbefen.me.ws;

/**
 * Callback of AsynchHttpRequest1. The Context or Fragment handed to a request must implement it.
 */
public interface AsyncTaskListner {

    /**
     * Called on the UI thread with the raw response body, or null on any failure (offline,
     * network error, exception while sending).
     */
    void onTaskCompleted(String result, Constant.REQUESTS request);

    /**
     * An interface, so every listener implements all three methods, even if it uses only
     * onTaskCompleted.
     */
    void onProgressUpdate(String s, int i);

    void onProgressComplete(String s1, String s2, Constant.REQUESTS request);
}
