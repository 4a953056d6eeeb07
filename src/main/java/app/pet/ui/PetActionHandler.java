/*
 * Reacts to finish events raised by the pet list screen, in one of two modes. In mode 0, which the
 * screen uses for its tab list, it asks the owner to show the page for the newly selected tab. In
 * mode 1, which each grid page uses, an unlocked PetEntry gets a PetHomeScreen popup. The handler
 * fills the popup's text nodes from the pet's sort entry and the name data, centres it and adds it
 * to the map state. The constructor takes its owner from the inherited static current, but bind
 * then overwrites owner and mode, so bind has to run before any detach.
 */
package app.pet.ui;

import app.ColorPalette;
import app.GameState;
import app.base.BaseState;
import app.layout.GameLayer;
import app.layout.Sprite;
import app.pet.PetNameTable;
import app.pet.PetSortEntry;
import app.platform.Text;
import sprite.FinishHandler;

/**
 * Handler for the pet list: switches the tab page or opens the detail popup of an unlocked pet.
 */
public final class PetActionHandler extends FinishHandler {
    /** Pet list screen this handler acts on. */
    public PetListScreen owner;
    /** 0 switches the tab page, 1 opens the pet detail popup. */
    public int mode;

  public PetActionHandler() {
    // The cast throws ClassCastException if current holds a non-null object that is not a
    // PetListScreen.
    owner = (PetListScreen) PetActionHandler.current;
  }

  @Override
  public void detach(BaseState data) {
    // Any mode other than 0 or 1 does nothing.
    switch (mode) {
      case 0:
        owner.showPage();
        break;
      case 1:
        // In mode 1, data is one of the PetEntry objects that the screen handed to the grid pages.
        PetEntry entry = (PetEntry) data;
        // A locked pet opens no popup.
        if (entry.unlocked) {
          PetHomeScreen dialog = new PetHomeScreen();
          PetSortEntry pet = entry.petInfo;
          GameState gm = GameState.getInstance();
          dialog.layout.load(115, -1);
          dialog.pageData = dialog.layout.createView(115);
          // refreshSize has to run after the frame is set, so that the page width and height are
          // correct when the centring below reads them.
          dialog.pageData.frameIndex = 8;
          dialog.pageData.refreshSize();
          ((Sprite) dialog.pageData.nodeAt(4)).image = gm.serverLogic.getPak(pet.id, null);
          {
            GameLayer dc = (GameLayer) dialog.pageData.nodeAt(5);
            // Builds the name line as the rank name, a space, and then the pet name coloured by
            // the pet's slot.
            Text sprite = (gm.npcNameData.getName(pet.rank)).concat(" ");
            sprite = sprite.concatText(gm.npcNameData.formatName(pet.id, ColorPalette.colorForRank(pet.slot)));
            dc.text = sprite;
          }
          {
            GameLayer dc = (GameLayer) dialog.pageData.nodeAt(7);
            Text sprite = dc.text;
            // Replaces the placeholder tokens in the template text of the freshly built view.
            // Because the view is new, the template has not been filled yet.
            sprite = (sprite).replaceAll(gm.tokenDollar0, Text.fromInt(pet.power));
            sprite = (sprite).replaceAll(gm.tokenDollar1, Text.fromInt(pet.sortIndex));
            sprite = (sprite).replaceAll(gm.tokenDollar2, Text.fromInt(pet.comparator.baseCritRate));
            sprite = (sprite).replaceAll(gm.tokenDollar3, Text.fromInt(pet.comparator.baseSlotE));
            sprite = (sprite).replaceAll(gm.tokenDollar4, gm.npcNameData.getName(pet.comparator.jueZhaoId));
            dc.text = sprite;
          }
          {
            GameLayer dc = (GameLayer) dialog.pageData.nodeAt(3);
            Text sprite = dc.text;
            sprite = (sprite).replaceAll(gm.tokenDollar0, Text.fromInt(pet.comparator.baseSlotF));
            sprite = (sprite).replaceAll(gm.tokenDollar1, Text.fromInt(pet.comparator.baseHp));
            sprite = (sprite).replaceAll(gm.tokenDollar2, gm.npcNameData.getName(pet.comparator.pFamilyId));
            dc.text = sprite;
          }
          {
            GameLayer dc3 = (GameLayer) dialog.pageData.nodeAt(9);
            dc3.text = PetNameTable.getPetText(pet.comparator.pFamilyId);
          }
          {
            // The popup closes itself after 150 frames unless a key closes it first.
            dialog.delay = 150;
            // Centring reads the popup's screen size before the next two lines replace it with the
            // page size. For example, 480 and a 300-wide page give a posX of 90.
            dialog.posX = (dialog.screenWidth - dialog.pageData.width) / 2;
            dialog.posY = (dialog.screenHeight - dialog.pageData.height) / 2;
            dialog.screenWidth = dialog.pageData.width;
            dialog.screenHeight = dialog.pageData.height;
            dialog.locked = true;
            gm.mapState.addSprite(dialog, null);
          }
        }
        break;
    }
  }

  /**
   * Sets the owner and the mode. Bind the handler before it receives any event.
   */
  public final void bind(PetListScreen screen, int newMode) {
    owner = screen;
    mode = newMode;
  }
}
