/*
 * Breeding island screen. It shows a list of plots, a grid of pets able to breed, and the chosen
 * pair, which wander over the island image. openBreedIsland builds the layout and wires
 * BreedAction instances to the plot list (mode 2) and the pet grid (mode 1). Picking pets fills
 * breedSlots, and the breed button in updateTree checks for a full pair and a free plot before
 * playing an effect whose finish handler (mode 4) sends the request. handlePlot turns a tapped
 * plot into a hatch page or a gem dialog. refreshCells keeps breedSlots and cells apart by
 * template id.
 */
package app.breed;

import app.platform.GameState;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.pet5.PetSortComparator;
import battle.PakAnimation;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Screen;
import app.ColorPalette;
import app.land.PlotSlot;
import app.pet.Pet;
import app.pet.PetSortEntry;
import sprite.Actor;
import sprite.Sprite;
import sprite.FinishHandler;
import sprite.Scene;
import app.ordered.ListSorter;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.dialog.ScrollableList;

public final class BreedIsland extends Scene {
   /**
    * Render info holding layout 120, from which map and the hatch page views are created.
    */
   public PageList scene;
   /**
    * View of layout 120. Node 18 is the title button, 19 the island image and wander area, 6 the
    * plot list bounds, and 7 the pet grid bounds.
    */
   public AnimationCursor map;
   public FinishHandler breedAction;
   /**
    * Title text with $0 already filled in, kept so the title can be restored after the pair
    * changes.
    */
   public Text title;
   /**
    * VillageSlotData for the chosen pets; mode 1 never lets it grow past two.
    */
   public ObjectList breedSlots;
   /**
    * Pets shown in the grid, rebuilt by refreshCells and shrunk by mode 1 picks.
    */
   public ObjectList cells;
   public ScrollableList cellList = (ScrollableList)BreedIsland.current;

   public BreedIsland() {
      // Paired with popPak in update when the scene is torn down.
      this.game.serverLogic.pushPak();
      this.scene = this.game.buildRenderInfo();
      this.breedSlots = new ObjectList();
      this.cells = new ObjectList();
   }

   @Override
   public final Sprite findChild(Text name, boolean deep) {
      return Scene.findSprite(this, name, deep);
   }

   @Override
   public final Rect2 getImage(int index) {
      return null;
   }

   @Override
   public final void update() {
      this.scene.clear();
      Scene.resetSprites(this);
      this.game.serverLogic.popPak();
      // openBreedIsland sets this to null; when set, it is notified with a null item after
      // teardown.
      if(this.breedAction != null) {
         this.breedAction.detach(null);
      }

   }

