/*
 * Manages up to three extra sprites tied to one BattleActor, which is taken from the static
 * current at construction. loadSprite creates a scaled sprite through the owner's scene and
 * inserts it into the layer at the owner's cell. setLayer is meant to be called repeatedly: it
 * re-syncs each present sprite to the owner, can override the x cell, and advances the looped
 * animation. The release methods remove sprites from the layer and null the fields so later calls
 * skip them.
 */
package app.battle5;

import app.base.BaseState;
import app.platform.Text;
import app.sprite.Sprite;

public final class SpriteHolder extends BaseState {
	public Sprite shadowSprite = null;
	public Sprite bodySprite = null;
	public Sprite weaponSprite = null;
	public int frame;
	public BattleActor owner = (BattleActor) SpriteHolder.current;

	public final Sprite loadSprite(Text sprite_path) {
		Sprite sprite = (owner.scene.createSpriteFrom(sprite_path));

		owner.scene.layer.insert(sprite);
		sprite.setCellPosition(owner.sprite.cellX, owner.sprite.cellZ);

		sprite.cellDepth = 1;
		return sprite;
	}

	public final void releaseSprites() {
		// removes the sprites from the scene layer
		if (shadowSprite != null) {

			owner.scene.layer.remove(shadowSprite);
			shadowSprite = null;
		}

		if (bodySprite != null) {

			owner.scene.layer.remove(bodySprite);
			bodySprite = null;
		}

		if (weaponSprite != null) {

			owner.scene.layer.remove(weaponSprite);
			weaponSprite = null;
		}
	}

	public final void setLayer(int layer) {
		if (shadowSprite != null) {

			shadowSprite.setCellPosition(owner.sprite.cellX, owner.sprite.cellZ);

			// A layer value of zero or more replaces the cell x and keeps cellZ, so an owner at
			// (4,7) with layer 2 gives (2,7). A negative value keeps the owner's x.
			if (layer >= 0) {
				shadowSprite.setCellPosition(layer, shadowSprite.cellZ);
			}

			shadowSprite.advanceLooped();
		}

		if (bodySprite != null) {

			bodySprite.setCellPosition(owner.sprite.cellX, owner.sprite.cellZ);

			if (layer >= 0) {
				bodySprite.setCellPosition(layer, bodySprite.cellZ);
			}

			bodySprite.advanceLooped();
		}

		if (weaponSprite != null) {

			weaponSprite.setCellPosition(owner.sprite.cellX, owner.sprite.cellZ);

			if (layer >= 0) {
				weaponSprite.setCellPosition(layer, weaponSprite.cellZ);
			}

			weaponSprite.advanceLooped();
		}
	}

	public final void releaseUnused(BattleUnit unit) {
		// Each sprite is removed only when its matching field is exactly 0. The BattleUnit
		// defaults of -1 keep all three sprites.
		if (shadowSprite != null && (unit.hpLeft == 0)) {
			owner.scene.layer.remove(shadowSprite);
			shadowSprite = null;
		}

		if (bodySprite != null && (unit.skillId == 0)) {
			owner.scene.layer.remove(bodySprite);
			bodySprite = null;
		}

		if (weaponSprite != null && (unit.rage == 0)) {
			owner.scene.layer.remove(weaponSprite);
			weaponSprite = null;
		}
	}
}
