/*
 * Loads a tile map from a resource pack and draws its cells. startLoad marks the task unfinished
 * and queues it. run then tries a bundled asset, then a stored file, and otherwise hands the task
 * to FileLoader with a network address. readFrom(InputStream) parses a pack from a stream.
 * buildFromStreams reads pack entry 0 as a MapHeader and fills the sprite cache from entry 2 and
 * the picture entries. It then decodes entry 1 with readSections into boards, tile references,
 * tiles with per-orientation frame lists, and cell masks. Until done is set under the object's
 * lock, drawCell and drawSprite pass drawing to the waiting listener sprite.
 */
package app.sprite;

import java.io.InputStream;

import app.net.FileLoader;
import app.net.StreamTask;
import app.platform.ByteBuffer;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.IntList;
import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.ShortBuffer;
import app.platform.SpriteCache;
import app.platform.Text;
import app.resource.ResourceFile;
import app.resource.ResourceLoader;
import app.resource.ResourcePack;
import app.text.Block;
import app.text.Header;
import app.text.PackLoader;

public final class TileMap extends StreamTask
{
  /**
   * Replaced by a new SpriteManager on every build, so a manager given to the constructor lasts
   * only until loading finishes.
   */
  SpriteManager model;
  /**
   * Drawn in place of the map while loading. startLoad sets it, and the end of buildFromStreams
   * clears it under the lock.
   */
  Sprite listener;
  /**
   * Orientation bits after readSections remaps them. When bit j is set, orientation j of each
   * board and tile gets its own transformed list; otherwise it shares list 0.
   */
  public byte flags;
  public byte layerCount;
  public byte paletteIndex;
  public short mapWidth;
  public short mapHeight;
  public short spriteCount;
  public short reserved;
  /**
   * Section sizes unpacked from the cell layout. objectCount is overwritten later while the masks
   * are read.
   */
  short blockCount;
  short tileRefCount;
  short objectCount;
  short maskCount;
  /**
   * Decoded sections: blocks holds Boards, tileRefs holds Pictures from the sprite cache, objects
   * holds Tiles, and cellMasks holds ByteBuffers of tile indices.
   */
  public ObjectList blocks;
  public ObjectList tileRefs;
  public ObjectList objects;
  public ObjectList cellMasks;
  /**
   * Sprites finished in reverse order at the end of buildFromStreams, after which the list is set
   * to null.
   */
  ObjectList pendingLayers;

  /**
   * Both constructors start with done set; only startLoad clears it.
   */
  public TileMap()
  {
    this.done = true;

    this.done = true;
  }

  public TileMap(SpriteManager spriteModel) {
    this.done = true;

    this.model = spriteModel;
  }

