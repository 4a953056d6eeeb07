/*
 * Per-slot record for a battle gem slot: the bound gem, the active flag and the slot index.
 */
package app.gem.ui;

import app.base.BaseState;
import game.role.Hero;

public final class SceneSlotData extends BaseState {
  public Hero stage;
  public boolean active;
  public int slotIndex;
}
