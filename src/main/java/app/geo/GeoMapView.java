/*
 * Empty GameContext subclass with no members of its own.
 */
package app.geo;

import app.base.GameContext;

public final class GeoMapView extends GameContext {
}