  /**
   * Pack entries are used by position: 0 is the header, 2 the index, 3 onward one picture per
   * texture, and 1 the map sections. Entry 2 is read before the pictures because its first short
   * gives how many picture entries follow.
   */
  private void buildFromStreams(ResourcePack pack)
  {
    MapHeader mapHeader = new MapHeader();
    // Parsed first because the SpriteManager and every step of readSections use its layouts and
    // parameters. Its static version also decides which frame format readSections expects.
    mapHeader.readFrom(new ResourceFile(pack.getEntry(0).data));

    this.model = new SpriteManager(mapHeader);

    this.model.loader = new SpriteCache();

    Header header = new Header();

    PackLoader packLoader = new PackLoader();

    header.loader = packLoader;

    ResourceFile indexFile = new ResourceFile(pack.getEntry(2).data);

    // Index layout: a texture count, one width and height short pair per texture, then a block
    // count and one record per block.
    packLoader.blockCount = indexFile.readShort();

    ObjectList sizes = new ObjectList();

    for (int j = 0; j < packLoader.blockCount; j++) {
      IntPair size = new IntPair();
      size.first = indexFile.readShort();
      size.second = indexFile.readShort();
      sizes.add(size);
    }

    short blockTotal = indexFile.readShort();
    packLoader.blocks = new ObjectList(blockTotal);

    for (int k = 0; k < blockTotal; k++) {
      // Each record is a texture index short, a pending byte (1 means true), then region x, y,
      // width and height as shorts. The anchor is the size pair of its texture, so the index must
      // be below the texture count read above.
      Block block = new Block();
      block.textureIndex = indexFile.readShort();
      block.anchor = ((IntPair)sizes.get(block.textureIndex));
      Rect2 region = new Rect2();
      block.pending = indexFile.readByte() == 1;
      region.x = indexFile.readShort();
      region.y = indexFile.readShort();
      region.width = indexFile.readShort();
      region.height = indexFile.readShort();
      block.region = region;
      packLoader.blocks.items[k] = block;
    }

    for (int k = 0; k < packLoader.blocks.items.length; k++) {
      ((Block)packLoader.blocks.get(k)).prepare();
    }

    // One sprite slot and one use counter per block, so cache slot i always matches block i.
    this.model.loader.sprites = new ObjectList(packLoader.blocks.items.length);
    this.model.loader.useCounts = new ShortBuffer(packLoader.blocks.items.length);

    ObjectList pictures = new ObjectList();
    // Texture k is decoded from entry k + 3 at the pack scale; for example, three textures come
    // from entries 3, 4 and 5.
    for (int i = 0; i < packLoader.blockCount; i++) {
      pictures.add(Picture.fromBytes(pack.getEntry(i + 3).data, pack.scale));
    }

    for (int i = 0; i < packLoader.blocks.items.length; i++)
    {
      // Each cache picture wraps its block in mode 1 and takes the block's pending flag, the pack
      // scale and slot i. The block itself points at its decoded texture.
      Block block = (Block)packLoader.blocks.get(i);
      Picture picture = new Picture();
      picture.mode = 1;
      picture.sourcePicture = block;
      int imageIndex = block.textureIndex;

      block.picture = ((Picture)pictures.get(imageIndex));

      picture.pending = block.pending;
      picture.density = pack.scale;
      picture.slot = (i | 0);
      this.model.loader.sprites.items[i] = picture;

      this.model.loader.useCounts.data[i] = 0;
    }

    // Runs after the cache is filled, because readSections fetches tile references with getSprite.
    // The false argument turns off yielding between runs.
    readSections(new ResourceFile(pack.getEntry(1).data), false);

    // Uses the same lock as the draw methods. done and the null listener are set together here,
    // after every table is built, so a draw sees either the loading state or finished tables.
    synchronized (this) {
      if (this.pendingLayers != null) {
        for (int i = this.pendingLayers.items.length - 1; i >= 0; i--) {
          Sprite sprite = (Sprite)this.pendingLayers.items[i];
          // Each pending sprite gets buffers sized from its model's counts, skipping any count of
          // zero or less. It then takes its anchors from layerCount and paletteIndex before
          // applyFrame(0, 0, 0).
          if (sprite.model.mapWidth > 0) {
            sprite.atlas = new ByteBuffer(sprite.model.mapWidth);
          }
          if (sprite.model.mapHeight > 0) {
            sprite.timers = new ShortBuffer(sprite.model.mapHeight);
          }
          if (sprite.model.spriteCount > 0) {
            sprite.effects = new IntList(sprite.model.spriteCount);
          }
          sprite.anchorX = sprite.model.layerCount;
          sprite.anchorY = sprite.model.paletteIndex;
          sprite.applyFrame(0, 0, 0);
        }
        this.pendingLayers = null;
      }

      this.listener = null;
      this.done = true;
    }
  }

  @Override
  public final void readFrom(InputStream stream)
  {
    // The pack is named after the payload when one is set, otherwise after label, which run fills
    // with the network address. started is passed on to readPack.
    ResourcePack pack = new ResourcePack();
    if (this.payload != null) {
      pack.currentPath = this.payload.value;
    }
    else {
      pack.currentPath = this.label;
    }

    pack.readPack(stream, this.started);
    buildFromStreams(pack);
  }

  /**
   * Builds at once from a pack made from the name, without the loading state that startLoad sets.
   */
  public final void loadByName(Text name)
  {
    String str = name.value;
    buildFromStreams(new ResourcePack(str));
  }

