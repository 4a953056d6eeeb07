/*
 * Plays the reveal of a newly won pet from one frame counter. update sets the sprite's alpha and
 * scale from keyframes on that counter and marks the effect done after the fade-out, while draw
 * uses the same counter to slide the sprite from originY toward targetY. At frame 80 it also opens
 * a message with the pet's star level and rank-colored name. The creator must set sprite and
 * reward before the first update.
 */
package app.battle7;

import app.ColorPalette;
import app.GameState;
import app.pet.Pet;
import app.dialog.MenuPanel;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Text;
import app.sprite.Sprite;
import battle.TimedActor;

/**
 * 获得宠物蛋时，逐渐显现、放大并淡出宠物形象的动画效果
 */
public final class EggRevealEffect extends TimedActor {

	//------------------------------------------------
	// 成员变量
	//------------------------------------------------

	/**
	 * 动画帧图片包
	 */
	public Sprite sprite;

	/**
	 * 始终加一
	 */
	public int frame;

	/**
	 * 开始Y坐标
	 */
	public int originY;

	/**
	 * 结束Y坐标
	 */
	public int targetY;

	/**
	 * 开始X坐标
	 */
	public int originX;

	/**
	 * 结束X坐标
	 */
	public int targetX;
	 
	/**
	 * 要展示的宠物
	 */
	public Pet reward;

	//------------------------------------------------
	// 公共方法
	//------------------------------------------------

	public EggRevealEffect() {
		this.sprite = null;
	}

	@Override
	public final void update() {
		if (!this.done) {
			this.sprite.advanceFrame();

			int alpha;
			if (this.frame <= 80) {
				// Fade-in keyframes pair frame 50 with alpha 0 and frame 60 with 255; the clamp
				// keeps the result within 0–255 for frames outside that span.
				alpha = Arrays.interpolate(this.frame, 50, 0, 60, 255);
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}
			} else {
				// Fade-out pairs frame 80 with 255 and frame 90 with 0; done is set only once the
				// result goes below zero, so the effect ends itself.
				alpha = Arrays.interpolate(this.frame, 80, 255, 90, 0);
				if (alpha < 0) {
					this.done = true;
					alpha = 0;
				}
			}

			this.sprite.loopCount = Painter.withAlpha(-1, alpha);

			// Scale is keyframed from 0 at frame 50 to 10000 at frame 70 and clamped to that
			// range.
			int scale = Arrays.interpolate(this.frame, 50, 0, 70, 10000);
			if (scale < 0) {
				scale = 0;
			} else if (scale > 10000) {
				scale = 10000;
			}

			this.sprite.scaleW = scale;
			this.sprite.scaleH = scale;

			// frame grows by one per update until done, so this message opens exactly once.
			if (this.frame == 80) {
				GameState gameState = GameState.getInstance();

				Text result = new Text("获得$0星怪兽$1。");
				Text starNumStr = Text.fromInt(reward.getStarLevel());
				result = result.replaceAll(gameState.tokenDollar0, starNumStr);

				Text qualityStr = ColorPalette.colorForRank(reward.template.rank);
				Text name = gameState.npcNameData.formatName(reward.template.id, qualityStr);
				result = result.replaceAll(gameState.tokenDollar1, name);
				
				MenuPanel menu = new MenuPanel();
				menu.openAt(result, 1, null);
			}

			this.frame++;
		}
	}

	@Override
	public final void draw(Painter painter) {
		// y is clamped between originY and targetY, which assumes targetY is not less than
		// originY; VillageScene sets it 40 below.
		int z = Arrays.interpolate(frame, 50, originY, 70, targetY);
		if (z < originY) {
			z = originY;
		} else if (z > targetY) {
			z = targetY;
		}
		this.sprite.draw(painter, originX, z);
	}
}
