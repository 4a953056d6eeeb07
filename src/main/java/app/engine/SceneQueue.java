package app.engine;

import app.platform.ObjectList;

/**
 * Scenes waiting in SceneManager to be opened.
 */
public final class SceneQueue extends ObjectList {
}
