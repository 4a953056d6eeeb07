/*
 * Keeps loaded TileMaps in items by index. The default constructor reads spriteload.cfg for the
 * slot count and maps each name in spritenames.txt to its position. loadSprite reads spt<i>.spt
 * once per slot, getSprite wraps a loaded one, and clear releases their pictures.
 */
package app.sprite;

import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Picture;
import app.platform.SpriteCache;
import app.platform.Text;
import app.resource.ResourceFile;

public final class SpriteManager extends ObjectList {
	public SpriteCache loader;
	MapHeader config;
	ObjectMap spriteTable;

	public SpriteManager() {
		this.config = new MapHeader();
		this.config.readFromPath("spriteload.cfg");
		this.spriteTable = new ObjectMap();
		ResourceFile resource = new ResourceFile("spritenames.txt");
		if (resource.data != null) {
			ObjectList list = Text.fromUtf8(resource.data).split(',');
			for (int i = 0; i < list.items.length; i++) {
				IntHolder holder = new IntHolder();
				holder.value = i;
				this.spriteTable.putEntry((Text) list.get(i), holder);
			}
		}
		this.items = new TileMap[this.config.tableCount];
	}

	/**
	 * This form builds no name table, so spriteTable stays null.
	 */
	public SpriteManager(MapHeader config) {
		this.config = config;
		this.items = new TileMap[config.tableCount];
	}

	@Override
	public final void clear() {
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null) {
				TileMap sprite = (TileMap) this.items[i];
				for (int j = 0; j < sprite.tileRefCount; j++) {
					// Each of the first tileRefCount pictures gives its slot back to the model's
					// loader before the map is dropped.
					sprite.model.loader.releaseSprite(((Picture) sprite.tileRefs.items[j]).slot);
				}
				sprite.tileRefs = null;
				this.items[i] = null;
			}
		}
	}

	public final void loadSprite(int i) {
		if (this.items[i] == null) {
			TileMap sprite = new TileMap(this);
			ResourceFile file = new ResourceFile();
			file.load("spt" + i + ".spt");
			sprite.reserved = (short) i;
			sprite.readSections(file, true);
			this.items[i] = sprite;
		}
	}

	/**
	 * Call loadSprite(i) first; otherwise Sprite.create receives null.
	 */
	public final Sprite getSprite(int i) {
		return Sprite.create((TileMap) this.items[i]);
	}
}
