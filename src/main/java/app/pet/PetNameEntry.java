/*
 * Name id and description text for one template, stored in PetNameTable.cache.
 */
package app.pet;

import app.base.BaseState;
import app.platform.Text;

/**
 * Pet name entry.
 */
public final class PetNameEntry extends BaseState {
    public int nameId;
    public Text text;
}
