/*
 * Callback that receives the Request whose operation did not succeed.
 */
package app.net;

public interface FailureCallback {

    void onFailure(Request request);
}