  /**
   * Until the build finishes, draws are forwarded to sprite. started stays true unless run finds a
   * local copy and clears it.
   */
  public final void startLoad(Text name, Sprite sprite) {
    this.done = false;
    this.listener = sprite;

    this.started = true;
    // A new Text holding the same value, which run and readFrom read as the resource name.
    this.payload = new Text(name.value);

    ResourceLoader.load(this, true);
  }

  /**
   * Finds the tile through mask maskIndex at cellIndex, takes that tile's frame list for
   * orientation layer, and draws the frames from last to first at whole-unit offsets with each
   * frame's level. While loading, or while a listener is still set, it only forwards to the
   * listener and returns.
   */
  public final void drawCell(Painter painter, int x, int y, int maskIndex, int cellIndex, int layer)
  {
    synchronized (this) {
      if ((!this.done) || (this.listener != null)) {
        if (this.listener != null) {
          this.listener.draw(painter, x, y);
        }
        return;
      }
    }

    // & 0xFF reads the mask byte as 0 to 255, so a stored byte of -1 selects tile 255.
    Tile tile = (Tile)this.objects.items[(((ByteBuffer)this.cellMasks.items[maskIndex]).data[cellIndex] & 0xFF)];
    ObjectList frames = (ObjectList)tile.cells.items[layer];

    // tile.width is the frame count, and frame.width indexes tileRefs.
    for (int i = tile.width - 1; i >= 0; i--) {
      FrameInfo frame = (FrameInfo)frames.items[i];
      Picture picture = (Picture)this.tileRefs.items[frame.width];
      painter.drawPictureRotated(picture, frame.x + x, frame.y + y, frame.level);
    }
  }

