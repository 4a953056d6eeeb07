/*
 * Reads the fixed header of a map resource. The header holds a table count with an optional format
 * version, then twenty-seven byte parameters, each paired with its Arrays.inverse value, then five
 * BitLayout descriptions in a fixed order. TileMap uses these fields to decode the rest of the
 * map. The plain bytes are passed to BitLayout.signExtend, the Inv bytes to
 * ResourceFile.readValue, and the layouts to BitLayout.unpackBits. The format version is held in a
 * static field, so the last header read decides how every later map is decoded.
 */
package app.sprite;

import app.platform.Arrays;
import app.resource.ResourceFile;

public final class MapHeader
{
  /**
   * Read from one signed byte, or from an unsigned short that follows when that first byte is
   * negative.
   */
  short tableCount;
  /**
   * part0 to part26 are read back to back in this order. Each Inv value is computed at load time,
   * not read, so adding or moving a field shifts every later read.
   */
  byte part0;
  byte part0Inv;
  byte part1;
  byte part1Inv;
  byte part2;
  byte part2Inv;
  byte part3;
  byte part3Inv;
  byte part4;
  byte part4Inv;
  byte part5;
  byte part5Inv;
  byte part6;
  byte part6Inv;
  byte part7;
  byte part7Inv;
  byte part8;
  byte part8Inv;
  byte part9;
  byte part9Inv;
  byte part10;
  byte part10Inv;
  byte part11;
  byte part11Inv;
  byte part12;
  byte part12Inv;
  byte part13;
  byte part13Inv;
  byte part14;
  byte part14Inv;
  byte part15;
  byte part15Inv;
  byte part16;
  byte part16Inv;
  byte part17;
  byte part17Inv;
  byte part18;
  byte part18Inv;
  byte part19;
  byte part19Inv;
  byte part20;
  byte part20Inv;
  byte part21;
  byte part21Inv;
  byte part22;
  byte part22Inv;
  byte part23;
  byte part23Inv;
  byte part24;
  byte part24Inv;
  byte part25;
  byte part25Inv;
  byte part26;
  byte part26Inv;
  /**
   * Read in declaration order after the parts. TileMap uses blockTable for tile-reference runs,
   * cellTable for the map counts, layerTable for boxes, groupTable for tile counts and objectTable
   * for frames.
   */
  BitLayout blockTable = new BitLayout();
  BitLayout cellTable = new BitLayout();
  BitLayout layerTable = new BitLayout();
  BitLayout groupTable = new BitLayout();
  BitLayout objectTable = new BitLayout();
  // rotationTable[orientation][transform] gives the resulting orientation
  static final byte[][] rotationTable;
  /**
   * Shared by all instances and read statically by TileMap. Only the static initializer and a
   * negative first header byte write it, so a header without a version keeps whatever value was
   * there before.
   */
  static int version;

  static
  {
    // Every row is a fresh zero-filled array, so any slot not assigned below reads 0.
    byte[][] table = new byte[8][];
    byte[] row0 = new byte[8]; row0[1] = 1; row0[2] = 2; row0[3] = 3; row0[4] = 4; row0[5] = 5; row0[6] = 6; row0[7] = 7; table[0] = row0;
    byte[] row1 = new byte[8]; row1[0] = 1; row1[2] = 3; row1[3] = 2; row1[4] = 5; row1[5] = 4; row1[6] = 7; row1[7] = 6; table[1] = row1;
    byte[] row2 = new byte[8]; row2[0] = 2; row2[1] = 3; row2[3] = 1; row2[4] = 6; row2[5] = 7; row2[6] = 4; row2[7] = 5; table[2] = row2;
    byte[] row3 = new byte[8]; row3[0] = 3; row3[1] = 2; row3[2] = 1; row3[4] = 7; row3[5] = 6; row3[6] = 5; row3[7] = 4; table[3] = row3;
    byte[] row4 = new byte[8]; row4[0] = 4; row4[1] = 6; row4[2] = 5; row4[3] = 7; row4[5] = 2; row4[6] = 1; row4[7] = 3; table[4] = row4;
    byte[] row5 = new byte[8]; row5[0] = 5; row5[1] = 7; row5[2] = 4; row5[3] = 6; row5[4] = 1; row5[5] = 3; row5[7] = 2; table[5] = row5;
    byte[] row6 = new byte[8]; row6[0] = 6; row6[1] = 4; row6[2] = 7; row6[3] = 5; row6[4] = 2; row6[6] = 3; row6[7] = 1; table[6] = row6;
    byte[] row7 = new byte[8]; row7[0] = 7; row7[1] = 5; row7[2] = 6; row7[3] = 4; row7[4] = 3; row7[5] = 1; row7[6] = 2; table[7] = row7;
    rotationTable = table;

    version = 0;
  }

