/*
 * Wraps one list of integer flags that starts empty with each instance.
 */
package app.feature;

import app.base.BaseState;
import app.platform.IntList;

public final class FeatureHolder extends BaseState {

    public IntList flags = new IntList();
}
