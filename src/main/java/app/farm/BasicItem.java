package app.farm;

/**
 * Manor building of kind 2, driven by app.state.walk.BuildOrder. Its sprite and menu depend on
 * config.index; its level and confirmation come from MapObject.
 */
public final class BasicItem extends LevelItem {
}
