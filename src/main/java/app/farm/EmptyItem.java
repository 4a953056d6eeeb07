package app.farm;

/**
 * Manor object of kind 0, driven by app.state.walk.DismantleTask. It has a level and a ripe
 * time (both read by MapObject.loadFrom) and nothing of its own.
 */
public final class EmptyItem extends LevelItem {
}
