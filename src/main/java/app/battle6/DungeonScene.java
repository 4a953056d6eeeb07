/*
 * Shows a dungeon level map with one marker per area of the current level and lets the player open
 * an area or step between levels. The first updateTree call builds the layout page. The first
 * level pass then loads the map, places markers and sets the nav buttons, and reloadLevel repeats
 * that pass after a level change. Each frame, input may pick an unlocked marker, which writes its
 * area id into gameState and opens another scene. sprites3 is shared by updateTree, draw and
 * getImage, and update() undoes the setup, popping the pak pushed during it.
 */
package app.battle6;

import app.platform.GameState;

import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.IndexSearcher;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.sprite.Box;
import app.sprite.Sprite;
import app.sprite.TileMap;
import app.base.BaseState;
import game.logic.buff.BuffRules;
import game.stage.MapInfo;
import sprite.Scene;
import sprite.Actor;

public final class DungeonScene extends Scene {
   /**
    * Guards the one-time layout setup in updateTree; draw renders nothing until it is true.
    */
   public boolean initialized;
   public AnimationCursor container;
   /**
    * Markers (SpriteBounds) for the current level in sorted key order, rebuilt on each level
    * change; null until the first level is built.
    */
   public ObjectList sprites3;
   public PageList stage;
   public SpiritUpgrade gameState;
   public TileMap roadLayer;
   public Sprite mapData;
   public app.sprite.Scene mapView;
   public IndexSearcher scratchList;
   public ObjectMap levelConfig;
   /**
    * Set false by the setup block, so level content is built on the first frame after it, never in
    * the constructor.
    */
   public boolean started;

   public DungeonScene() {
      this.mapData = null;
      this.sprites3 = null;
      this.levelConfig = null;
   }

   @Override
   public final void updateTree() {
      if(!this.initialized) {
         LoadingScreen.start();
         this.initialized = true;
         // Paired with popPak in update(), which is the teardown for this setup.
         game.serverLogic.pushPak();
         this.tag = game.subscreenFuBenMap;
         this.stage = game.buildRenderInfo();
         this.scratchList = new IndexSearcher();
         this.stage.load(51, -1);
         this.container = this.stage.createView(51);
         this.container.setBounds(0, 0, screenWidth, screenHeight);
         ((ButtonView)this.container.nodeAt(2)).text = game.npcNameData.getName(701);
         this.started = false;
         LoadingScreen.setProgress(100);
      }

      if(!this.started) {
         this.started = true;
         this.gameState = game.dungeonData;
         this.levelConfig = game.dungeonEnemies.getLevel(this.gameState.level);
         this.initMap();
         this.createMonsters();
         game.playerStats.play(6);
         this.updateNavButtons();
      }

      Scene.updateScene(this);
      // The result codes match the node indices updateNavButtons uses: 5 is the next button and 6
      // the previous one, each changing the level by one and rebuilding it.
      switch(this.container.processInput()) {
      case 1:
         game.playerStats.playSound(0);
         game.saveBase.restoreScene();
         break;
      case 5:
         ++this.gameState.level;
         this.reloadLevel();
         break;
      case 6:
         --this.gameState.level;
         this.reloadLevel();
      }

      int count = this.sprites3.size();

      // Two-step pick per marker: a start hit inside its rect highlights it (row 1), and a later
      // pointer hit inside while still highlighted picks it. For example, press on a marker, then
      // release over it on a later frame: picked. Release elsewhere: only the highlight is
      // cleared.
      for(int index = 0; index < count; ++index) {
         SpriteBounds marker = (SpriteBounds)this.sprites3.get(index);
         app.sprite.Scene view = this.mapView;
         boolean picked = false;
         // Locked markers (enabled false) ignore input and can never be picked.
         if(marker.enabled) {
            Rect2 rect = marker.screenRect(view);
            if(GameState.isStartHit(rect.x, rect.y, rect.width, rect.height)) {
               marker.highlighted = true;
               marker.sprite.setRow(1);
            } else if(GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height)) {
               marker.sprite.setRow(0);
               if(marker.highlighted) {
                  marker.highlighted = false;
                  picked = true;
               } else {
                  marker.highlighted = false;
               }
            }

            // a completed pick skips the release check
            if(!picked && GameState.isReleasedNow(134217728)) {
               marker.highlighted = false;
               marker.sprite.setRow(0);
            }
         }

         // The area id becomes the chapter read by the scene created next, with mode reset to 0.
         if(picked) {
            game.playerStats.playSound(0);
            SpiritUpgrade owner = this.gameState;
            owner.chapter = marker.layer;
            owner.mode = 0;
            owner.game.saveBase.createScene(7, 1, false);
         }
      }

