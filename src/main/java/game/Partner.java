package game;

import app.GameState;
import app.account.SdkConfig;
import app.platform.Text;
import app.protocol.ResponseRouter;

/**
 * The partner (channel) the player signed in through, as the account server wants it: "bp" is the
 * channel tag of this build and "bpaccount" the account id the partner's SDK returned.
 */
public final class Partner {

    private Partner() {
    }

    /**
     * The channel tag; servers list the channels they accept in their "platform" field.
     */
    public static Text partnerId() {
        return ResponseRouter.channelTag();
    }

    /**
     * The SDK account of the current login, or an empty text before the SDK login has answered.
     */
    public static Text partnerAccount() {
        SdkConfig login = GameState.getInstance().sdkConfig;
        return login != null && login.appId != null ? login.appId : new Text();
    }
}
