/*
 * Builds a pet encyclopedia on the first updateTree call. It loads the layout and creates a tab
 * list with "all" plus the names for ranks 101 to 107. That list is bound to a mode-0
 * PetActionHandler, so choosing a tab calls showPage. It sorts the pets with PetComparator and
 * keeps only ranks 101 to 107. Each pet is wrapped in a PetEntry with its owned flag and added to
 * allPets and to its rank list. showPage creates one ScrollGridView per tab the first time that
 * tab is needed, with a PetDetailScreen item template and a mode-1 handler. It swaps that view in
 * through detachPage and refreshes the owned/total caption. update releases everything and pops
 * the pak pushed during loading.
 */
package app.pet.ui;

import app.dialog.ListDialog;
import app.dialog.PlainList;
import app.dialog.ScrollGridView;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.pet.PetComparator;
import app.pet.PetSortEntry;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Root scene for the pet encyclopedia. It builds the list of known pets, groups them by type, and switches tabs.
 */
public final class PetListScreen extends app.engine.Scene {
  /** Parsed view info describing the page layout. */
  public PageList window;
  /** Live view info instantiated from the page layout. */
  public AnimationCursor scene;
  /** Toggle indicating the initial data has been loaded. */
  public boolean initialized;
  /** Tab listing all pet categories. */
  public PlainList pageView;
  /** Viewport coordinates used to fit the active pet page. */
  public Rect2 pageBounds;
  /** Currently displayed pet page. */
  public Sprite currentPage = (Sprite) current;

  /** Tab page containing every pet. */
  public ScrollGridView allTab;
  /** Tab page for pets of type 101. */
  public ScrollGridView typeOneTab;
  /** Tab page for pets of type 102. */
  public ScrollGridView typeTwoTab;
  /** Tab page for pets of type 103. */
  public ScrollGridView typeThreeTab;
  /** Tab page for pets of type 104. */
  public ScrollGridView typeFourTab;
  /** Tab page for pets of type 105. */
  public ScrollGridView typeFiveTab;
  /** Tab page for pets of type 106. */
  public ScrollGridView typeSixTab;
  /** Tab page for pets of type 107. */
  public ScrollGridView typeSevenTab;

  /**
   * @return The discovered child sprite, or {@code null} if it is absent.
   */
  @Override
  public Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  /**
   * @return always {@code null}
   */
  @Override
  public Rect2 getImage(int index) {
    return null;
  }

  /**
   * Releases the tab pages, the layout, the child sprites and the loaded sprite data.
   */
  @Override
  public void update() {
    // Tab pages are created only when first shown, so any of them may still be null here.
    if (allTab != null)
      allTab.update();
    if (typeOneTab != null)
      typeOneTab.update();
    if (typeTwoTab != null)
      typeTwoTab.update();
    if (typeThreeTab != null)
      typeThreeTab.update();
    if (typeFourTab != null)
      typeFourTab.update();
    if (typeFiveTab != null)
      typeFiveTab.update();
    if (typeSixTab != null)
      typeSixTab.update();
    if (typeSevenTab != null)
      typeSevenTab.update();
    window.clear();
    Scene.resetSprites(this);
    // Balances the pushPak made during the first-frame load.
    game.serverLogic.popPak();
  }

  /**
   * Queues a child action on this node.
   */
  @Override
  public void addChild(Actor action) {
    Sprite.addPending(this, action);
  }

  /**
   * Attaches `sprite` as a child of this node together with the given animation.
   */
  @Override
  public void addSprite(Sprite sprite, Actor animation) {
    Scene.addSprite(this, sprite, animation);
  }

  /**
   * Draws the page view and then the child sprites.
   */
  @Override
  public void draw(Painter painter) {
    // Draws the view first so that the tab list, the active page and any popups render on top of
    // it.
    scene.draw(painter);
    Scene.drawScene(this, painter);
  }

