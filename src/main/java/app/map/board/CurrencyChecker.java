/*
 * Tests which resource name the attributes text holds. Each has* method builds its own fixed
 * lowercase name on every call and compares it with attributes through equalsText, so the checks
 * differ only in the name they test. The threshold field is stored beside the name, but none of
 * these methods reads it.
 */
package app.map.board;

import app.platform.Text;

import app.base.BaseState;

public final class CurrencyChecker extends BaseState {
	/**
	 * Must be set before any check runs, because each has* method calls equalsText on it.
	 */
	public Text attributes;
	public int threshold;

	public final boolean hasGold() {
		Text text = new Text("gold");
		return attributes.equalsText(text);
	}

	public final boolean hasExp() {
		Text text = new Text("exp");
		return attributes.equalsText(text);
	}

	public final boolean hasYueli() {
		Text text = new Text("yueli");
		return attributes.equalsText(text);
	}

	public final boolean hasReputation() {
		Text text = new Text("reputation");
		return attributes.equalsText(text);
	}

	public final boolean hasMana() {
		Text text = new Text("mana");
		return attributes.equalsText(text);
	}

	public final boolean hasSoul() {
		Text text = new Text("soul");
		return attributes.equalsText(text);
	}

	public final boolean hasFood() {
		Text text = new Text("food");
		return attributes.equalsText(text);
	}

	public final boolean hasDiamond() {
		Text text = new Text("diamond");
		return attributes.equalsText(text);
	}

	public final boolean hasMonball() {
		Text text = new Text("monball");
		return attributes.equalsText(text);
	}
}
