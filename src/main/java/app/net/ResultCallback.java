/*
 * Receives the object that finished an operation and its parsed result.
 */
package app.net;

public interface ResultCallback {

    void onComplete(Object source, Object result);
}
