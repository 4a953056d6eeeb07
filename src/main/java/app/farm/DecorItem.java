package app.farm;

/**
 * Decoration of kind 4, driven by app.state.walk.WalkBehavior. Its config.level is the bonus
 * it gives to the pet buildings around it (app.city.InfluenceCalc).
 */
public final class DecorItem extends LevelItem {
}