      Scene.handleInput(this);
   }

   /**
    * Appends ".pak" to the given name before loading; initMap passes names that already carry the
    * level number.
    */
   private static TileMap loadPackedMap(Text name) {
      TileMap map = new TileMap();
      Text suffix = new Text();
      suffix.setValue(".pak");
      map.loadByName(name.concatText(suffix));
      return map;
   }

   /**
    * initMap must run before createMonsters, because markers read mapData frames and roadLayer.
    */
   private void reloadLevel() {
      this.levelConfig = game.dungeonEnemies.getLevel(this.gameState.level);
      this.initMap();
      this.createMonsters();
      this.updateNavButtons();
   }

   /**
    * Title text id is 701 plus the level, so level 3 shows name 704. The previous button shows
    * only above level 0.
    */
   private void updateNavButtons() {
      ButtonView title = (ButtonView)this.container.nodeAt(2);
      int textId = 701 + this.gameState.level;
      title.text = game.npcNameData.getName(textId);
      AnchoredNode nextButton = (AnchoredNode)this.container.nodeAt(5);
      AnchoredNode prevButton = (AnchoredNode)this.container.nodeAt(6);
      if(this.gameState.level > 0) {
         prevButton.visible = true;
         int kind = this.gameState.level;
      } else {
         prevButton.visible = false;
      }

      if(this.gameState.level < game.dungeonEnemies.count) {
         nextButton.visible = true;
         int kind = this.gameState.level;
         int owned = this.gameState.extras.size();
         int levelsUpToCurrent = this.gameState.level + 1;
         int total = 0;

         // Sums entries of levels 0 through the current one; e.g. levels holding 4 and 5 entries
         // give 9 at level 1, so 10 owned extras show the next button and 9 hide it.
         for(int level = 0; level < levelsUpToCurrent; ++level) {
            total += game.dungeonEnemies.getLevel(level).size();
         }

         // the next level stays shown only when more entries are owned than the levels so far hold
         if(owned > total) {
            return;
         }
      }

      // Reached when the level is not below the count or too few entries are owned.
      nextButton.visible = false;
   }

   /**
    * Builds a fresh view with four empty layers, sized to the map sprite, scaled to fit the screen
    * and with the map centered in cell space.
    */
   private void initMap() {
      this.roadLayer = new TileMap();
      Text roadName = new Text();
      roadName.setValue("fubendao");
      this.roadLayer = loadPackedMap(roadName.appendInt(this.gameState.level));
      Text mapName = new Text();
      mapName.setValue("fubenmap");
      this.mapData = Sprite.create(loadPackedMap(mapName.appendInt(this.gameState.level)));
      this.mapView = new app.sprite.Scene();
      this.mapView.reversed = true;
      this.mapView.lowLayer = 0;
      this.mapView.highLayer = 4;
      this.mapView.forward = false;
      this.mapView.state = 4;

      for(int layer = 0; layer < this.mapView.state; ++layer) {
         ObjectList layerList = new ObjectList();
         this.mapView.layers.add((BaseState)layerList);
      }

      this.mapView.height = this.mapData.bounds.height;
      this.mapView.width = this.mapData.bounds.width;
      this.mapView.ensureBuilder();
      this.mapView.builder.setSize(this.mapView.width, this.mapView.height);
      // fit the map to the screen along the tighter side and center it along the other
      if(screenWidth * this.mapView.height > screenHeight * this.mapView.width) {
         this.mapView.builder.setScale(screenHeight, this.mapView.height);
         int left = (screenWidth - this.mapView.width * this.mapView.builder.scaleX / this.mapView.builder.scaleY) / 2;
         this.mapView.builder.setBase(left, 0);
      } else {
         this.mapView.builder.setScale(screenWidth, this.mapView.width);
         int top = (screenHeight - this.mapView.height * this.mapView.builder.scaleX / this.mapView.builder.scaleY) / 2;
         this.mapView.builder.setBase(0, top);
      }

      this.mapView.addToLayer(3, this.mapData);
      int centerX = this.mapView.width / 2;
      int centerY = this.mapView.height / 2;
      this.mapData.setCellPosition(centerX, centerY);
   }

   /**
    * Area ids run on across levels, so offset counts the entries of all earlier levels. Example:
    * offset 9 and area id 12 give frame (3 % 100) - 1 = 2, the third frame box of this map. Ids
    * whose frame is beyond the map's frame count get no marker.
    */
   private void createMonsters() {
      this.sprites3 = new ObjectList();
      ObjectList keys = this.levelConfig.keys();
      BuffRules.sortKeys(keys, true);
      int keyCount = keys.size();
      int offset = 0;

      for(int level = 0; level < this.gameState.level; ++level) {
         offset += game.dungeonEnemies.getLevel(level).size();
      }

      for(int index = 0; index < keyCount; ++index) {
         Text key = (Text)keys.get(index);
         MapInfo info = (MapInfo)this.levelConfig.getEntry(key);
         int areaId = info.areaId.toInt();
         // frame of this area within the current level's map
         int frame = (areaId - offset) % 100 - 1;
         ObjectList frames = this.mapData.frames;
         if(frame < frames.size()) {
            Box box = (Box)frames.get(frame);
            SpriteBounds marker = new SpriteBounds();
            // Locked areas still get a marker, but hidden and disabled, so they keep their place
            // in sprites3 and their getImage index.
            boolean unlocked = this.gameState.extras.hasKey(key);
            marker.layer = areaId;
            TileMap road = this.roadLayer;
            Sprite map = this.mapData;
            marker.sprite = Sprite.create(road);
            marker.sprite.setColumn(frame);
            // Marker sits at the center of its frame box, shifted by the map sprite's cell
            // position.
            int centerX = box.x + box.width / 2 + map.cellX;
            int centerY = box.y + box.height / 2 + map.cellZ;
            marker.sprite.setCellPosition(centerX, centerY);
            marker.enabled = unlocked;
            marker.sprite.visible = unlocked;
            this.mapView.insert(marker.sprite);
            marker.text = game.npcNameData.getName(areaId);
            marker.label = info.desc;
            this.sprites3.add(marker);
         }
      }

   }

   /**
    * Paints the background, map and layout, then captions above each enabled marker. The
    * description goes in small text nearest the marker and the name one line higher.
    */
   @Override
   public final void draw(Painter painter) {
      if(this.initialized) {
         int color = Painter.multiplyColor(this.zOrder, this.alpha);
         this.container.offsetX = (short)sprite.Sprite.getGlobalX(this);
         this.container.offsetY = (short)sprite.Sprite.getGlobalY(this);
         this.container.scale = color;
         painter.fillRect(0, 0, Screen.getWidth(), Screen.getHeight(), -16559724);
         this.mapView.render(painter);
         this.container.draw(painter);
         int count = this.sprites3.size();

         for(int index = 0; index < count; ++index) {
            SpriteBounds marker = (SpriteBounds)this.sprites3.get(index);
            app.sprite.Scene view = this.mapView;
            if(marker.enabled) {
               int screenX = view.builder.toScreenX(marker.sprite.cellX);
               // Moves up half the sprite height, converted to screen units with the same scale
               // ratio as the map.
               int screenY = view.builder.toScreenY(marker.sprite.cellZ) - marker.sprite.bounds.height / 2 * view.builder.scaleX / view.builder.scaleY;
               Text caption = new Text();
               caption = caption.concatText(marker.text);
               if(marker.label != null) {
                  caption = caption.concatText(marker.label);
               }

               int textY = screenY + 5;
               if(marker.label != null) {
                  Painter.setTextSize(10);
                  painter.drawTextAligned(marker.label, -16777216, -1, screenX, textY, 1, 1, 0, 33);
                  textY -= Painter.getLineHeight();
               }

               Painter.setTextSize(14);
               painter.drawTextAligned(marker.text, -5297918, -1, screenX, textY, 1, 1, 495, 33);
            }
         }

         Scene.drawScene(this, painter);
      }
   }

   @Override
   public final void addChild(Actor actor) {
      sprite.Sprite.addPending(this, actor);
   }

   @Override
   public final void removeSprite(sprite.Sprite node, Actor actor) {
      Scene.removeSprite(this, node, actor);
   }

   @Override
   public final void addSprite(sprite.Sprite node, Actor actor) {
      Scene.addSprite(this, node, actor);
   }

   @Override
   public final sprite.Sprite findChild(Text name, boolean recursive) {
      return Scene.findSprite(this, name, recursive);
   }

   /**
    * Teardown: clears the layout page and sprites and pops the pak pushed during setup.
    */
   @Override
   public final void update() {
      this.stage.clear();
      Scene.resetSprites(this);
      game.serverLogic.popPak();
   }

   @Override
   public final boolean isBusy() {
      return sprite.Sprite.hasChildren(this);
   }

   /**
    * Ids below 1000 address layout nodes; 1000 plus i addresses marker i, so 1002 is the third
    * marker. Out-of-range ids, and any marker id before the first level is built, give null.
    */
   @Override
   public final Rect2 getImage(int id) {
      Rect2 rect;
      // ids from 1000 up address the map markers instead of layout nodes
      if(id < 1000) {
         rect = this.container.boundsFor(id);
      } else {
         int markerIndex = id - 1000;
         if(this.sprites3 != null && markerIndex < this.sprites3.size()) {
            rect = ((SpriteBounds)this.sprites3.get(markerIndex)).screenRect(this.mapView);
         } else {
            rect = null;
         }
      }

      return rect;
   }
}
