/*
 * Holds sprites in numbered layers and, on render, sorts the ones in view into a Panel's layers
 * before drawing. addToLayer, insert and remove use the sprite's anchorX as the layer index. That
 * index must name an existing layer and must not change while the sprite is held. render picks
 * panel layers by anchorY instead, and draws nothing until ensureBuilder has made the Panel.
 */
package app.sprite;

import app.base.GameContext;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.SpriteCache;

public final class Scene extends GameContext {
	public Panel builder;
	public int state;
	public boolean reversed;
	public int lowLayer;
	public int highLayer;
	public boolean forward;
	public int frameCounter;
	public ObjectList layers;
	public SpriteManager spriteHolder;
	public int pendingCount;
	// Size of the scene in scene units; Panel.setSize centres a smaller scene in the panel.
	public int width;
	public int height;

	/**
	 * reversed is still false here, so lowLayer and highLayer both start at 3 and forward is true.
	 * Setting reversed later does not recompute them.
	 */
	public Scene() {
		this.state = 0;
		this.reversed = false;
		this.lowLayer = this.reversed ? 0 : 3;
		this.highLayer = this.reversed ? 4 : 3;
		this.forward = !this.reversed;
		this.layers = new ObjectList();
		this.spriteHolder = new SpriteManager();
		this.spriteHolder.loader = new SpriteCache();
	}

	public final void ensureBuilder() {
		if (this.builder == null) {
			this.builder = new Panel(this);
		}
	}

	public final void addToLayer(int layerIndex, Sprite sprite) {
		sprite.anchorX = (byte) layerIndex;
		((ObjectList) this.layers.items[layerIndex]).add(sprite);
	}

	public final void render(Painter painter) {
		if (this.builder != null) {
			Panel panel = this.builder;
			panel.initLayers();
			for (int i = 0; i < this.layers.items.length; i++) {
				ObjectList layerList = (ObjectList) this.layers.items[i];
				for (int i1 = 0; i1 < layerList.items.length; i1++) {
					Sprite sprite = (Sprite) layerList.items[i1];
					// A sprite is out when hidden, or when its bounds do not strictly overlap the
					// window of visibleWidth by visibleHeight at scrollX, scrollY. The bounds are
					// moved by cellX and cellZ, less cellDepth under a reversed theme. Example:
					// with scrollX 100 and width 240, a left edge at 340 is out.
					boolean outOfViewport = panel.theme.reversed
							? !sprite.visible || !(((sprite.cellX + sprite.bounds.x) < (panel.scrollX + panel.visibleWidth))
									&& ((sprite.cellX + sprite.bounds.x + sprite.bounds.width) > panel.scrollX)
									&& ((sprite.cellZ - sprite.cellDepth + sprite.bounds.y) < (panel.scrollY + panel.visibleHeight))
									&& ((sprite.cellZ - sprite.cellDepth + sprite.bounds.y + sprite.bounds.height) > panel.scrollY))
							: !sprite.visible || !(((sprite.cellX + sprite.bounds.x) < (panel.scrollX + panel.visibleWidth))
									&& ((sprite.cellX + sprite.bounds.x + sprite.bounds.width) > panel.scrollX)
									&& ((sprite.cellZ + sprite.bounds.y) < (panel.scrollY + panel.visibleHeight))
									&& ((sprite.cellZ + sprite.bounds.y + sprite.bounds.height) > panel.scrollY));
					if (outOfViewport) {
						sprite.locked = false;
					} else {
						sprite.locked = true;
						if (!panel.theme.reversed) {
							// The sprite goes before the first one whose anchorY is at least its
							// own, so layer 3 stays ascending and ties go first.
							ObjectList layer = panel.layers[3];
							int k = layer.items.length;
							for (int j = 0; j < k; j++) {
								if (sprite.anchorY <= ((Sprite) layer.items[j]).anchorY) {
									k = j;
									break;
								}
							}
							layer.insert(k, sprite);
						} else {
							byte layerIndex = sprite.anchorY;
							ObjectList layer = panel.layers[layerIndex];
							int k = layer.items.length;
							// layer 2 is kept ordered by fixedY, the others are appended
							if (layerIndex == 2) {
								for (int j = 0; j < k; j++) {
									if (sprite.fixedY <= ((Sprite) layer.items[j]).fixedY) {
										k = j;
										break;
									}
								}
							}
							layer.insert(k, sprite);
						}
					}
				}
			}
			this.builder.draw(painter);
		}
	}

	public final void insert(Sprite sprite) {
		((ObjectList) this.layers.items[sprite.anchorX]).add(sprite);
	}

	public final void remove(Sprite sprite) {
		byte layerIndex = sprite.anchorX;
		ObjectList layer = (ObjectList) this.layers.items[layerIndex];
		int i = layer.items.length;
		// Searches from the end and removes only the first identical reference found. An absent
		// sprite leaves the layer unchanged.
		while (--i >= 0) {
			if (sprite == layer.items[i]) {
				layer.resize(i, -1);
				break;
			}
		}
	}
}