  /**
   * Like drawCell, but offsets are fractional and scaled by scaleX and scaleY, frames are rotated
   * about (x, y) by angle, and each frame's color is multiplied by tint. It waits only on done.
   * Any exception while drawing is caught, which drops the rest of that tile.
   */
  public final void drawSprite(Painter painter, int x, int y, int maskIndex, int cellIndex, int layer, int angle, int scaleX, int scaleY, int tint)
  {
    synchronized (this) {
      if (!this.done) {
        if (this.listener != null) {
          this.listener.draw(painter, x, y);
        }
        return;
      }
    }

    try
    {
      Tile tile = (Tile)this.objects.items[(((ByteBuffer)this.cellMasks.items[maskIndex]).data[cellIndex] & 0xFF)];
      ObjectList frames = (ObjectList)tile.cells.items[layer];

      for (int i = tile.width - 1; i >= 0; i--) {
        FrameInfo frame = (FrameInfo)frames.items[i];
        Picture picture = (Picture)this.tileRefs.items[frame.width];
        // Offsets are stored times 64, and scales are in ten-thousandths. For example,
        // frame.height 160 with scaleX 10000 gives 160 * 10000 / 10000 / 64 = 2.5.
        double offsetX = frame.height * scaleX / 10000.0D / 64.0D;
        double offsetY = frame.fixedY * scaleY / 10000.0D / 64.0D;

        if (angle != 0) {
          // angle is given in ten-thousandths of a degree
          double radians = angle * 3.141592653589793D / 1800000.0D;
          // With angle 900000 the angle is pi / 2, so cos is 0 and sin is 1, and offset (2.5, 0)
          // draws at (x, y + 2.5).
          double cos = Math.cos(radians);
          double sin = Math.sin(radians);
          float drawX = (float)(x + offsetX * cos - offsetY * sin);
          float drawY = (float)(offsetX * sin + (offsetY * cos + y));
          // Frame rotation and angle share one unit, so they are added before dividing by 10000.
          float rotation = (float)((frame.distance + angle) / 10000.0D);
          // scaleW and scaleX are both in ten-thousandths, hence the division by 1e8: the defaults
          // 10000 and 10000 give 1.0.
          float width = (float)(frame.scaleW / 1.0E+008D * scaleX);
          float height = (float)(frame.scaleH / 1.0E+008D * scaleY);
          int color = Painter.multiplyColor(frame.color, tint);
          painter.drawPictureRaw(picture, drawX, drawY, rotation, frame.flipped, width, height, color);
        }
        else {
          float drawX = (float)(x + offsetX);
          float drawY = (float)(y + offsetY);
          float rotation = (float)(frame.distance / 10000.0D);
          float width = (float)(frame.scaleW / 1.0E+008D * scaleX);
          float height = (float)(frame.scaleH / 1.0E+008D * scaleY);
          int color = Painter.multiplyColor(frame.color, tint);
          painter.drawPictureRaw(picture, drawX, drawY, rotation, frame.flipped, width, height, color);
        }
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public final void run() {
    ResourcePack pack = new ResourcePack();
    boolean loaded = pack.loadAsset(this.payload.value);
    if (!loaded) {
      loaded = pack.loadFromFile(this.payload.value);
      if (!loaded) {
        loaded = false;
      }
      else {
        String str = "从rms中读取成功:" + this.payload.value;
        System.out.println(str);
      }
    }
    else {
      String str = "从本地读取成功:" + this.payload.value;
      System.out.println(str);
    }

    if (loaded) {
      // Cleared only on this local path; the network path keeps the value set by startLoad for
      // readFrom.
      this.started = false;
      buildFromStreams(pack);
    }
    else {
      this.label = (ResourceFile.baseUrl + this.payload.value);
      FileLoader.getInstance().enqueue(this);
      String str = "去网络中寻找:" + this.payload.value;
      System.out.println(str);
    }

    System.out.println("====读取结束======");
  }

  /**
   * Decodes the map body in a fixed stream order: ten counts, boards, tile-reference runs, tiles,
   * then cell masks. Later sections depend on earlier ones: old-format tile orientations read
   * picture sizes from tileRefs, and drawing reaches tiles through the masks.
   */
  public final void readSections(ResourceFile file, boolean yieldLoading)
  {
    int[] values = new int[10];
    // The cell layout yields ten values, taken in the order of the assignments below.
    BitLayout.unpackBits(values, this.model.config.cellTable, file);

    this.flags = (byte)values[0];
    this.layerCount = (byte)values[1];
    this.paletteIndex = (byte)values[2];
    this.mapWidth = (short)values[3];
    this.mapHeight = (short)values[4];
    this.spriteCount = (short)values[5];
    this.blockCount = (short)values[6];
    this.tileRefCount = (short)values[7];
    this.objectCount = (short)values[8];
    this.maskCount = (short)values[9];

    // remap the orientation bits through the layout's bit order
    int remapped = 0;
    // Bit b of the raw flags moves to position BitLayout.normalizeCount(b).
    for (int bit = 0; bit < 8; bit++) {
      if ((this.flags >> bit & 0x1) != 0) {
        remapped |= 1 << BitLayout.normalizeCount(bit);
      }
    }
    this.flags = (byte)remapped;

    if (this.blockCount > 0) {
      this.blocks = new ObjectList(this.blockCount);
      for (int n = 0; n < this.blockCount; n++) {
        this.blocks.items[n] = new Board();

        Board board = (Board)this.blocks.items[n];

        MapHeader mapHeader = this.model.config;

        // Box count read with readValue(part11Inv). The boxes then follow as records unpacked with
        // the layer layout.
        int boxCount = file.readValue(mapHeader.part11Inv);

        ObjectList boxes = new ObjectList(boxCount);
        if (boxCount > 0) {
          for (int b = 0; b < boxCount; b++) {
            Box box = new Box();
            boxes.items[b] = box;

            int[] fields = new int[7];

            BitLayout.unpackBits(fields, mapHeader.layerTable, file);

            int index = 0;

            // kind, x, y and pad are sign-extended using part12 to part15. width, height and extra
            // are taken as unpacked.
            box.kind = BitLayout.signExtend(fields[(index++)], mapHeader.part12);

            box.x = (short)BitLayout.signExtend(fields[(index++)], mapHeader.part13);
            box.y = (short)BitLayout.signExtend(fields[(index++)], mapHeader.part14);
            box.pad = (short)BitLayout.signExtend(fields[(index++)], mapHeader.part15);

            box.width = (short)fields[(index++)];
            box.height = (short)fields[(index++)];
            box.extra = (short)fields[(index++)];
          }
        }
        // Slot 0 holds the boxes as read; slots 1 to 7 are filled below.
        board.items[0] = boxes;

        // build the transformed variants enabled in the orientation flags
        byte boardFlags = this.flags;
        ObjectList baseBoxes = (ObjectList)board.items[0];
        // Orientation j gets transformed copies only when flag bit j is set and the first box's
        // kind is not -1. Otherwise slot j shares the slot 0 list, so a change to that list shows
        // in every slot that shares it.
        for (int j = 1; j < 8; j++) {
          if ((1 << j & boardFlags) != 0 && ((Box)baseBoxes.items[0]).kind != -1) {
            Object[] layers = board.items;
            ObjectList turned = new ObjectList(baseBoxes.items.length);
            for (int k = 0; k < baseBoxes.items.length; k++) {
              Box source = (Box)baseBoxes.items[k];
              turned.items[k] = source;
              // Arrays.transform maps the box rectangle for orientation j; kind, pad and extra are
              // copied unchanged.
              Rect2 rect = Arrays.transform(source.x, source.y, source.width, source.height, j);
              Box copy = new Box();
              copy.kind = source.kind;
              copy.x = (short)rect.x;
              copy.y = (short)rect.y;
              copy.width = (short)rect.width;
              copy.height = (short)rect.height;
              copy.pad = source.pad;
              copy.extra = source.extra;
              turned.items[k] = copy;
            }
            layers[j] = turned;
          }
          else {
            board.items[j] = baseBoxes;
          }
        }
      }
    }

    if (this.tileRefCount > 0) {
      this.tileRefs = new ObjectList(this.tileRefCount);
      int index = 0;
      while (index < this.tileRefCount) {
        // Each record is a run of sheet, first sprite and count. For example, sheet 2, first 5,
        // count 3 fills the next three slots with sprites 5, 6 and 7 of that sheet.
        int[] range = new int[3];
        BitLayout.unpackBits(range, this.model.config.blockTable, file);
        int sheet = range[0];
        int first = range[1];
        int count = range[2];
        int offset = 0;
        while (offset < count) {
          this.tileRefs.items[index] = this.model.loader.getSprite(sheet, first + offset, true);
          offset++;
          index++;
        }
        // When yieldLoading is set, the cache may yield after each run; buildFromStreams passes
        // false.
        if (yieldLoading) {
          SpriteCache.yieldLoading();
        }
      }
    }

    if (this.objectCount > 0) {
      this.objects = new ObjectList(this.objectCount);
      for (int t = 0; t < this.objectCount; t++) {
        this.objects.items[t] = new Tile();
        Tile tile = (Tile)this.objects.items[t];
        MapHeader mapHeader = this.model.config;
        int[] counts = new int[2];
        // The group layout gives two counts: height first, then width, which is the number of
        // frames.
        BitLayout.unpackBits(counts, mapHeader.groupTable, file);
        tile.height = (short)counts[0];
        tile.width = (short)counts[1];
        if (tile.width > 0) {
          ObjectList frames = new ObjectList(tile.width);
          for (int f = 0; f < tile.width; f++) {
            frames.items[f] = new FrameInfo();
            FrameInfo frame = (FrameInfo)frames.items[f];
            int[] packed = new int[4];
            BitLayout.unpackBits(packed, mapHeader.objectTable, file);
            frame.width = (short)packed[0];
            // Scaled by 64/100 into the offset stored times 64. For example, a raw 250 becomes
            // 160, and frame.x becomes 160 / 64 = 2.
            frame.height = BitLayout.signExtend(packed[1], mapHeader.part21) * 64 / 100;
            frame.fixedY = BitLayout.signExtend(packed[2], mapHeader.part22) * 64 / 100;
            frame.x = frame.height / 64;
            frame.y = frame.fixedY / 64;
            // From version 10 a mask byte says which optional fields follow. Missing fields take
            // defaults: rotation 0, scales 10000, no flip and effects 0. Older formats take the
            // level from the fourth packed value instead.
            if (MapHeader.version >= 10) {
              byte mask = file.readByte();
              if ((mask & 1) != 0) {
                frame.distance = file.readInt();
              }
              else {
                frame.distance = 0;
              }
              if ((mask & 2) != 0) {
                frame.flipped = true;
              }
              else {
                frame.flipped = false;
              }
              if ((mask & 4) != 0) {
                frame.scaleW = file.readInt();
              }
              else {
                frame.scaleW = 10000;
              }
              if ((mask & 8) != 0) {
                frame.scaleH = file.readInt();
              }
              else {
                frame.scaleH = 10000;
              }
              // absent color channels default to 0xFF
              byte alpha = (mask & 0x10) != 0 ? file.readByte() : (byte)-1;
              byte red = (mask & 0x20) != 0 ? file.readByte() : (byte)-1;
              byte green = (mask & 0x40) != 0 ? file.readByte() : (byte)-1;
              // Channels are read as alpha, red, green, then the low byte, and packed from high
              // byte to low in that order. With no channel bits set the result is 0xFFFFFFFF.
              frame.color = ((mask & 0x80) != 0 ? file.readByte() : (byte)-1) & 0xff | alpha << 24 & ~0xffffff
                  | green << 8 & 0xff00 | red << 16 & 0xff0000;
              // A second mask byte selects the three effect fields.
              byte effectMask = file.readByte();
              if ((effectMask & 1) != 0) {
                frame.effectId = file.readShort();
              }
              else {
                frame.effectId = 0;
              }
              if ((effectMask & 2) != 0) {
                frame.effectMode = file.readByte();
              }
              else {
                frame.effectMode = 0;
              }
              if ((effectMask & 4) != 0) {
                frame.effectValue = file.readByte();
              }
              else {
                frame.effectValue = 0;
              }
              frame.updateLevel();
            }
            else {
              frame.level = (byte)BitLayout.normalizeCount(packed[3]);
            }
          }
          tile.cells.items[0] = frames;
        }

        // build the transformed variants enabled in the orientation flags
        ObjectList pictures = this.tileRefs;
        byte tileFlags = this.flags;
        if (tile.width > 0) {
          ObjectList baseFrames = (ObjectList)tile.cells.items[0];
          // As with boards, flag bit j gives orientation j its own frame list; otherwise it shares
          // list 0.
          for (int j = 1; j < 8; j++) {
            if ((1 << j & tileFlags) != 0) {
              Object[] cells = tile.cells.items;
              ObjectList turned;
              if (tile.width > 0) {
                ObjectList sourceFrames = (ObjectList)tile.cells.items[0];
                turned = new ObjectList(tile.width);
                for (int k = 0; k < tile.width; k++) {
                  FrameInfo from = (FrameInfo)sourceFrames.items[k];
                  turned.items[k] = new FrameInfo();
                  FrameInfo to = (FrameInfo)turned.items[k];
                  to.width = from.width;
                  // From version 10 the offsets and rotation are remapped directly. Case 1, for
                  // example, negates y, maps rotation d to 1800000 - d and toggles flip.
                  if (MapHeader.version >= 10) {
                    switch (j) {
                      case 0:
                        to.x = from.x;
                        to.y = from.y;
                        to.height = from.height;
                        to.fixedY = from.fixedY;
                        to.distance = from.distance;
                        to.flipped = from.flipped;
                        break;
                      case 1:
                        to.x = from.x;
                        to.y = -from.y;
                        to.height = from.height;
                        to.fixedY = -from.fixedY;
                        to.distance = 1800000 - from.distance;
                        to.flipped = !from.flipped;
                        break;
                      case 2:
                        to.x = -from.x;
                        to.y = from.y;
                        to.height = -from.height;
                        to.fixedY = from.fixedY;
                        to.distance = -from.distance;
                        to.flipped = !from.flipped;
                        break;
                      case 3:
                        to.x = -from.x;
                        to.y = -from.y;
                        to.height = -from.height;
                        to.fixedY = -from.fixedY;
                        to.distance = from.distance - 1800000;
                        to.flipped = from.flipped;
                        break;
                      case 4:
                        to.x = -from.y;
                        to.y = -from.x;
                        to.height = -from.fixedY;
                        to.fixedY = -from.height;
                        to.distance = from.distance - 2700000;
                        to.flipped = !from.flipped;
                        break;
                      case 5:
                        to.x = -from.y;
                        to.y = from.x;
                        to.height = -from.fixedY;
                        to.fixedY = from.height;
                        to.distance = from.distance + 2700000;
                        to.flipped = from.flipped;
                        break;
                      case 6:
                        to.x = from.y;
                        to.y = -from.x;
                        to.height = from.fixedY;
                        to.fixedY = -from.height;
                        to.distance = from.distance - 900000;
                        to.flipped = from.flipped;
                        break;
                      case 7:
                        to.x = from.y;
                        to.y = from.x;
                        to.height = from.fixedY;
                        to.fixedY = from.height;
                        to.distance = from.distance + 2700000;
                        to.flipped = !from.flipped;
                        break;
                      default:
                        break;
                    }
                    // Brings rotation into 0 to 3599999. For example, case 3 with d 300000 gives
                    // -1500000, which becomes 2100000.
                    while (to.distance < 0) {
                      to.distance += 3600000;
                    }
                    to.distance %= 3600000;
                    to.scaleW = from.scaleW;
                    to.scaleH = from.scaleH;
                    to.color = from.color;
                    to.effectId = from.effectId;
                    to.effectMode = from.effectMode;
                    to.effectValue = from.effectValue;
                    to.updateLevel();
                  }
                  else {
                    // Older formats look the new level up in rotationTable and transform the
                    // frame's rectangle. Levels 4 and above swap the picture's width and height
                    // first.
                    to.level = MapHeader.rotationTable[from.level][j];
                    int pictureHeight;
                    int pictureWidth;
                    if (from.level < 4) {
                      pictureWidth = ((Picture)pictures.items[from.width]).getWidth();
                      pictureHeight = ((Picture)pictures.items[from.width]).getHeight();
                    }
                    else {
                      pictureHeight = ((Picture)pictures.items[from.width]).getWidth();
                      pictureWidth = ((Picture)pictures.items[from.width]).getHeight();
                    }
                    // Picture sizes go through Conversions.toFixed to match the stored offsets,
                    // and the new corner is turned back into whole units with Conversions.toInt.
                    Rect2 rect = Arrays.transform(from.height, from.fixedY, Conversions.toFixed(pictureWidth), Conversions.toFixed(pictureHeight), j);
                    to.height = rect.x;
                    to.fixedY = rect.y;
                    to.x = Conversions.toInt(to.height);
                    to.y = Conversions.toInt(to.fixedY);
                  }
                }
              }
              else {
                turned = null;
              }
              cells[j] = turned;
            }
            else {
              tile.cells.items[j] = baseFrames;
            }
          }
        }
      }
    }

    // Each mask is a length read with readValue(part25Inv), followed by that many tile indices
    // read with readValue(part24Inv). A mask of length zero leaves its slot null.
    if (this.maskCount > 0) {
      this.cellMasks = new ObjectList(this.maskCount);
      for (int m = 0; m < this.maskCount; m++) {
        // objectCount is reused for the mask length, so after this loop it holds the last mask's
        // length, not the tile count.
        this.objectCount = (short)file.readValue(this.model.config.part25Inv);
        if (this.objectCount > 0) {
          this.cellMasks.items[m] = new ByteBuffer(this.objectCount);
          for (int k = 0; k < this.objectCount; k++) {
            ((ByteBuffer)this.cellMasks.items[m]).data[k] = (byte)file.readValue(this.model.config.part24Inv);
          }
        }
      }
    }
  }
}
