/*
 * Holds one API call's mode, action, sign and parameter node and turns them into a form-encoded
 * query. toString builds that query once and caches it in query.
 */
package app.net;

import app.config.ConfigNode;

import app.base.BaseState;
import app.base.GameContext;
import app.crypto.Encryptor;
import app.platform.Md5;
import app.platform.Text;
import app.session2.Session;

public class Request extends GameContext {
    public boolean encrypted = true;
    public String query;
    public String checksum;
    public ConfigNode response;
    public boolean retrying = false;
    /**
     * Seconds since the epoch, set by RetryWorker when it starts sending and reset to 0 once a
     * connection is obtained.
     */
    public int timestamp;
    public String mode;
    public String action;
    public String sign;
    public Text host;
    public BaseState listener;
    public RetryWorker worker;
    public int version;
    public RequestTag tag;
    /**
     * False asks the server to close the connection after the reply.
     */
    public boolean keepAlive = true;

    /**
     * Returns the MD5 hex digest of the text's value.
     */
    public static Text unwrap(Text text) {
        return new Text(Md5.md5Hex(text.value));
    }

    public final void setBody(Text body) {
        this.query = body.value;
    }

    public final void setParams(Text mode, Text action, Text sign) {
        this.mode = mode.value;
        this.action = action.value;
        this.sign = sign.value;
    }

    public final Text getAction() {
        return new Text(this.action);
    }

    public final Text getMode() {
        return new Text(this.mode);
    }

    /**
     * Needs response to be set; it is serialized and, while encrypted is true, passed through
     * Encryptor.
     */
    public final Text getPayload() {
        Text params = new Text(this.response.toString());
        System.out.println("p=" + params.value);
        return this.encrypted ? Encryptor.encrypt(params.toByteBuffer()) : params;
    }

    @Override
    public String toString() {
        if (this.query == null) {
            // The checksum is the MD5 hex of mode, action, sign and the session seed, concatenated
            // with no separators.
            this.checksum = Md5.md5Hex(this.mode + this.action + this.sign + Session.getSeed());
            Text params = null;
            if (this.response != null) {
                params = new Text(this.response.toString());
                System.out.println("p=" + params.value);
                params = this.encrypted ? Encryptor.encrypt(params.toByteBuffer()) : params;
            }
            // For mode "u", action "login", sign "1" and no parameters this gives
            // "m=u&a=login&s=1&v=" followed by the checksum.
            this.query = "m=" + this.mode + "&a=" + this.action + "&s=" + this.sign + (this.response != null ? "&p=" + params.value : "") + "&v=" + this.checksum;
            // Only login and register are sent without the session token.
            if (!this.action.equals("login") && !this.action.equals("register")) {
                this.query += "&auth=" + Session.token;
            }
        }

        return this.query;
    }
}
