/*
 * Sets up a floating number drawn through a copied glyph cursor. Frame 1 is used for positive
 * values and frame 2 otherwise, signs become ':' glyphs, and the cursor is centred on center with
 * its bottom edge at bottom.
 */
package app.battle5;

import app.layout.AnimationCursor;
import app.layout.TextNode;
import app.platform.Text;

public final class DamageText {
	public int screenX;
	public int screenY;
	public int offsetY;
	public int value;
	public Text text;
	public int lifeTime;
	public int elapsed;
	public int fontSize;
	public int alpha;
	public AnimationCursor sprite;

	public DamageText() {
		fontSize = 4;
	}

	public final void show(int dmg_value, int center, int bottom, int top, AnimationCursor glyph_source) {
		lifeTime = -1;
		offsetY = -128;
		value = top;

		text = Text.fromInt(dmg_value);
		elapsed = 0;
		sprite = glyph_source.copy();
		sprite.frameIndex = (short) ((dmg_value > 0) ? 1 : 2);
		// signs are drawn with the ':' glyph
		text = text.replaceChar('+', ':');
		text = text.replaceChar('-', ':');
		sprite.refreshSize();
		// For example, center 100 with width 30 and bottom 200 with height 20 gives x 85 and y
		// 180, both stored into the cursor offsets.
		screenY = bottom - sprite.height;
		screenX = center - (sprite.width / 2);

		sprite.offsetX = (short) screenX;
		sprite.offsetY = (short) screenY;
		((TextNode) sprite.nodeAt(1)).setPaddedText(text, '0');
	}
}