   public final void handlePlot(PlotSlot plot) {
      // Four outcomes: a locked plot leads to the unlock dialog; an active plot with time left
      // leads to the finish-now dialog; an active plot that is done shows the hatch page; a plot
      // that is unlocked but idle does nothing.
      if(plot.planted) {
         if(plot.active) {
            int now = this.game.mapHolder2.currentTime();
            int remaining = plot.endTime - now;
            // Zero counts as done, which is what mode 3 relies on after setting endTime to now.
            if(remaining <= 0) {
               // breeding is done: show the hatched pet
               VillageBreedPage page = new VillageBreedPage();
               page.village = plot;
               page.controller = null;
               // The hatch panel is frame 15 of the same layout 120, built into the page's own
               // view.
               page.ui.load(120, -1);
               page.page = page.ui.createView(120);
               page.page.frameIndex = 15;
               page.page.refreshSize();
               PetSortEntry entry = page.game.pets.petIndex.getPet(plot.plantId);
               ((app.layout.Sprite)page.page.nodeAt(13)).image = page.game.serverLogic.getPak(entry.id, null);
               GameLayer nameLayer = (GameLayer)page.page.nodeAt(15);
               ColorPalette palette = page.game.palette;
               // The name colour is picked by the entry's slot value.
               Text nameColor = ColorPalette.colorForRank(entry.slot);
               nameLayer.text = page.game.npcNameData.formatName(entry.id, nameColor);
               int element = entry.comparator.rank;
               int rank = entry.rank;
               GameLayer infoLayer = (GameLayer)page.page.nodeAt(27);
               Text info = infoLayer.text;
               Text elementName = page.game.npcNameData.getName(element);
               // Fills $0 to $3 in the info text in turn: element name, rank name, star-coloured
               // power, and count.
               info = info.replaceAll(page.game.tokenDollar0, elementName);
               Text rankName = page.game.npcNameData.getName(rank);
               info = info.replaceAll(page.game.tokenDollar1, rankName);
               // The power value is computed for this entry at the plot's star level.
               int slotLevel = page.game.pets.bag.calcPowerFor(entry, 1, plot.starLevel);
               Text starPrefix = new Text("`c");
               ColorPalette starPalette = page.game.palette;
               // The power value is wrapped between the `c and `C markers, after the colour chosen
               // for the star level.
               Text starText = starPrefix.concatText(ColorPalette.colorForRank(plot.starLevel)).appendInt(slotLevel).concat("`C");
               info = info.replaceAll(page.game.tokenDollar2, starText);
               Text count = Text.fromInt(entry.count);
               infoLayer.text = info.replaceAll(page.game.tokenDollar3, count);
               GameLayer statsLayer = (GameLayer)page.page.nodeAt(16);
               Text stats = statsLayer.text;
               // Fills $0 to $4 of the stats text with base HP, crit rate, the two slot values,
               // and the skill name.
               stats = stats.replaceAll(page.game.tokenDollar0, Text.fromInt(entry.comparator.baseHp));
               stats = stats.replaceAll(page.game.tokenDollar1, Text.fromInt(entry.comparator.baseCritRate));
               stats = stats.replaceAll(page.game.tokenDollar2, Text.fromInt(entry.comparator.baseSlotF));
               stats = stats.replaceAll(page.game.tokenDollar3, Text.fromInt(entry.comparator.baseSlotE));
               Text skillName = page.game.npcNameData.getName(entry.comparator.jueZhaoId);
               statsLayer.text = stats.replaceAll(page.game.tokenDollar4, skillName);
               app.layout.Sprite backlight = (app.layout.Sprite)page.page.nodeAt(20);
               Text backlightName = new Text("petbacklight");
               // The first call's result is discarded; the image used is the one fetched on the
               // next line.
               page.game.serverLogic.getPak(backlightName);
               backlight.image = page.game.serverLogic.getPak(backlightName, null);
               Rect2 backlightBounds = page.page.boundsFor(20);
               // Scales are fixed-point with 10000 meaning 1.0. For example, bounds 200 wide over
               // an image 100 wide gives 20000, twice the size, so the backlight fills node 20.
               backlight.image.scaleW = backlightBounds.width * 10000 / backlight.image.bounds.width;
               backlight.image.scaleH = backlightBounds.height * 10000 / backlight.image.bounds.height;
               // Columns are zero-based: slot 1, element 1 and star level 1 each select column 0,
               // and rank 101 selects column 0 on the next lines.
               backlight.image.setColumn(entry.slot - 1);
               ((app.layout.Sprite)page.page.nodeAt(25)).image.setColumn(element - 1);
               ((app.layout.Sprite)page.page.nodeAt(14)).image.setColumn(rank - 101);
               app.layout.Sprite starSprite = (app.layout.Sprite)page.page.nodeAt(26);
               starSprite.image.setColumn(plot.starLevel - 1);
               ((ImageDrawNode)page.page.nodeAt(24)).visible = page.game.pets.isOwned(entry.id);
               int x = (page.screenWidth - page.page.width) / 2;
               int y = (page.screenHeight - page.page.height) / 2;
               // Centres the page but keeps it at least 28 down. For example, screen height 320
               // and page height 300 give y 10, which is raised to 28.
               if(y < 28) {
                  y = 28;
               }

               page.page.offsetX = (short)x;
               page.page.offsetY = (short)y;
               MoveAnimation animation = new MoveAnimation();
               MoveAnimation.start(animation, page, false, 6, 0, 255);
               Sprite.startDrag(page, animation, x, y, page.page.width, page.page.height);
            } else {
               // still breeding: offer to finish it right away for gems
               BreedAction action = new BreedAction();
               action.init(this, 3);
               Text dialogTitle = new Text("\u7acb\u5373\u5b75\u5316");
               Text message = new Text("\u662f\u5426\u6d88\u8017$0\u94bb\u77f3\u7acb\u5373\u5b75\u5316\uff1f");
               // The cost shown is worked out now; mode 3 recomputes it when the dialog is
               // confirmed.
               Text cost = Text.fromInt(this.game.bookData.costTable.getBreedCost(remaining));
               message = message.replaceAll(this.game.tokenDollar0, cost);
               (new DialogBox()).open(dialogTitle, message, 6, action, null);
            }
         }
      } else {
         // locked plot: offer to unlock it for gems
         BreedAction action = new BreedAction();
         action.init(this, 5);
         Text dialogTitle = new Text("\u89e3\u9501");
         Text message = new Text("\u662f\u5426\u6d88\u8017$0\u94bb\u77f3\u89e3\u9501\uff1f");
         // The price shown is for the plot findFreeCell returns, which is the same index mode 5
         // charges for and unlocks.
         int plotIndex = this.game.plotManager.findFreeCell();
         Text cost = Text.fromInt(this.game.plotManager.coinPrices.get(plotIndex));
         message = message.replaceAll(this.game.tokenDollar0, cost);
         (new DialogBox()).open(dialogTitle, message, 6, action, null);
      }

   }