  /**
   * Loads the pet data on the first frame, then updates the view, tabs and input.
   */
  @Override
  public void updateTree() {
    // Runs only once. The flag is set straight away, so later frames skip the load.
    if (!initialized) {
      // Paired with setProgress(100) at the end of the block.
      LoadingScreen.start();
      initialized = true;
      game.serverLogic.pushPak();
      window = game.buildRenderInfo();
      window.load(115, -1);
      scene = window.createView(115);
      // Sizes the view to this scene's own screen size before any node bounds are read from it.
      scene.width = (short) screenWidth;
      scene.height = (short) screenHeight;
      // Only the x and y of this cached rectangle are used each frame. The width and height are
      // read again from the view.
      pageBounds = scene.boundsFor(6);
      Rect2 viewRect = scene.boundsFor(20);
      PetActionHandler action = new PetActionHandler();
      // Mode 0 makes a tab selection call showPage.
      action.bind(this, 0);
      ObjectList items = new ObjectList();
      {
        // Item order sets the tab indexes: 0 is all pets and 1 to 7 are ranks 101 to 107, matching
        // the cases in showPage.
        Text s = new Text("\u5168\u90e8");//全部
        items.add(s);
      }
      items.add(game.npcNameData.getName(101));
      items.add(game.npcNameData.getName(102));
      items.add(game.npcNameData.getName(103));
      items.add(game.npcNameData.getName(104));
      items.add(game.npcNameData.getName(105));
      items.add(game.npcNameData.getName(106));
      items.add(game.npcNameData.getName(107));
      ListDialog dialog = new ListDialog();
      dialog.load();
      pageView = new PlainList();
      Scene.addSprite(this, pageView, null);
      PlainList.setup(pageView, true, items, dialog, action);
      pageView.itemGap = 1;
      pageView.scrollbarWidth = 0;
      pageView.posX = viewRect.x;
      pageView.posY = viewRect.y;
      pageView.screenWidth = viewRect.width;
      pageView.screenHeight = viewRect.height;
      // With selectedIndex at 0, the showPage call below creates and shows the all-pets tab.
      pageView.offset = 0;
      pageView.selectedIndex = 0;
      // These lists must exist before showPage reads them.
      allPets = new ObjectList();
      petsType101 = new ObjectList();
      petsType102 = new ObjectList();
      petsType103 = new ObjectList();
      petsType104 = new ObjectList();
      petsType105 = new ObjectList();
      petsType106 = new ObjectList();
      petsType107 = new ObjectList();
      ObjectList petInfos = game.pets.petIndex.byId.values();
      // Sorting happens before the split, so every tab keeps the same relative order as the
      // all-pets tab.
      ListSorter.sort(petInfos, new PetComparator(), false);
      int petCount = petInfos.size();
      for (int i = 0; i < petCount; ++i) {
        PetSortEntry pet = (PetSortEntry) petInfos.get(i);
        // Pets with a rank outside 101 to 107 appear in no tab, not even the all-pets tab.
        if (pet.rank < 101 || pet.rank > 107) continue;
        PetEntry tab = new PetEntry();
        tab.petInfo = pet;
        // The owned flag is captured once at load time and is not refreshed while the screen stays
        // open.
        tab.unlocked = game.pets.isOwned(tab.petInfo.id);
        // The same PetEntry object goes into allPets and into exactly one rank list.
        allPets.add(tab);
        switch (tab.petInfo.rank) {
          case 101:
            petsType101.add(tab);
            break;
          case 102:
            petsType102.add(tab);
            break;
          case 103:
            petsType103.add(tab);
            break;
          case 104:
            petsType104.add(tab);
            break;
          case 105:
            petsType105.add(tab);
            break;
          case 106:
            petsType106.add(tab);
            break;
          case 107:
            petsType107.add(tab);
            break;
        }
      }
      showPage();
      LoadingScreen.setProgress(100);
    }
    // Runs every frame after the one-time load.
    Scene.updateScene(this);
    // Only result 1 is handled: it plays sound 0 and creates scene 4. Any other result does
    // nothing here.
    switch (scene.processInput()) {
      case 1:
        game.playerStats.playSound(0);
        game.saveBase.createScene(4, 1, true);
        break;
    }
    // Re-fits the active page every frame, using the cached position and the current size of node
    // 6.
    if (currentPage != null) {
      final Rect2 viewRect1 = scene.boundsFor(6);
      Sprite.setBounds(currentPage, pageBounds.x, pageBounds.y, viewRect1.width, viewRect1.height);
    }
    Scene.handleInput(this);
  }

  /**
   * Removes `target` from this node with the provided animation.
   */
  @Override
  public void removeSprite(Sprite target, Actor animation) {
    Scene.removeSprite(this, target, animation);
  }

