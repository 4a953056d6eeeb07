/*
 * Reads a pack's info file, named from the pack number (pack 3 reads pak3_inf.dat), into a list of
 * Block records. The file lists anchor pairs first and then items. Each item names a texture index
 * that picks its anchor pair and is registered with PackIndex under the pack and slot.
 */
package app.text;

import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.Rect2;
import app.resource.ResourceFile;

public final class PackLoader {
  public ObjectList blocks;
  public int blockCount = 0;

  public final void load(int index) {
      ResourceFile file = new ResourceFile();
      file.load(String.valueOf(new StringBuilder("pak").append(index).append("_inf.dat")));
      ObjectList list = new ObjectList();
      this.blockCount = file.readShort();
      // The pair list exists only for this load; the blocks keep references to its entries.
      for(int i = 0; i < this.blockCount; ++i) {
         IntPair entry = new IntPair();
         entry.first = file.readShort();
         entry.second = file.readShort();
         list.add(entry);
      }

      short itemCount = file.readShort();
      this.blocks = new ObjectList(itemCount);

      // Per item: a texture index, a pending byte, then the region's x, y, width and height as
      // shorts.
      for(int slot = 0; slot < itemCount; ++slot) {
         Block block = new Block();
         block.textureIndex = file.readShort();
         PackIndex.register(index, slot, block.textureIndex);
         // The texture index has to be below blockCount, since it indexes the pair list read
         // above.
         block.anchor = (IntPair)list.get(block.textureIndex);
         block.offset = Block.offsetFor(index, block.textureIndex);
         Rect2 rect = new Rect2();
         // pending is true only for the byte value 1.
         block.pending = file.readByte() == 1;
         rect.x = file.readShort();
         rect.y = file.readShort();
         rect.width = file.readShort();
         rect.height = file.readShort();
         block.region = rect;
         this.blocks.setAt(slot, block);
      }

   }
}