   @Override
   public final void addChild(Actor actor) {
      Sprite.addPending(this, actor);
   }

   @Override
   public final void addSprite(Sprite child, Actor actor) {
      Scene.addSprite(this, child, actor);
   }

   /**
    * Node 18 is the title button, and its text is replaced outright.
    */
   public final void setTitle(Text text) {
      ((ButtonView)this.map.nodeAt(18)).text = text;
   }

   @Override
   public final void draw(Painter painter) {
      this.map.offsetX = (short)Sprite.getGlobalX(this);
      this.map.offsetY = (short)Sprite.getGlobalY(this);
      // The combined zOrder/alpha value is also passed to each pet sprite below, so the pets
      // follow the panel's fade.
      this.map.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // The pets are drawn after the map, so they appear over the island image, and before the
      // child sprites, so lists, grids and dialogs stay on top.
      Rect2 area = this.map.boundsFor(19);
      this.map.draw(painter);
      int count = this.breedSlots.size();
      if(count > 0) {
         for(int i = 0; i < count; ++i) {
            VillageSlotData slot = (VillageSlotData)this.breedSlots.get(i);
            // Only slots whose sprite finished loading (locked) are drawn; updateTree sets that
            // flag.
            if(slot.locked) {
               slot.sprite.loopCount = this.map.scale;
               slot.sprite.draw(painter, area.x, area.y);
            }
         }
      }

      // Draws the child sprites (plot list, pet grid, dialogs, effects) last.
      Scene.drawScene(this, painter);
   }

