/*
 * Checks how Request.toString builds a server query: the parameters come in the order m, a, s, p;
 * v is the Md5 hex of mode, action and sign joined with the session seed; auth carries the session
 * token; and p decrypts back to the JSON payload. A login request built without a payload leaves
 * out both auth and p, and Md5 is checked against known digests.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.platform.Md5;
import app.platform.Text;
import app.session2.Session;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Every server call is a Request: signed with Md5 over mode, action, sign and the seed, its payload encrypted. */
public class RequestTest {

    /**
     * The mode "manorcp" and sign "1081" are fixed, so only the action varies; a null json leaves
     * response null, as the login test needs.
     */
    private static Request request(String action, String json) {
        Request request = new Request();
        request.setParams(new Text("manorcp"), new Text(action), new Text("1081"));
        request.response = json == null ? null : new ConfigNode(json);
        return request;
    }

    /**
     * Returns the text after the first "name=" among the &-separated parts, or null when none
     * matches.
     */
    private static String field(String query, String name) {
        for (String part : query.split("&")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }

    @Test
    public void queryIsSignedAndItsPayloadDecryptsToTheParameters() {
        // The token is set before the query is built, because toString reads it into the auth
        // field.
        Session.token = "tok";
        String query = request("produce", "{\"id\":7}").toString();

        assertTrue(query.startsWith("m=manorcp&a=produce&s=1081&p="));
        assertEquals(Md5.md5Hex("manorcpproduce1081" + Session.getSeed()), field(query, "v"));
        assertEquals("tok", field(query, "auth"));
        String p = new String(Encryptor.decrypt(new Text(field(query, "p"))), StandardCharsets.UTF_8);
        assertEquals(7, new ConfigNode(p).getInt(new Text("id")));
    }

    @Test
    public void loginGoesWithoutTheTokenAndWithoutParameters() {
        String query = request("login", null).toString();
        assertFalse(query.contains("&auth="));
        assertFalse(query.contains("&p="));
    }

    @Test
    public void md5MatchesTheStandardDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5Hex("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.md5Hex(""));
    }
}
