package app.text;

import app.base.BaseState;

/**
 * The sprite pack the sprite cache holds: its id and the loader that read its frame table.
 */
public final class Header extends BaseState {
    public int packageId;
    public PackLoader loader;
}
