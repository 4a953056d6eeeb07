/*
 * Runs a screen that folds up to six feeder pets into one selected pet's experience and level.
 * open builds the scene, a tab panel, a six-slot fusion grid and the first pet list, then hands
 * the starting pet to setSelectedPet. Each tick, updateTree expires stored pets, reacts to the
 * close, confirm and reset buttons, and repositions the grids. Every list entry is a FusionSlot:
 * state 0 holds a usable pet, 1 is an empty slot, and 2 is a pet flagged by markFusionCandidates.
 * doFusion applies the new experience and level locally, removes the consumed pets from the bag
 * and sends one strengthen request.
 */
package app.pet.formation;

import app.platform.Arrays;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.farm.PetItem;
import app.pet.Pet;
import app.dialog.DialogBox;
import app.dialog.ListDialog;
import app.dialog.PlainList;
import app.dialog.ScrollGridView;
import battle.PakAnimation;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView3;
import app.layout.PageList;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.village12.ManorApi;
import app.ordered.ListSorter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PetFusionScreen
    extends Scene {
    public AnimationCursor scene;

    /**
     * Placeholder image taken from game.nullDb in open; while levelBar shows it, draw skips
     * fitting the bar's image.
     */
    public app.sprite.Sprite petIcon = null;
    public PageList resources;

    public PlainList mainPanel;
    public ScrollGridView mainList;

    /**
     * Grows with the pet ids consumed by every fusion done on this screen and is never cleared
     * here.
     */
    public IntList fusedIds;
    public ScrollGridView assistList;
    /**
     * Six FusionSlot entries, each either empty (state 1, pet null) or holding a feeder (state 0).
     */
    public ScrollGridView fusionSlots;
    /**
     * Whichever of mainList and assistList is currently added as a sprite, or null before the
     * first tab is shown.
     */
    public ScrollGridView activeList;

  public Pet selectedPet;
  public ButtonView statLabel, detailLabel;
  public AnchoredNode confirmButton;
  public app.layout.Sprite levelLabel;
  public Rect2 petIconSlot;
  public Rect2 fusionSlotsBounds;
  public app.layout.Sprite levelBar;
  public app.layout.Sprite elementIcon;
  public Rect2 dialogBounds;
  public Text mainHint;
  public Text assistHint;
  public ButtonView mainTip, assistTip;
  /**
   * Width of the tab panel after resizeToContent in open; updateTree narrows the panel below this
   * when bounds 20 are narrower.
   */
  public int baseHeight;

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void removeSprite(Sprite sprite1, Actor animation) {
        Scene.removeSprite(this, sprite1, animation);
    }

    @Override
    public final Sprite findChild(Text text, boolean flag) {
        return Scene.findSprite(this, text, flag);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor animation) {
        Scene.addSprite(this, sprite, animation);
    }

    @Override
    public final Rect2 getImage(int i) {
        return scene.boundsFor(i);
    }

  @Override
  public final void draw(Painter painter) {
    // The scene is drawn at this sprite's global position, tinted by zOrder and alpha each frame.
    scene.offsetX = ( (short) Sprite.getGlobalX(this));
    scene.offsetY = ( (short) Sprite.getGlobalY(this));
    scene.scale = (Painter.multiplyColor(	zOrder,
					alpha));
    // The pet image loads asynchronously, so it is fitted into bounds 16 only once its model
    // reports done.
    if ( (levelBar.visible) && (levelBar.image != petIcon)) {
      if (levelBar.image.model.isDone()) {
	Rect2 rect2d = scene.boundsFor(16);
	GameState.adjustViewDefault(levelBar, rect2d, 3);
      }
    }
    // With no main pet chosen, both tips are shown and mainTip gets mainHint; after a choice, only
    // mainTip stays, switched to assistHint.
    if (selectedPet == null) {
      assistTip.visible = true;
      mainTip.text = mainHint;
    }
    else {
     assistTip.visible = false;
     mainTip.text = assistHint;
    }
    scene.draw(painter);
     Scene.drawScene(this, painter);
  }

    @Override
    public final void update() {
        if (mainList != null)
            mainList.update();
        if (assistList != null)
          assistList.update();
        resources.clear();
        Scene.resetSprites(this);
        // Balances the pushPak made in the constructor.
        game.serverLogic.popPak();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Scans from the end and removes only the last entry whose pet has the given id, then stops;
     * each entry must hold a non-null pet.
     */
    private static void removeById(ObjectList objectlist, int i) {
        for (int j = objectlist.size(); --j >= 0; ) {
          FusionSlot gslot = (FusionSlot)objectlist.get(j);
          if (gslot.pet.petId == i) {
                    objectlist.removeAt(j);
                    return;
                }

        }

    }

    /**
     * Fills the side panel for pet1, or hides it and disables the confirm button when pet1 is
     * null.
     */
    private void showPet(Pet pet1, app.sprite.Sprite image) {
       levelBar.visible = (Arrays.isSet(pet1));
      if (pet1 != null)
	{
	  levelBar.visible = (true);
	  elementIcon.visible = true;
	  detailLabel.visible = true;
	  statLabel.visible = (true);
	  levelLabel.visible = true;
	  levelBar.image = (image);
	  int j = pet1.template.id;
	  statLabel.text = ( (game.npcNameData.getName(j)));
	  statLabel.color = (game.palette.colorForLevel( (pet1.template.slot)));
	  // Template rank is offset by 101 to get the icon column, so rank 103 selects column 2.
	  int k = pet1.template.rank - 101;
	  elementIcon.image.setColumn(k);
	  int i1 = pet1.getLevel();
	  detailLabel.text = (Text.fromInt(i1));
          // The threshold for the current level is the bar's maximum, so the bar shows the
          // experience gathered toward the next level.
          int limit = game.pets.petIndex.getLevel(i1).getThirdStat();
	  showTip(pet1.getLevelExp(), limit);
	  // Star level 1 maps to column 0.
	  int j1 = pet1.getStarLevel() - 1;
	  levelLabel.image.setColumn(j1);
	}
      else
	{
	  levelBar.visible = false;
	  statLabel.visible = (false);
	  elementIcon.visible = false;
	  detailLabel.visible = false;
	  confirmButton.enabled = false;
          levelLabel.visible = (false);
	  // A zero-out-of-one value keeps showTip's interpolation off the zero-maximum path.
	  showTip(0, 1);
	}
    }

    /**
     * Sums calcPetValue for every occupied slot, plus pet1 when it is given; checkFusable passes a
     * candidate pet, and doFusion passes null. selectedPet must be set, because calcPetValue reads
     * its template.
     */
    private int totalFusionValue(Pet pet1) {
      int i1 = 0;
      if (pet1 != null) {
        i1 += calcPetValue(selectedPet, pet1);
    }
      for (int gemI = 0, cnt = fusionSlots.dataSource.size(); gemI < cnt; gemI++) {
        FusionSlot gslot = (FusionSlot)fusionSlots.dataSource.get(gemI);
    if ( (gslot.state == 0)) {
          i1 += calcPetValue(selectedPet, gslot.pet);
	    }

            }

        return i1;
    }

    /**
     * Moves every later entry with the same template id to sit right after the first one, keeping
     * the order of the groups. Templates A,B,A,C,B become A,A,B,C,B after i=0; i jumps past the
     * moved A; B at index 2 then pulls the last B, giving A,A,B,B,C.
     */
    public static void mergeDuplicates(ObjectList objectlist) {
      for (int i = 0, cnt = objectlist.size(); i < cnt; i++) {
        FusionSlot gslot = (FusionSlot)objectlist.get(i);
          ObjectList objectlist1 = new ObjectList();
          for (int i3 = i + 1, cnt1 = cnt; i3 < cnt1; i3++) {
        FusionSlot gslot2 = (FusionSlot)objectlist.get(i3);
            if (gslot2.pet.template.id == gslot.pet.template.id) {
                objectlist1.add(gslot2);
                // The inner index and bound step back after each removal, so the shifted next
                // entry is still checked.
                objectlist.removeAt(i3);
                i3--;
                cnt1--;
            }

        }

          int k = objectlist1.size();
          if (k > 0) {
              // Re-inserting the removed entries keeps the list size equal to cnt, so the fixed
              // outer bound stays valid, and i skips the block just placed.
              objectlist.insertAll(i + 1, objectlist1);
            i += k;
        }

       }

    }

    /**
     * Empties all six slots without returning their pets to any list; callers refresh the lists
     * when needed.
     */
    private void clearFusionSlots() {
      for (int gemI = 0, cnt = fusionSlots.dataSource.size(); gemI < cnt; gemI++) {
        FusionSlot gslot = (FusionSlot)fusionSlots.dataSource.get(gemI);
        gslot.state = 1;
        gslot.pet = null;
    }
      confirmButton.enabled = false;
    }

  /**
   * Nothing but the field changes when pet1 is null. Otherwise the pet is shown, mainList is
   * re-flagged (mainList must already exist), and the entry holding this exact pet object is
   * dropped from the visible list.
   */
  public final void setSelectedPet(Pet pet1) {
    selectedPet = pet1;
    if (pet1 != null) {
      app.sprite.Sprite image = game.serverLogic.getPak(selectedPet.template.id, petIcon);
      showPet(selectedPet, image);
        markFusionCandidates(mainList.dataSource);
        int j = activeList.dataSource.size();
        FusionSlot gslot;
        // Walks activeList from the end, comparing pet references, and returns without change if
        // no entry holds pet1.
        do {
            j--;
            if (j < 0) {
                return;
            }
            gslot = (FusionSlot) activeList.dataSource.get(j);
        } while (pet1 != gslot.pet);

        activeList.dataSource.remove(gslot);
    }

    }

    public PetFusionScreen() {
      // Must be matched by the popPak in update.
      game.serverLogic.pushPak();
      tag = game.petStrengthenForm;
      resources = game.buildRenderInfo();
      fusedIds = new IntList();
      mainHint = new Text("\u4ece\u5DE6\u8FB9\u5217\u8868\u4E2D\u9009\u62E9\u4E3B\u4F53\u602A\u517D");
      assistHint = new Text("\u4ece\u5DE6\u8FB9\u5217\u8868\u4E2D\u9009\u62E9\u8F85\u52A9\u602A\u517D");
    }

    /**
     * Draws the progress bar with a width scaled from value i out of maximum j across
     * dialogBounds. A j of zero or less leaves the width at 0.
     */
    private void showTip(int i, int j) {
      Rect2 rect2d = dialogBounds;
      int k=0;
      if (j > 0) {
        k = Arrays.interpolate(i, 0, 10, j, rect2d.width);
      }
      Rect2 rect2d1 = new Rect2();
      rect2d1.x = ( (scene.offsetX));
      rect2d1.y = ( (scene.offsetY));
      rect2d1.width = ( (scene.width));
      rect2d1.height = ( (scene.height));
      ImageView3 layoutImage = (ImageView3) scene.nodeAt( (21));
      // Node 21 is laid out relative to the scene origin, so the bar's offset is its bounds minus
      // the scene position.
      int j1 = rect2d.x - rect2d1.x;
      int k1 = rect2d.y - rect2d1.y;
      layoutImage.layout(	rect2d1.width,
			  rect2d1.height,
			j1,
			k1,
			k,
			rect2d.height);
    }

  /**
   * Builds the whole screen from view 31. The order matters: nodes are cached before showPet uses
   * them, and showTab creates mainList before setSelectedPet marks it.
   */
  public final void open(Pet gpet, app.sprite.Sprite image) {
    game.clearLists();
        resources.load(31, -1);
      scene = resources.createView(31);
      scene.refreshSize();
      ((ButtonView)scene.nodeAt(18)).text = (game.npcNameData.getName(3002));
      dialogBounds = scene.boundsFor(21);
      levelBar = (app.layout.Sprite)scene.nodeAt(16);
      petIcon = (game.nullDb);
      levelBar.image = (petIcon);
      levelBar.visible = false;
      statLabel = (ButtonView)scene.nodeAt(12);
      detailLabel = (ButtonView)scene.nodeAt(5);
      levelLabel = (app.layout.Sprite)scene.nodeAt(32);
      petIconSlot = scene.boundsFor(6);
      fusionSlotsBounds = scene.boundsFor(14);
      elementIcon = (app.layout.Sprite) scene.nodeAt(10);
      confirmButton = (AnchoredNode) scene.nodeAt(15);
      mainTip = (ButtonView) scene.nodeAt( (19));
      assistTip = (ButtonView)scene.nodeAt(22);
      showPet(gpet, image);
      Rect2 rect2d = scene.boundsFor(20);
      PetSelectHandler2 gpetselecthandler2 = new PetSelectHandler2();
      gpetselecthandler2.setState(this, 0);
      Text text = new Text("\u6211\u7684\u602A\u517D");
      ObjectList objectlist = new ObjectList();
      objectlist.add(text);
        // The second tab exists only when the bag currently stores pets.
        if (Arrays.greaterThan(game.pets.bag.getStoredCount(), 0)) {
        Text text1 = new Text("\u4E34\u65F6\u602A\u517D");
        objectlist.add(text1);
        }

      ListDialog listdialog = new ListDialog();
      listdialog.load();
      mainPanel = new PlainList();
      PlainList.setup(mainPanel, true, objectlist, listdialog,
                      gpetselecthandler2);
      // PlainList lays its items in one line, so it takes no column count.
      mainPanel.posX = (rect2d.x);
      mainPanel.posY = (rect2d.y);
      mainPanel.resizeToContent();
      // Taken right after resizeToContent, so it is the panel's natural width.
      baseHeight = mainPanel.screenWidth;
      mainPanel.screenHeight=(rect2d.height);
      mainPanel.itemGap = (0);
      mainPanel.selectedIndex = (0);
      Scene.addSprite(this, mainPanel, null);
    // Uses selectedIndex 0 set above, so this creates and shows mainList.
    showTab();
      ObjectList objectlist2 = new ObjectList();
      // Six fixed slots start empty (state 1); addToFusion fills the first empty one.
      objectlist2.setSize(6);
      for (int j = 0; j < 6; j++) {
        FusionSlot gslot2 = new FusionSlot();
        gslot2.pet = null;
        gslot2.state = 1;
        objectlist2.setAt(j, gslot2);
      }

      // Slot cells report through handler state 3, the tabs through state 0, the pet lists through
      // 1 and the rare-feeder dialog through 5.
      PetSelectHandler2 gpetselecthandler4 = new PetSelectHandler2();
      gpetselecthandler4.setState(this, 3);
    PetPreviewScreen gpetpreviewstate2 = new PetPreviewScreen();
    gpetpreviewstate2.resources = gpetpreviewstate2.game.buildRenderInfo();
    gpetpreviewstate2.resources.load(31, -1);
    // This configured item is the template the grid clones through createItem for each cell.
    gpetpreviewstate2.setup(gpetpreviewstate2.resources.createView(31), gpetselecthandler4);

      fusionSlots = new ScrollGridView();
      fusionSlots.scrollable = false;
      ScrollGridView.setUp(fusionSlots, false, objectlist2,
                           gpetpreviewstate2, gpetselecthandler4);
      // Five columns over six slots give two rows.
      fusionSlots.columns = (5);
      fusionSlots.spacingH = (0);
      fusionSlots.selectedIndex = (0);
      Scene.addSprite(this, fusionSlots, null);
    setSelectedPet(gpet);
      // Centres the dialog, but never closer than 28 to the top: with screenHeight 480 and
      // scene.height 460, k=10 is raised to 28.
      int i = (screenWidth - scene.width) / 2;
      int k = (screenHeight - scene.height) / 2;
      if (k < 28) {
        k = 28;
      }
      dialogBounds.x += i;
      dialogBounds.y += k;
      MoveAnimation animation = new MoveAnimation();
      // The opening animation runs its value from 0 to 255; closing in updateTree reverses it.
      MoveAnimation.start(animation, this, false, 6, 0, 255);
      Sprite.startDrag(this, animation, i, k, scene.width, scene.height);

    }

  /**
   * Flags usable entries (state 0) whose pet has a gem, is in a formation, is dead or owns
   * artifacts, by setting state 2. Nothing is reset to 0 here, so flags only clear when the list
   * is rebuilt. It does nothing while no main pet is selected.
   */
  public final void markFusionCandidates(ObjectList objectlist) {
    if (selectedPet != null) {
      for (int i = 0, cnt = objectlist.size(); i < cnt; i++) {
        FusionSlot gslot = (FusionSlot) objectlist.get(i);
        if ( (gslot.state == 0)) {
            boolean flag = false;
          if (gslot.pet.hasGem()) {
                flag = true;
            } else if (gslot.pet.isFormation()) {
                flag = true;
            } else if (gslot.pet.isDead()) {
                flag = true;
          } else if (game.artifactsData.countArtifactsByOwner(gslot.pet.petId) > 0) {
                flag = true;
            }


            if (flag) {
                gslot.state = 2;
            }

            }

        }
    }

    }

  /**
   * Places the pet in the first empty slot and records where it came from. It returns false for a
   * null pet or when all six slots are full, and does not check whether the pet is already placed.
   */
  public final boolean addToFusion(Pet gpet1, int i) {
    if (gpet1 == null) {
      return false;
    }
    for (int j = 0, cnt = fusionSlots.dataSource.size(); j < cnt; j++) {
      FusionSlot gslot = (FusionSlot) fusionSlots.dataSource.get(j);
      if (gslot.state == 1) {
          gslot.state = 0;
          gslot.pet = gpet1;
          gslot.source = i;
          return true;
        }
    }
    return false;
  }

  /**
   * Returns -1 when adding this candidate would take the main pet past the level equal to
   * game.getFarmPoints(), otherwise 0.
   */
  public final int checkFusable(Pet gpet1) {
    int i = totalFusionValue(gpet1);
    IntList objectlist = levelCostSlots(i);
		int l = objectlist.get(1);
    if (l > game.getFarmPoints()) {
       return -1;
	    } else {
		return 0;
	    }
	}

  /**
   * Adds i to the main pet's current experience and climbs levels while the remainder covers the
   * current level's threshold; each threshold must be positive for the loop to end. Level 5 with
   * 30 exp plus 100, thresholds 80 then 120: 130≥80 gives level 6 with 50; 50<120 stops.
   */
  private IntList levelCostSlots(int i) {
		int j = selectedPet.getLevel();
    IntList   objectlist = new IntList();
		int k = selectedPet.getLevelExp();
		k += i;
        for (;;) {
      int l = game.pets.petIndex.getLevel(j).getThirdStat();
			if (k < l) {
				break;
			}
			j++;
			k -= l;
		}
    // Index 0 holds the leftover experience and index 1 the resulting level.
    objectlist.add(k);
		objectlist.add(j);
		return objectlist;
	    }

    @Override
    public final void updateTree() {
      Scene.updateScene(this);
        if (assistList != null) {
          // Walks backwards so removeAt does not shift entries still to be visited; expired stored
          // pets leave both the bag and the list.
          for (int gemI = assistList.dataSource.size(); --gemI >= 0; ) {
          FusionSlot gslot = (FusionSlot) assistList.dataSource.get(gemI);
          if (game.bookData.getRemainingTime(gslot.pet) <= 0) {
            game.pets.bag.removeStored(gslot.pet.petId);
              assistList.dataSource.removeAt(gemI);
            }

         }

        }

    switch (scene.processInput()) {
      default:
              break;
      // Closes: the parent removes this screen once the closing animation is attached.
      case 1:
        game.playerStats.playSound(0);
                  MoveAnimation moveanimation1 = new MoveAnimation();
                  MoveAnimation.start(moveanimation1, this, true, 6, 255, 0);
        this.parent.removeSprite(this, moveanimation1);
                  break;
      // Confirm only acts with a main pet and at least one occupied slot.
      case 15:
        game.playerStats.playSound(0);
                  if (selectedPet != null) {
                      int i = 0;
            for (int gemI = 0, cnt = fusionSlots.dataSource.size(); gemI < cnt; gemI++) {
            FusionSlot gslot = (FusionSlot) fusionSlots.dataSource.get(gemI);
              if ( (gslot.state == 0)) {
                          i++;
                      }

                  }

                      if (i > 0) {
                          Text text = null;
              for (int gemI = 0, cnt = fusionSlots.dataSource.size(); gemI < cnt; gemI++) {
                FusionSlot gslot = (FusionSlot) fusionSlots.dataSource.get(gemI);
                  if ( (gslot.state == 0)) {
                      // Any feeder whose template slot is above 1 or has three or more stars
                      // routes the fusion through a confirmation dialog first.
                      if ( (gslot.pet.template.slot > 1) ||
                          (gslot.pet.getStarLevel() >= 3)) {
                          text = new Text("\u88AB\u9009\u4E2D\u7684\u8F85\u52A9\u602A\u517D\u4E2D\u6709\u7A00\u6709\u62163\u661F\u4EE5\u4E0A\u602A\u517D\uFF0C\u662F\u5426\u7EE7\u7EED\uFF1F");
                         }
                     }

                          }

                          if (text != null) {
                              Text text2 = new Text("\u602A\u517D\u878D\u5408");
                              PetSelectHandler2 gpetselecthandler5 = new PetSelectHandler2();
                              // State 5 is the handler path taken when the dialog is accepted;
                              // doFusion is not called here in that case.
                              gpetselecthandler5.setState(this, 5);
            new DialogBox().
              open(text2, text, 6,
                             gpetselecthandler5, null);
                          } else {
                              doFusion();
                          }

                      }
                  }
        break;
      // Both reset buttons drop the main pet, empty the slots and rebuild both lists so the freed
      // pets reappear.
      case 16:
      case 17:
        game.playerStats.playSound(0);
                  selectedPet = (null);
                  showPet(null, null);
                  clearFusionSlots();
                  refreshMainList();
                  refreshAssistList();
                  break;
            }
            // The expiry sweep runs again after input handling, so pets removed by a button action
            // are also checked this tick.
            if (assistList != null) {
          for (int gemI = assistList.dataSource.size() - 1; gemI >= 0; gemI--) {
              FusionSlot gslot = (FusionSlot) assistList.dataSource.get(gemI);
          if (game.bookData.getRemainingTime(gslot.pet) <= 0) {
            game.pets.bag.removeStored(gslot.pet.petId);
                    assistList.dataSource.removeAt(gemI);
                    }
            }

              // Shrinking happens only while the stored list is not shown, is empty, and no slot
              // holds a feeder.
              if (assistList != activeList) {
                  if (assistList.dataSource.size() <= 0) {
              if (collectSelected().size() == 0) {
                    // no temporary pets left: keep only the first tab
                    mainPanel.adapter.setSize(1);
              }
            }
        }
      }
      // Narrows the tab panel when its bounds are smaller than the width recorded in open.
      Rect2 rect2d = scene.boundsFor( (20));
      if (rect2d.width < baseHeight) {
        mainPanel.screenWidth=(rect2d.width);
    }
          // Grids are re-placed every tick because activeList can change during input handling.
          if (activeList != null) {
            Sprite.setBounds(activeList, petIconSlot.x, petIconSlot.y,
                             petIconSlot.width, petIconSlot.height);
        }
        if (fusionSlots != null) {
          Sprite.setBounds(fusionSlots, fusionSlotsBounds.x, fusionSlotsBounds.y,
			     fusionSlotsBounds.width, fusionSlotsBounds.height);
        }
        Scene.handleInput(this);
    }

  /**
   * Swaps the visible list to match the selected tab. Each list is created lazily the first time
   * its tab is shown and then reused.
   */
  public final void showTab() {
    switch (mainPanel.selectedIndex) {
      case 0:
        // Proceeds only when the requested list differs from the one shown; the old list is
        // removed as a sprite first.
        if (releaseActiveList(mainList)) {
          if (mainList == null) {
              ObjectList objectlist1 = new ObjectList();
              PetSelectHandler2 gpetselecthandler1 = new PetSelectHandler2();
            gpetselecthandler1.setState(this, 1);

            PetStandbyState gpetstandbystate = new PetStandbyState();
            gpetstandbystate.pages = gpetstandbystate.game.buildRenderInfo();
            gpetstandbystate.pages.load(31, -1);
            gpetstandbystate.bind(gpetstandbystate.pages.createView(31));

              mainList = new ScrollGridView();
              mainList.scrollable = false;
              ScrollGridView.setUp(mainList, false, objectlist1,
                                   gpetstandbystate, gpetselecthandler1);
              // Pet lists use two columns with gap 2, unlike the five-column slot grid.
              mainList.columns = (2);
              mainList.spacingH = (2);
              mainList.selectedIndex = (0);
            }

          refreshMainList();
            activeList = mainList;
            Scene.addSprite(this, activeList, null);
          }

          break;

        case 1:
          if (releaseActiveList(assistList)) {
            if (assistList == null) {
          // Every stored pet starts as usable (state 0), unflagged and in bag order until sorted.
          ObjectList objectlist3 = game.pets.bag.storedPets.items;
              ObjectList objectlist4 = new ObjectList();


          for (int gemI = 0, cnt = objectlist3.size(); gemI < cnt; gemI++) {
                FusionSlot gslot2 = new FusionSlot();
            gslot2.state = (0);
            gslot2.pet = (Pet) objectlist3.get(gemI);
                objectlist4.add(gslot2);
              }

              // Stored pets are ordered with PetLevelComparator, passing true where
              // refreshMainList passes false.
              ListSorter.sort(objectlist4, new PetLevelComparator(), true);
              PetSelectHandler2 gpetselecthandler2 = new PetSelectHandler2();
            gpetselecthandler2.setState(this, 1);

            PetAssistState gpetassiststate = new PetAssistState();
            gpetassiststate.pages = gpetassiststate.game.buildRenderInfo();
            gpetassiststate.pages.load(33, -1);
            gpetassiststate.bind(gpetassiststate.pages.createView(33));

              assistList = new ScrollGridView();
              assistList.scrollable = false;
              ScrollGridView.setUp(assistList, false, objectlist4,
                                   gpetassiststate, gpetselecthandler2);
              assistList.selectedIndex = (0);
              assistList.columns = (2);
              assistList.spacingH = (2);
            }

          refreshMainList();
            activeList = assistList;
            Scene.addSprite(this, activeList, null);
          }

          break;
        default:
          break;
      }

    }

  /**
   * Rebuilds mainList from the bag's pets, and does nothing until mainList exists. Fresh entries
   * start at state 0, so earlier flags are recomputed at the end.
   */
  public final void refreshMainList() {
    if (mainList == null) {
        return;
      }
    ObjectList objectlist = game.pets.bag.bagPets.items;
      int i = objectlist.size();
      ObjectList objectlist1 = new ObjectList();
      objectlist1.setSize(i);


    for (int gemI = 0, cnt = i; gemI < cnt; gemI++) {
        FusionSlot gslot1 = new FusionSlot();
      gslot1.pet = (Pet) objectlist.get(gemI);
        gslot1.state = (0);
        objectlist1.setAt(gemI, gslot1);
      }

    PetOrderComparator gpetordercomparator = new PetOrderComparator();
    gpetordercomparator.comparator.setSortRules(true, true, true, true, true);

      // Sorting comes before grouping, so mergeDuplicates only gathers the same template under its
      // first sorted position.
      ListSorter.sort(objectlist1, gpetordercomparator, false);
      mergeDuplicates(objectlist1);
      // Excludes the main pet and every pet already in a slot, matched by petId.
      if (selectedPet != null) {
      removeById(objectlist1, selectedPet.petId);
      }

      if (fusionSlots != null) {
      for (int gemI = 0, cnt = fusionSlots.dataSource.size(); gemI < cnt; gemI++) {
        FusionSlot gslot2 = (FusionSlot) fusionSlots.dataSource.get(gemI);
          if ( (gslot2.state == 0)) {
            removeById(objectlist1, gslot2.pet.petId);
            }

        }

      }

      mainList.dataSource.clear();
      mainList.dataSource.addAll(objectlist1);
    // Marks the new list rather than dataSource; they share the same FusionSlot objects after
    // addAll.
    markFusionCandidates(objectlist1);
    }

  /**
   * Rebuilds the stored-pet list minus pets already in slots; unlike the bag list it is neither
   * grouped nor flagged. It does nothing until assistList exists.
   */
  public final void refreshAssistList() {
    if (assistList != null) {
      ObjectList objectlist2 = game.pets.bag.storedPets.items;
      ObjectList objectlist3 = new ObjectList();
      int i = objectlist2.size();


      for (int gemI = 0, cnt = i; gemI < cnt; gemI++) {
        FusionSlot v = new FusionSlot();
        v.state = (0);
        v.pet = (Pet) objectlist2.get(gemI);
        objectlist3.add(v);
      }

        ListSorter.sort(objectlist3, new PetLevelComparator(), true);
        if (fusionSlots != null) {
            for (int j = 0, k = fusionSlots.dataSource.size(); j < k; j++) {
          FusionSlot gslot = (FusionSlot) fusionSlots.dataSource.get(j);
              if (gslot.state == 0) {
                    removeById(objectlist3, gslot.pet.petId);
                }

            }

            }

        assistList.dataSource.clear();
        assistList.dataSource.addAll(objectlist3);
        }

    }

  /**
   * Starts from the experience threshold of the feeder's level. The same template adds bonus
   * percent, a different rank subtracts it, and the same rank with a different template keeps it;
   * the result is then multiplied by rate. Threshold 200, bonus 20, rate 3: same template gives
   * 720, different rank 480, otherwise 600.
   */
  private int calcPetValue(Pet gpet1, Pet gpet2) {
    int i = gpet2.getLevel();
    i = game.pets.petIndex.getLevel(i).getThirdStat();
      if (gpet2.template.rank == gpet1.template.rank) {
        if (gpet2.template.id == gpet1.template.id) {
            i += (game.bookData.bonus * i) / 100;
          }

          } else {
            i -= (game.bookData.bonus * i) / 100;
          }
      i *= game.bookData.rate;
      return i;
    }

  /**
   * Returns occupied-slot pet ids in slot order; callers also use an empty result to mean no
   * feeders.
   */
  public final IntList collectSelected() {
    IntList objectlist = new IntList();
    for (int i = 0, cnt = fusionSlots.dataSource.size(); i < cnt; i++) {
      FusionSlot gslot = (FusionSlot) fusionSlots.dataSource.get(i);
      if (gslot.state == 0) {
        objectlist.add(gslot.pet.petId);
      }
    }
    return objectlist;
  }

    /**
     * Applies the fusion for all occupied slots; selectedPet must be set.
     */
    public final void doFusion() {
      PetItem platformbuilding = null;
      int i = 0;
      int j = 0;
    IntList objectlist = levelCostSlots(totalFusionValue(null));
		int fuseLevel = objectlist.get(0);
		int otherLevel = objectlist.get(1);
        // Only a real level gain plays the effect. If the pet has a gem and its farm item is
        // found, idle earnings are settled first.
        if (otherLevel > selectedPet.getLevel()) {
	  if (selectedPet.hasGem()) {
            platformbuilding = (PetItem) game.farmNpcs.findById(selectedPet.bagId);
          if (platformbuilding != null) {
              // These values are sent as settlementDate and settlementMoney below, but only when
              // greater than zero.
              i = game.mapHolder2.currentTime();
            j = game.pets.bag.calcIdleReward(platformbuilding);
            platformbuilding.setCapacity(j);
              platformbuilding.slot = i;
	      }
	  }
	  Text text = new Text("feetLevelup");
	  Rect2 rect2d = scene.boundsFor(16);
          // The effect is centred on the pet image area, bounds 16.
          int i1 = rect2d.x + rect2d.width / 2;
          int j1 = rect2d.y + rect2d.height / 2;
	  PakAnimation pakanimation = new PakAnimation();
          pakanimation.setSource(text, i1, j1);
          Sprite.addPending(this, pakanimation);
	  game.playerStats.playSound(3);
	}
      Text text1 = new Text();
      for (int k = 0, l = fusionSlots.dataSource.size(); k < l; k++) {
        FusionSlot gslot = (FusionSlot) fusionSlots.dataSource.get(k);
          if ( (gslot.state == 0)) {
          // Ids are joined in slot order, with a comma put before each id whose slot index is
          // above zero.
          text1 = (k > 0) ? (text1.concat(",")).appendInt(gslot.pet.petId) : text1.appendInt(gslot.pet.petId);
	}
      }
      IntList objectlist1 = collectSelected();
      fusedIds.appendAll(objectlist1);
    for (int i2 = 0, cnt = fusionSlots.dataSource.size(); i2 < cnt; i2++) {
        FusionSlot gslot1 = (FusionSlot) fusionSlots.dataSource.get(i2);
          if ( (gslot1.state == 0)) {
              // Source 0 pets are removed from the bag list by their id text, and any other source
              // from the stored pets.
              if (gslot1.source == 0) {
            Text text2 = Text.fromInt(gslot1.pet.petId);
                game.pets.bag.bagPets.removeByKey(text2);
              } else {
          game.pets.bag.removeStored(gslot1.pet.petId);
          }
              }

      }
      // The main pet is updated locally before the request is sent; its new threshold becomes the
      // next level's requirement.
      selectedPet.setLevelExp(fuseLevel);
      selectedPet.setLevel(otherLevel);
    int j2 = game.pets.petIndex.getLevel(otherLevel).getThirdStat();
      selectedPet.setUpLevelExp( (j2));
    ManorApi userinfo = game.stateMachine.buildingHandler;
	int k2 = selectedPet.petId;
      GameState client =  GameState.getInstance();
      Text text4 = new Text("manorcp");
      Text text5 = new Text("pet");
      Text text6 = new Text("strengthen");
      ConfigNode configelement2 = new ConfigNode();
      Text text8 = new Text();
      // A single key Text is reused, setting its value before each put.
      text8.setValue("id");
      configelement2.put(text8, k2);
      text8.setValue("id1");
      configelement2.put(text8, (text1));
      text8.setValue("pLevel");
      configelement2.put(text8, otherLevel);
      if (i > 0) {
          text8.setValue("settlementDate");
      configelement2.put(text8, i);
      }
      if (j > 0) {
          text8.setValue("settlementMoney");
      configelement2.put(text8, j);
      }
            // Posts manorcp/pet/strengthen with request code 1086 and the parameters built above.
            client.stateMachine.sendRequest(client.stateMachine.apiHost, text4,
                    text5, text6, 1086, configelement2, true, true, false,
                    null);
            game.dailyTargetData.addProgress(game.dailyTargetData.strengthenPetTask, 1);
            game.missionData.refreshByType170();
            // Redraws with the new level and then empties the slots, which also disables confirm.
            showPet(selectedPet, levelBar.image);
    clearFusionSlots();
  }

  /**
   * Returns true when the caller should show object: nothing was shown, or a different list was
   * shown and is now removed. Returns false when object is already the visible list.
   */
  private boolean releaseActiveList(ScrollGridView object) {
    if (activeList != null) {
      if (activeList != object) {
          Scene.removeSprite(this, activeList, null);
        activeList = null;
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  }
