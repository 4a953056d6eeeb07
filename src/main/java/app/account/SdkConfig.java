/*
 * Carries three Text settings for the account SDK. The constructor overwrites two of the field
 * initialisers, and the login callback later replaces appId with the SDK user id.
 */
package app.account;

import app.base.GameContext;
import app.platform.Text;

public final class SdkConfig extends GameContext {
    public Text appId = new Text("1234231");

    public Text userName = new Text("PPUserNickname");

    public Text appKey = new Text("sdsfdffsd");

    public SdkConfig() {
        this.appId = new Text("000000000");
        this.userName = new Text("HanMeimei");
        this.appKey = new Text("sdsfdffsd");
    }
}
