/*
 * Decompresses a gzip member held wholly in memory. inflate skips the header and sizes the output
 * from the trailer, then decodes stored, fixed and dynamic blocks. readBits pulls bits least
 * significant first, and decodeSymbol walks trees that buildHuffmanTable builds from code lengths.
 * The cursor fields are static and both public methods reset them, so only one decode may run at a
 * time.
 */
package app.net;

public final class Inflater {
	/**
	 * inPos is the next byte to fetch and bitBuffer the last byte fetched. bitCount is how many of
	 * its bits are used, with 0 meaning the byte is spent.
	 */
	private static int inPos;
	private static int bitBuffer;
	private static int bitCount;
	/**
	 * Used as the extra-bit count per length symbol (symbol minus 257), paired with lengthBase.
	 * Symbol 265 gives index 8, base 11 and one extra bit, so a length of 11 or 12.
	 */
	private static final int[] fixedLiteralLengths;
	private static final int[] lengthBase;
	/**
	 * Used as the extra-bit count per distance symbol, paired with distBase. Symbol 4 has base 5
	 * and one extra bit, giving distance 5 or 6.
	 */
	private static final int[] lengthExtra;
	private static final int[] distBase;
	private static final int[] codeOrder;

	static {
		int[] fixedLens = new int[31];
		fixedLens[8] = 1;
		fixedLens[9] = 1;
		fixedLens[10] = 1;
		fixedLens[11] = 1;
		fixedLens[12] = 2;
		fixedLens[13] = 2;
		fixedLens[14] = 2;
		fixedLens[15] = 2;
		fixedLens[16] = 3;
		fixedLens[17] = 3;
		fixedLens[18] = 3;
		fixedLens[19] = 3;
		fixedLens[20] = 4;
		fixedLens[21] = 4;
		fixedLens[22] = 4;
		fixedLens[23] = 4;
		fixedLens[24] = 5;
		fixedLens[25] = 5;
		fixedLens[26] = 5;
		fixedLens[27] = 5;
		fixedLens[29] = 99;
		fixedLens[30] = 99;
		fixedLiteralLengths = fixedLens;
		int[] lenBaseTbl = new int[31];
		lenBaseTbl[0] = 3;
		lenBaseTbl[1] = 4;
		lenBaseTbl[2] = 5;
		lenBaseTbl[3] = 6;
		lenBaseTbl[4] = 7;
		lenBaseTbl[5] = 8;
		lenBaseTbl[6] = 9;
		lenBaseTbl[7] = 10;
		lenBaseTbl[8] = 11;
		lenBaseTbl[9] = 13;
		lenBaseTbl[10] = 15;
		lenBaseTbl[11] = 17;
		lenBaseTbl[12] = 19;
		lenBaseTbl[13] = 23;
		lenBaseTbl[14] = 27;
		lenBaseTbl[15] = 31;
		lenBaseTbl[16] = 35;
		lenBaseTbl[17] = 43;
		lenBaseTbl[18] = 51;
		lenBaseTbl[19] = 59;
		lenBaseTbl[20] = 67;
		lenBaseTbl[21] = 83;
		lenBaseTbl[22] = 99;
		lenBaseTbl[23] = 115;
		lenBaseTbl[24] = 131;
		lenBaseTbl[25] = 163;
		lenBaseTbl[26] = 195;
		lenBaseTbl[27] = 227;
		lenBaseTbl[28] = 258;
		lengthBase = lenBaseTbl;
		int[] lenExtraTbl = new int[30];
		lenExtraTbl[4] = 1;
		lenExtraTbl[5] = 1;
		lenExtraTbl[6] = 2;
		lenExtraTbl[7] = 2;
		lenExtraTbl[8] = 3;
		lenExtraTbl[9] = 3;
		lenExtraTbl[10] = 4;
		lenExtraTbl[11] = 4;
		lenExtraTbl[12] = 5;
		lenExtraTbl[13] = 5;
		lenExtraTbl[14] = 6;
		lenExtraTbl[15] = 6;
		lenExtraTbl[16] = 7;
		lenExtraTbl[17] = 7;
		lenExtraTbl[18] = 8;
		lenExtraTbl[19] = 8;
		lenExtraTbl[20] = 9;
		lenExtraTbl[21] = 9;
		lenExtraTbl[22] = 10;
		lenExtraTbl[23] = 10;
		lenExtraTbl[24] = 11;
		lenExtraTbl[25] = 11;
		lenExtraTbl[26] = 12;
		lenExtraTbl[27] = 12;
		lenExtraTbl[28] = 13;
		lenExtraTbl[29] = 13;
		lengthExtra = lenExtraTbl;
		distBase = new int[] { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025,
				1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
		int[] orderTbl = new int[19];
		orderTbl[0] = 16;
		orderTbl[1] = 17;
		orderTbl[2] = 18;
		orderTbl[4] = 8;
		orderTbl[5] = 7;
		orderTbl[6] = 9;
		orderTbl[7] = 6;
		orderTbl[8] = 10;
		orderTbl[9] = 5;
		orderTbl[10] = 11;
		orderTbl[11] = 4;
		orderTbl[12] = 12;
		orderTbl[13] = 3;
		orderTbl[14] = 13;
		orderTbl[15] = 2;
		orderTbl[16] = 14;
		orderTbl[17] = 1;
		orderTbl[18] = 15;
		codeOrder = orderTbl;
	}

	/**
	 * Example: with bitCount 5 and n 6, the top three bits of the current byte become the low
	 * bits. One more byte is then fetched and shifted left by 3, and bitCount becomes 11 & 7 = 3.
	 * Reading past the end of data throws ArrayIndexOutOfBoundsException.
	 */
	private static int readBits(byte[] data, int n) {
		int value;
		if (bitCount == 0) {
			value = data[inPos++] & 255;
			bitBuffer = value;
		} else {
			value = bitBuffer >> bitCount;
		}
		for (int shift = 8 - bitCount; shift < n; shift += 8) {
			bitBuffer = data[inPos++] & 255;
			value |= bitBuffer << shift;
		}
		bitCount = (bitCount + n) & 7;
		return value & ((1 << n) - 1);
	}

	/**
	 * An interior entry packs the 0-bit child in its high 16 bits and the 1-bit child in its low
	 * 16. A leaf has the sign bit set and the symbol in its low bits. One input bit is consumed
	 * per level.
	 */
	private static int decodeSymbol(byte[] data, int[] tree) {
		int node = tree[0];
		while (node >= 0) {
			if (bitCount == 0) {
				bitBuffer = data[inPos++] & 255;
			}
			if ((bitBuffer & (1 << bitCount)) == 0) {
				node = tree[node >> 16];
			} else {
				node = tree[node & 65535];
			}
			bitCount = (bitCount + 1) & 7;
		}
		return node & 65535;
	}

	/**
	 * True only when the first two bytes are the gzip magic and the third is 8. Input that is too
	 * short throws inside the try and yields false.
	 */
	public static boolean isZlibHeader(byte[] data) {
		boolean ok = false;
		bitCount = 0;
		bitBuffer = 0;
		inPos = 0;
		try {
			// 35615 is the gzip magic 0x1f 0x8b read little-endian
			if (readBits(data, 16) == 35615) {
				if (readBits(data, 8) == 8) {
					ok = true;
				}
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Symbols 0-15 are literal lengths, and 16 repeats the previous length 3-6 times. 17 writes
	 * 3-10 zeros and 18 writes 11-138 zeros. For example, 18 followed by 7 bits of value 0 writes
	 * 11 zeros.
	 */
	private static byte[] readCodeLengths(byte[] data, int[] tree, int count) {
		byte[] out = new byte[count];
		int prev = 0;
		int pos = 0;
		while (pos < count) {
			int symbol = decodeSymbol(data, tree);
			int next;
			if (symbol >= 16) {
				int repeat;
				if (symbol == 16) {
					repeat = readBits(data, 2) + 3;
					symbol = prev;
					next = pos;
				} else {
					repeat = symbol == 17 ? (readBits(data, 3) + 3) : (readBits(data, 7) + 11);
					next = pos;
					symbol = 0;
				}
				while (true) {
					int rest = repeat - 1;
					if (repeat <= 0) {
						break;
					}
					out[next] = (byte) symbol;
					next++;
					repeat = rest;
				}
			} else {
				next = pos + 1;
				out[pos] = (byte) symbol;
			}
			pos = next;
			prev = symbol;
		}
		return out;
	}

	public static byte[] inflate(byte[] data) {
		bitCount = 0;
		bitBuffer = 0;
		inPos = 0;
		if (readBits(data, 16) == 35615) {
			readBits(data, 8);
		}
		int flags = readBits(data, 8);
		inPos += 6;
		if ((flags & 4) != 0) {
			inPos += readBits(data, 16);
		}
		if ((flags & 8) != 0) {
			while (data[inPos++] != 0) {
			}
		}
		if ((flags & 16) != 0) {
			while (data[inPos++] != 0) {
			}
		}
		if ((flags & 2) != 0) {
			inPos += 2;
		}
		int dataStart = inPos;
		// the uncompressed size is stored in the last four bytes
		inPos = data.length - 4;
		// The header reads above left bitCount at 0, so these two 16-bit reads form a
		// little-endian 32-bit size.
		byte[] out = new byte[readBits(data, 16) | (readBits(data, 16) << 16)];
		inPos = dataStart;
		int outPos = 0;
		int last;
		do {
			// One bit marks the last block and two bits give the type: 0 is stored, 2 is dynamic,
			// and every other value takes the fixed-code branch.
			last = readBits(data, 1);
			int type = readBits(data, 2);
			if (type != 0) {
				int[] litTree;
				int[] distTree;
				if (type == 2) {
					int hlit = readBits(data, 5) + 257;
					int hdist = readBits(data, 5) + 1;
					int hclen = readBits(data, 4) + 4;
					byte[] codeLenLengths = new byte[19];
					for (int k = 0; k < hclen; k++) {
						codeLenLengths[codeOrder[k]] = (byte) readBits(data, 3);
					}
					int[] clTree = buildHuffmanTable(codeLenLengths, 18);
					byte[] litLens = readCodeLengths(data, clTree, hlit);
					hlit--;
					litTree = buildHuffmanTable(litLens, hlit);
					byte[] distLens = readCodeLengths(data, clTree, hdist);
					hdist--;
					distTree = buildHuffmanTable(distLens, hdist);
				} else {
					byte[] lens = new byte[288];
					for (int k = 0; k < 144; k++) {
						lens[k] = 8;
					}
					for (int k = 144; k < 256; k++) {
						lens[k] = 9;
					}
					for (int k = 256; k < 280; k++) {
						lens[k] = 7;
					}
					for (int k = 280; k < 288; k++) {
						lens[k] = 8;
					}
					litTree = buildHuffmanTable(lens, 287);
					byte[] distLens = new byte[32];
					for (int k = 0; k < distLens.length; k++) {
						distLens[k] = 5;
					}
					distTree = buildHuffmanTable(distLens, 31);
				}
				while (true) {
					int sym = decodeSymbol(data, litTree);
					if (sym == 256) {
						break;
					}
					if (sym > 256) {
						sym -= 257;
						int len = lengthBase[sym];
						int extraBits = fixedLiteralLengths[sym];
						if (extraBits > 0) {
							len += readBits(data, extraBits);
						}
						int distSym = decodeSymbol(data, distTree);
						int dist = distBase[distSym];
						int distExtra = lengthExtra[distSym];
						if (distExtra > 0) {
							dist += readBits(data, distExtra);
						}
						int from = outPos - dist;
						// An overlapping copy runs in rounds: from stays fixed while each round
						// doubles the repeated run. Example: dist 1, len 5 copies 1 byte, then 2,
						// then the last 2.
						while (dist < len) {
							System.arraycopy(out, from, out, outPos, dist);
							outPos += dist;
							len -= dist;
							dist <<= 1;
						}
						System.arraycopy(out, from, out, outPos, len);
						outPos += len;
					} else {
						out[outPos] = (byte) sym;
						outPos++;
					}
				}
			} else {
				// Stored data starts on a byte boundary, so the unused bits of the current byte
				// are dropped. The second 16-bit field is read and ignored.
				bitCount = 0;
				int len = readBits(data, 16);
				readBits(data, 16);
				System.arraycopy(data, inPos, out, outPos, len);
				inPos += len;
				outPos += len;
			}
		} while (last == 0);
		return out;
	}

	/**
	 * Builds canonical codes: the count of each length gives that length's first code. Each symbol
	 * 0..maxSymbol with a nonzero length is threaded in most significant bit first, taking new
	 * nodes from nextFree. Lengths must stay within 0..16.
	 */
	private static int[] buildHuffmanTable(byte[] lengths, int maxSymbol) {
		int[] counts = new int[17];
		for (int k = 0; k < lengths.length; k++) {
			counts[lengths[k]]++;
		}
		counts[0] = 0;
		int[] nextCode = new int[17];
		int code = 0;
		for (int bits = 1; bits <= 16; bits++) {
			// Addition binds before the shift, so code becomes (code plus the count of the
			// previous length) << 1.
			code = counts[bits - 1] + code << 1;
			nextCode[bits] = code;
		}
		int[] tree = new int[(maxSymbol << 1) + 16];
		int nextFree = 1;
		for (int sym = 0; sym <= maxSymbol; sym++) {
			int len = lengths[sym];
			if (len != 0) {
				int symCode = nextCode[len]++;
				len--;
				int node = 0;
				while (len >= 0) {
					int next;
					if ((symCode & (1 << len)) == 0) {
						int child = tree[node] >> 16;
						if (child == 0) {
							tree[node] |= nextFree << 16;
							next = nextFree + 1;
						} else {
							next = nextFree;
							nextFree = child;
						}
					} else {
						int child = tree[node] & 65535;
						if (child == 0) {
							tree[node] |= nextFree;
							next = nextFree + 1;
						} else {
							next = nextFree;
							nextFree = child;
						}
					}
					len--;
					node = nextFree;
					nextFree = next;
				}
				tree[node] = -2147483648 | sym;
			}
		}
		return tree;
	}
}
