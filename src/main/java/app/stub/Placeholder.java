/*
 * Empty BaseState subclass that declares no fields or methods of its own.
 */
package app.stub;

import app.base.BaseState;

public final class Placeholder extends BaseState {
}
