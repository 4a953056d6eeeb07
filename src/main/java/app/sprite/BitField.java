/*
 * Describes one packed value: a read size code, plus each entry's target slot and bit width.
 */
package app.sprite;

public final class BitField {
	byte sizeClass = 0;
	byte entryCount = 0;
	byte[] targetIndex = null;
	byte[] bitWidth = null;
}