   @Override
   public final void updateTree() {
      Scene.updateScene(this);
      // The panel's buttons and pet movement run only while no child sprite such as a dialog or
      // breed effect is pending.
      if(!Sprite.hasChildren(this)) {
         switch(this.map.processInput()) {
         case 1: {
            this.game.playerStats.playSound(0);
            MoveAnimation animation = new MoveAnimation();
            // Result 1 plays sound 0 and removes the island with an animation running from 255 to
            // 0.
            MoveAnimation.start(animation, this, true, 6, 255, 0);
            this.parent.removeSprite(this, animation);
            break;
         }
         case 4: {
            // Result 4 is the breed button; it needs a full pair before looking for a plot.
            if(this.breedSlots.size() >= 2) {
               int plotCount = this.game.plotManager.cells.size();
               int i = 0;
               PlotSlot freePlot;
               while(true) {
                  if(i >= plotCount) {
                     freePlot = null;
                     break;
                  }

                  freePlot = (PlotSlot)this.game.plotManager.cells.get(i);
                  // Same free-plot test mode 4 uses, so the effect starts only if mode 4 will find
                  // a plot.
                  if(!freePlot.active && freePlot.planted) {
                     break;
                  }

                  ++i;
               }

               if(freePlot == null) {
                  this.game.playerStats.playSound(13);
                  Text message = new Text("\u6ca1\u6709\u7a7a\u4f4d\u5566\u3002");
                  (new MenuPanel()).openAt(message, 1, null);
                  break;
               }

               this.game.playerStats.playSound(0);
               BreedAction action = new BreedAction();
               action.init(this, 4);
               PakAnimation effect = new PakAnimation();
               effect.setSource(new Text("breed"), Screen.getWidth() / 2, Screen.getHeight() / 2);
               // Breeding is sent by mode 4 through the effect's finish handler, not here.
               effect.finishHandler = action;
               Sprite.addPending(this, effect);
               break;
            }

            // Fewer than two pets chosen: an error sound and a message are shown, and nothing else
            // changes.
            this.game.playerStats.playSound(13);
            Text message = new Text("\u5fc5\u987b\u9009\u62e9\u4e24\u53ea\u602a\u517d\u624d\u80fd\u7e41\u6b96\u3002");
            (new MenuPanel()).openAt(message, 1, null);
            break;
         }
         default:
            break;
         }

         int count = this.breedSlots.size();
         if(count > 0) {
            Rect2 area = this.map.boundsFor(19);

            // let the chosen pets wander around the island
            for(int i = 0; i < count; ++i) {
               VillageSlotData slot = (VillageSlotData)this.breedSlots.get(i);
               // The sprite is loaded lazily and placed at a random spot inside area. row and col
               // hold the current target x and z, not grid indexes.
               if(slot.sprite == null) {
                  slot.sprite = this.game.serverLogic.getPak(slot.pet.template.id, null);
                  int startX = this.game.random.nextInt(0, area.width);
                  int startY = this.game.random.nextInt(0, area.height);
                  slot.sprite.setCellPosition(startX, startY);
                  slot.row = this.game.random.nextInt(0, area.width);
                  slot.col = this.game.random.nextInt(0, area.height);
               }

               // Once the sprite's model is loaded, the slot is marked ready, scaled to 7000
               // (70%), and set to column 2.
               if(!slot.locked && slot.sprite.model.isDone()) {
                  slot.locked = true;
                  slot.sprite.scaleW = 7000;
                  slot.sprite.scaleH = 7000;
                  slot.sprite.setColumn(2);
               }

               if(slot.locked) {
                  // On reaching its target, the pet picks a new one. Otherwise it steps one unit
                  // per axis each tick; for example, cellX 10 with row 13 moves to 11, 12, then
                  // 13.
                  if(slot.sprite.cellX == slot.row && slot.sprite.cellZ == slot.col) {
                     slot.row = this.game.random.nextInt(0, area.width);
                     slot.col = this.game.random.nextInt(0, area.height);
                  } else {
                     if(slot.sprite.cellX > slot.row) {
                        slot.sprite.setX(slot.sprite.cellX - 1);
                     } else if(slot.sprite.cellX < slot.row) {
                        slot.sprite.setX(slot.sprite.cellX + 1);
                     }

                     if(slot.sprite.cellZ > slot.col) {
                        slot.sprite.setY(slot.sprite.cellZ - 1);
                     } else if(slot.sprite.cellZ < slot.col) {
                        slot.sprite.setY(slot.sprite.cellZ + 1);
                     }
                  }

                  // Faces direction 0 while the target lies to the left and 2 while it lies to the
                  // right; on the same x, the facing is kept.
                  if(slot.sprite.cellX > slot.row) {
                     slot.sprite.setDirection(0);
                  } else if(slot.sprite.cellX < slot.row) {
                     slot.sprite.setDirection(2);
                  }

                  slot.sprite.advanceLooped();
               }
            }

            // The pair is re-sorted each tick after moving.
            ListSorter.sort(this.breedSlots, new SlotComparator(), false);
            // tapping a chosen pet takes it back out of the pair
            if(GameState.isDownNow(134217728)) {
               // Scans from the end so that the pet drawn last, which is on top, wins the tap.
               for(int i = count - 1; i >= 0; --i) {
                  VillageSlotData slot = (VillageSlotData)this.breedSlots.get(i);
                  // The hit box is the sprite bounds scaled by the 10000-based factors and placed
                  // at the area origin plus the sprite position. For example, bounds.x -40 at
                  // scale 7000 shifts it by -28.
                  if(slot.locked && GameState.isPointerHit(area.x + slot.sprite.cellX + slot.sprite.bounds.x * slot.sprite.scaleW / 10000, area.y + slot.sprite.cellZ + slot.sprite.bounds.y * slot.sprite.scaleH / 10000, slot.sprite.bounds.width * slot.sprite.scaleW / 10000, slot.sprite.bounds.height * slot.sprite.scaleH / 10000)) {
                     this.game.playerStats.playSound(0);
                     // Dropping the slot lets refreshCells put that pet back into the grid, and
                     // the saved title replaces any pair-complete text.
                     this.breedSlots.remove(slot);
                     this.refreshCells();
                     this.setTitle(this.title);
                     break;
                  }
               }
            }
         }
      }

      Scene.handleInput(this);
   }

   @Override
   public final void removeSprite(Sprite child, Actor actor) {
      Scene.removeSprite(this, child, actor);
   }

   @Override
   public final boolean isBusy() {
      return Sprite.hasChildren(this);
   }

