package app.engine;

import app.platform.ObjectList;

/**
 * Scenes kept by SceneManager for reuse.
 */
public final class ScenePool extends ObjectList {
}
