// Stand-in for the payment SDK's client API (network.client), which is not served: refresh() is
// the SDK's "reload the product list" call that app.action.VillageScene makes after asking the
// game server for the recharge list (payCMGElist 6416). It counts the calls and writes each to the
// log; the products themselves come from the game server's reply.
package network.client;

import android.util.Log;

public final class PayApi {

    private static int refreshCount;

    private PayApi() {
    }

    /** Asks the payment SDK to reload its product list. */
    public static synchronized void refresh() {
        refreshCount++;
        Log.i("PayApi", "refresh #" + refreshCount);
    }
}