  /**
   * Loads the file at path into a new ResourceFile and parses it with readFrom.
   */
  public final void readFromPath(String path)
  {
    ResourceFile file = new ResourceFile();
    file.load(path);
    readFrom(file);
  }

  public final void readFrom(ResourceFile file)
  {
    // Read signed so that the sign can mark a versioned header.
    this.tableCount = file.readByte();

    // a negative first byte carries the format version, followed by the real count
    if (this.tableCount < 0) {
      // Example: a first byte of -12 sets version 12, and the next two bytes, read unsigned,
      // become the count.
      version = -this.tableCount;
      this.tableCount = (short)file.readUnsignedShort();
    }

    this.part0 = file.readByte(); this.part0Inv = Arrays.inverse(this.part0);
    this.part1 = file.readByte(); this.part1Inv = Arrays.inverse(this.part1);
    this.part2 = file.readByte(); this.part2Inv = Arrays.inverse(this.part2);
    this.part3 = file.readByte(); this.part3Inv = Arrays.inverse(this.part3);
    this.part4 = file.readByte(); this.part4Inv = Arrays.inverse(this.part4);
    this.part5 = file.readByte(); this.part5Inv = Arrays.inverse(this.part5);
    this.part6 = file.readByte(); this.part6Inv = Arrays.inverse(this.part6);
    this.part7 = file.readByte(); this.part7Inv = Arrays.inverse(this.part7);
    this.part8 = file.readByte(); this.part8Inv = Arrays.inverse(this.part8);
    this.part9 = file.readByte(); this.part9Inv = Arrays.inverse(this.part9);
    this.part10 = file.readByte(); this.part10Inv = Arrays.inverse(this.part10);
    this.part11 = file.readByte(); this.part11Inv = Arrays.inverse(this.part11);
    this.part12 = file.readByte(); this.part12Inv = Arrays.inverse(this.part12);
    this.part13 = file.readByte(); this.part13Inv = Arrays.inverse(this.part13);
    this.part14 = file.readByte(); this.part14Inv = Arrays.inverse(this.part14);
    this.part15 = file.readByte(); this.part15Inv = Arrays.inverse(this.part15);
    this.part16 = file.readByte(); this.part16Inv = Arrays.inverse(this.part16);
    this.part17 = file.readByte(); this.part17Inv = Arrays.inverse(this.part17);
    this.part18 = file.readByte(); this.part18Inv = Arrays.inverse(this.part18);
    this.part19 = file.readByte(); this.part19Inv = Arrays.inverse(this.part19);
    this.part20 = file.readByte(); this.part20Inv = Arrays.inverse(this.part20);
    this.part21 = file.readByte(); this.part21Inv = Arrays.inverse(this.part21);
    this.part22 = file.readByte(); this.part22Inv = Arrays.inverse(this.part22);
    this.part23 = file.readByte(); this.part23Inv = Arrays.inverse(this.part23);
    this.part24 = file.readByte(); this.part24Inv = Arrays.inverse(this.part24);
    this.part25 = file.readByte(); this.part25Inv = Arrays.inverse(this.part25);
    this.part26 = file.readByte(); this.part26Inv = Arrays.inverse(this.part26);

    // These must follow the 27 part bytes, because the stream has no offsets. The order of the
    // five calls matches the file layout.
    this.blockTable.readLayouts(file);
    this.cellTable.readLayouts(file);
    this.layerTable.readLayouts(file);
    this.groupTable.readLayouts(file);
    this.objectTable.readLayouts(file);
  }
}
