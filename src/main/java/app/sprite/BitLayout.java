/*
 * Maps packed integers onto an int array. readLayouts loads the field descriptions, then
 * unpackBits reads one value per field and slices it into slots.
 */
package app.sprite;

import app.resource.ResourceFile;

public final class BitLayout {
	BitField[] layouts = null;

	static int normalizeCount(int count) {
		return count != 1 ? (count == 2 ? 2 : (count == 3 ? 3 : (count == 4 ? 4 : (count == 5 ? 5 : (count == 6 ? 6
				: (count == 7 ? 7 : 0)))))) : 1;
	}

	/**
	 * Example: value 6 with bits 3 has bit 2 set, so it becomes -2.
	 */
	static int signExtend(int value, int bits) {
		return (bits < 32 && (1 << (bits - 1) & value) != 0) ? (value | (0xffffffff << bits)) : value;
	}

	/**
	 * Entries take bits least significant first. Widths 3 and 5 over value 181 give 181 & 7 = 5
	 * and (181 >> 3) & 31 = 22. A width of 32 or more copies the whole value.
	 */
	static void unpackBits(int[] out, BitLayout layout, ResourceFile file) {
		for (int i = 0; i < layout.layouts.length; i++) {
			BitField field = layout.layouts[i];
			int value = file.readValue(field.sizeClass);
			int shift = 0;
			for (int j = 0; j < field.entryCount; j++) {
				byte width = field.bitWidth[j];
				if (width < 32) {
					out[field.targetIndex[j]] = (value >> shift) & ((1 << width) - 1);
				} else {
					out[field.targetIndex[j]] = value;
				}
				shift += width;
			}
		}
	}

	final void readLayouts(ResourceFile file) {
		short count = file.readUnsignedByte();
		this.layouts = new BitField[count];
		for (int i = 0; i < count; i++) {
			this.layouts[i] = new BitField();
			BitField field = this.layouts[i];
			byte widthCode = file.readByte();
			// A width code up to 0 maps to 0, 1-8 maps to 1, 9-16 maps to 2, and anything larger
			// maps to 4.
			field.sizeClass = (byte) (widthCode <= 0 ? 0 : (widthCode <= 8 ? 1 : (widthCode <= 16 ? 2 : 4)));
			field.entryCount = file.readByte();
			field.targetIndex = new byte[field.entryCount];
			field.bitWidth = new byte[field.entryCount];
			for (int j = 0; j < field.entryCount; j++) {
				field.targetIndex[j] = file.readByte();
				field.bitWidth[j] = file.readByte();
			}
		}
	}
}