  /**
   * @return {@code true} if any child is still pending
   */
  @Override
  public boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  /**
   * Shows the page for the selected tab, creating it on first use.
   */
  public void showPage() {
    // An index outside 0 to 7 leaves the page unchanged.
    switch (pageView.selectedIndex) {
      case 0:
        // Selecting the tab that is already shown returns false and does nothing.
        if (detachPage(allTab)) {
          // A page is built on first use and kept in its field afterwards. scrollOffset is set
          // only here, so it is not reset when the user comes back to the tab.
          if (allTab == null) {
            // Mode 1 makes tapping an unlocked pet open the detail popup.
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            // loadData builds the item's own view, which is then passed to setUp as the template
            // item.
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            allTab = new ScrollGridView();
            allTab.needsCleanup = false;
            ScrollGridView.setUp(allTab, false, allPets, dialog, action);
            allTab.scrollOffset = 0;
            allTab.spacingV = 2;
          }
          // The caption is recomputed on every switch, so it always matches the visible tab.
          updateCountLabel(allPets);
          currentPage = allTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
      case 1:
        // The same steps as the all-pets case, but with this rank's list and field. Cases 2 to 7
        // repeat this pattern for ranks 102 to 107.
        if (detachPage(typeOneTab)) {
          if (typeOneTab == null) {
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            typeOneTab = new ScrollGridView();
            typeOneTab.needsCleanup = false;
            ScrollGridView.setUp(typeOneTab, false, petsType101, dialog, action);
            typeOneTab.scrollOffset = 0;
            typeOneTab.spacingV = 2;
          }
          updateCountLabel(petsType101);
          currentPage = typeOneTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
      case 2:
        if (detachPage(typeTwoTab)) {
          if (typeTwoTab == null) {
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            typeTwoTab = new ScrollGridView();
            typeTwoTab.needsCleanup = false;
            ScrollGridView.setUp(typeTwoTab, false, petsType102, dialog, action);
            typeTwoTab.scrollOffset = 0;
            typeTwoTab.spacingV = 2;
          }
          updateCountLabel(petsType102);
          currentPage = typeTwoTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
      case 3:
        if (detachPage(typeThreeTab)) {
          if (typeThreeTab == null) {
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            typeThreeTab = new ScrollGridView();
            typeThreeTab.needsCleanup = false;
            ScrollGridView.setUp(typeThreeTab, false, petsType103, dialog, action);
            typeThreeTab.scrollOffset = 0;
            typeThreeTab.spacingV = 2;
          }
          updateCountLabel(petsType103);
          currentPage = typeThreeTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
      case 4:
        if (detachPage(typeFourTab)) {
          if (typeFourTab == null) {
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            typeFourTab = new ScrollGridView();
            typeFourTab.needsCleanup = false;
            ScrollGridView.setUp(typeFourTab, false, petsType104, dialog, action);
            typeFourTab.scrollOffset = 0;
            typeFourTab.spacingV = 2;
          }
          updateCountLabel(petsType104);
          currentPage = typeFourTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
      case 5:
        if (detachPage(typeFiveTab)) {
          if (typeFiveTab == null) {
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            typeFiveTab = new ScrollGridView();
            typeFiveTab.needsCleanup = false;
            ScrollGridView.setUp(typeFiveTab, false, petsType105, dialog, action);
            typeFiveTab.scrollOffset = 0;
            typeFiveTab.spacingV = 2;
          }
          updateCountLabel(petsType105);
          currentPage = typeFiveTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
      case 6:
        if (detachPage(typeSixTab)) {
          if (typeSixTab == null) {
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            typeSixTab = new ScrollGridView();
            typeSixTab.needsCleanup = false;
            ScrollGridView.setUp(typeSixTab, false, petsType106, dialog, action);
            typeSixTab.scrollOffset = 0;
            typeSixTab.spacingV = 2;
          }
          updateCountLabel(petsType106);
          currentPage = typeSixTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
      case 7:
        if (detachPage(typeSevenTab)) {
          if (typeSevenTab == null) {
            PetActionHandler action = new PetActionHandler();
            action.bind(this, 1);
            PetDetailScreen dialog = new PetDetailScreen();
            dialog.loadData();
            typeSevenTab = new ScrollGridView();
            typeSevenTab.needsCleanup = false;
            ScrollGridView.setUp(typeSevenTab, false, petsType107, dialog, action);
            typeSevenTab.scrollOffset = 0;
            typeSevenTab.spacingV = 2;
          }
          updateCountLabel(petsType107);
          currentPage = typeSevenTab;
          Scene.addSprite(this, currentPage, null);
        }
        break;
    }
  }

  /**
   * Removes the active page when switching to {@code next}.
   * @return {@code false} if {@code next} is already shown
   */
  private boolean detachPage(Sprite next) {
    // Returns true when the given page should be attached, either because no page is shown or
    // because a different one is.
    boolean keepCurrent = true;
    if (currentPage != null) {
      // The old page is removed from the scene but stays in its field for reuse.
      if (currentPage != next) {
        Scene.removeSprite(this, currentPage, null);
        currentPage = null;
      } else {
        // The requested page is already shown, so the caller skips re-adding it.
        keepCurrent = false;
      }
    }
    return keepCurrent;
  }

  /**
   * Updates the "owned/total" caption for the currently visible roster.
   */
  private void updateCountLabel(ObjectList petList) {
    // For example, 3 owned pets out of 5 produce "3 / 5", and an empty list produces "0 / 0".
    int total = petList.size();
    int unlocked = 0;
    for (int i = 0; i < total; ++i) {
      PetEntry tab = (PetEntry) petList.get(i);
      if (tab.unlocked)
        unlocked++;
    }
    ButtonView caption = (ButtonView) scene.nodeAt(11);
    caption.text = Text.fromInt(unlocked).concat(" / ").appendInt(total);
  }

  /**
   * Filled once during the first-frame load. The lists stay null until then.
   */
  public ObjectList allPets = null;
  public ObjectList petsType101 = null;
  public ObjectList petsType102 = null;
  public ObjectList petsType103 = null;
  public ObjectList petsType104 = null;
  public ObjectList petsType105 = null;
  public ObjectList petsType106 = null;
  public ObjectList petsType107 = null;
}
