/*
 * Carries only the friend id for one row of the friend statue list.
 */
package app.worship;

import app.base.BaseState;

public final class WorshipTarget extends BaseState {
    public int friendId;
}
