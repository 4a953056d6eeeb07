/*
 * Wraps a single Pet in a BaseState object.
 */
package app.gem.ui;

import app.base.BaseState;
import app.pet.Pet;

public final class ScenePayload extends BaseState {
  public Pet payload;
}
