package app.net;

import app.config.ConfigNode;

public interface ResultCallback {

    /**
     * PostWorker passes itself as source and the parsed ConfigNode as result.
     */
    void onComplete(Object source, Object result);
}
