/*
 * Holds the account's SdkConfig as game state in a single field.
 */
package app;

import app.base.BaseState;
import app.account.SdkConfig;

public final class AccountData extends BaseState {
    public SdkConfig data;
}