   /**
    * Order matters. The map view must exist before its node bounds are read. cellList must be
    * built before mode 3 reads its selected index. refreshCells must fill cells before the grid is
    * bound to them.
    */
   public final void openBreedIsland() {
      this.breedAction = null;
      this.scene.load(120, -1);
      this.map = this.scene.createView(120);
      this.map.refreshSize();
      RoleBase cellItem = new RoleBase();
      cellItem.scene = cellItem.game.buildRenderInfo();
      cellItem.scene.load(120, -1);
      cellItem.init(cellItem.scene.createView(120));
      BreedAction cellAction = new BreedAction();
      cellAction.init(this, 2);
      Rect2 cellArea = this.map.boundsFor(6);
      this.cellList = new ScrollableList();
      // Rows are RoleBase clones over the plot manager's plots; tapping one runs mode 2, which
      // calls handlePlot.
      ScrollableList.setup(this.cellList, true, this.game.plotManager.cells, cellItem, cellAction);
      this.cellList.selectedIndex = 0;
      this.cellList.itemGap = 0;
      Sprite.setBounds(this.cellList, cellArea.x, cellArea.y, cellArea.width, cellArea.height);
      Scene.addSprite(this, this.cellList, null);
      Text islandName = new Text("breedisland");
      ((app.layout.Sprite)this.map.nodeAt(19)).image = this.game.serverLogic.getPak(islandName, null);
      this.refreshCells();
      PetBacklightPage petItem = new PetBacklightPage();
      petItem.ui = petItem.game.buildRenderInfo();
      petItem.ui.load(120, -1);
      petItem.bindPage(petItem.ui.createView(120));
      BreedAction petAction = new BreedAction();
      petAction.init(this, 1);
      Rect2 petArea = this.map.boundsFor(7);
      ScrollGridView petGrid = new ScrollGridView();
      // The grid shows this.cells through PetBacklightPage items; tapping one runs mode 1.
      ScrollGridView.setUp(petGrid, false, this.cells, petItem, petAction);
      petGrid.scrollOffset = 0;
      petGrid.spacingV = 1;
      Sprite.setBounds(petGrid, petArea.x, petArea.y, petArea.width, petArea.height);
      Scene.addSprite(this, petGrid, null);
      ButtonView titleLabel = (ButtonView)this.map.nodeAt(18);
      this.title = titleLabel.text;
      // $0 in the title is filled once with the plot manager's minimum level, the same threshold
      // refreshCells applies.
      Text freeSlots = Text.fromInt(this.game.plotManager.minLevel);
      this.title = this.title.replaceAll(this.game.tokenDollar0, freeSlots);
      titleLabel.text = this.title;
      // Same centring as the hatch page, keeping the panel at least 28 down.
      int x = (this.screenWidth - this.map.width) / 2;
      int y = (this.screenHeight - this.map.height) / 2;
      if(y < 28) {
         y = 28;
      }

      this.map.offsetX = (short)x;
      this.map.offsetY = (short)y;
      MoveAnimation animation = new MoveAnimation();
      MoveAnimation.start(animation, this, false, 6, 0, 255);
      Sprite.startDrag(this, animation, x, y, this.map.width, this.map.height);
   }

   /**
    * Rebuilds cells from the bag. It keeps pets at or above the minimum level whose template is
    * not already in the pair, sorts them, then leaves one pet per template.
    */
   public final void refreshCells() {
      ObjectList pets = this.game.pets.bag.bagPets.items;
      this.cells.clear();
      int petCount = pets.size();

      for(int i = 0; i < petCount; ++i) {
         Pet pet = (Pet)pets.get(i);
         if(pet.getLevel() >= this.game.plotManager.minLevel) {
            int slotCount = this.breedSlots.size();
            int j = 0;

            boolean chosen;
            while(true) {
               if(j >= slotCount) {
                  chosen = false;
                  break;
               }

               // Matching is by template id, so choosing one pet hides every bag pet of that
               // template.
               if(pet.template.id == ((VillageSlotData)this.breedSlots.get(j)).pet.template.id) {
                  chosen = true;
                  break;
               }

               ++j;
            }

            if(!chosen) {
               this.cells.add(pet);
            }
         }
      }

      PetSortComparator comparator = new PetSortComparator();
      comparator.setSortRules(false, true, true, true, false);
      // Sorting first makes the template filter below keep whichever pet of each template comes
      // first in sorted order.
      ListSorter.sort(this.cells, comparator, false);

      // keep only the first pet of each template
      for(int i = this.cells.size() - 1; i >= 0; --i) {
         Pet pet = (Pet)this.cells.get(i);

         for(int j = 0; j < i; ++j) {
            Pet other = (Pet)this.cells.get(j);
            if(pet.template.id == other.template.id) {
               // For example, the sorted list [A1, B, A2] loses A2 when i is 2, because it matches
               // A1 at j = 0, leaving [A1, B].
               this.cells.removeAt(i);
               break;
            }
         }
      }

   }
}
