/*
 * Routes user actions from the pet screen. PetScene and the dialogs it opens each get a PetAction
 * bound to the scene and a mode. The caller later invokes detach, which switches on that mode.
 * Mode 0 rebuilds the selected tab and comes from the tab list. Mode 1 handles a tap on a bag grid
 * slot, and mode 2 opens the home page for a tapped stored pet. Mode 5 discards both grids so they
 * are rebuilt from current data. Mode 6 charges for one more bag slot and sends the purchase
 * request, whose PetReply grows the grid.
 */
package app.pet.scene;

import app.GameState;
import app.base.BaseState;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.layout.ButtonView;
import app.pet.Pet;
import app.pet3.PetHomePage;
import app.platform.ObjectList;
import app.platform.Text;
import app.upgrade.UpgradeRange;
import app.village12.ManorApi;
import battle.ShowChangeEffect;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Sprite;

public final class PetAction extends FinishHandler {
    /**
     * Scene whose grids and refresh this handler drives; bind overwrites the value the constructor
     * takes from the inherited current field.
     */
    public PetScene scene;
    public int mode;

    public PetAction() {
        this.scene = (PetScene) PetAction.current;
    }

    /**
     * Call this before detach runs; an unbound handler keeps mode 0 and would only refresh the
     * scene.
     */
    public final void bind(PetScene scene, int stage) {
        this.scene = scene;
        this.mode = stage;
    }

    @Override
    public final void detach(BaseState data) {
        switch (this.mode) {
            case 2:
                // The stored-pet grid passes the tapped PetSlot. Its pet becomes the page's
                // current pet, and the page also receives the whole pending list.
                PetSlot slot = (PetSlot) data;
                PetAction closeAction = new PetAction();
                // Mode 5 runs when the home page finishes: the scene drops its grids and
                // refreshes, so the list shows the current bag data.
                closeAction.bind(this.scene, 5);
                PetHomePage page = new PetHomePage();
                ObjectList pendingList = this.scene.pendingArea.dataSource;
                Pet pet = slot.pet;
                page.currentPet = pet;
                page.petList = pendingList;
                page.listener = closeAction;
                page.game2.load(35, -1);
                page.layout = page.game2.createView(35);
                page.layout.frameIndex = 0;
                page.layout.refreshSize();
                ButtonView rankLabel = (ButtonView) page.layout.nodeAt(54);
                rankLabel.text = Text.fromInt(pet.template.rank);
                page.highlightColor = rankLabel.color;
                page.petNameView = (app.layout.Sprite) page.layout.nodeAt(10);
                page.refreshPetInfo();
                page.refreshStats();
                page.updateCountLabel();
                // Centres the page but keeps its top at 28 or lower. For example, screen height
                // 320 and layout height 300 give y = 10, which is raised to 28.
                int x = (page.screenWidth - page.layout.width) / 2;
                int y = (page.screenHeight - page.layout.height) / 2;
                if (y < 28) {
                    y = 28;
                }
                ButtonView icon = (ButtonView) page.layout.nodeAt(5);
                icon.text = page.game.npcNameData.getName(pet.template.id);
                MoveAnimation opener = new MoveAnimation();
                MoveAnimation.start(opener, page, false, 6, 0, 255);
                Sprite.startDrag(page, opener, x, y, page.layout.width, page.layout.height);
                // The page animates in with the pair 0, 255, while the scene underneath gets the
                // reversed pair 255, 0.
                ShowChangeEffect.start(this.scene, page);
                MoveAnimation newView = new MoveAnimation();
                MoveAnimation.start(newView, this.scene, false, 6, 255, 0);
                this.scene.addChild(newView);
                break;
            case 0:
                this.scene.refresh();
                break;
            case 1:
                slot = (PetSlot) data;
                // Slot state 0 holds an owned pet and state 2 is the buy-space slot. State 1, an
                // empty slot, falls to default and does nothing.
                switch (slot.state) {
                    case 0:
                        PetAction detailAction = new PetAction();
                        // Mode 8 matches no case in detach, so this handler takes no action when
                        // the detail dialog finishes.
                        detailAction.bind(this.scene, 8);
                        app.pet2.PetScene dialg = new app.pet2.PetScene();
                        dialg.open(slot.pet, this.scene.shopArea.dataSource, detailAction);
                        ShowChangeEffect.start(this.scene, dialg);
                        return;
                    case 2:
                        GameState game = GameState.getInstance();
                        // The price of the next slot comes from findRange. Buying is offered only
                        // when getDiamonds is at least range.value; for example, 50 against a
                        // value of 50 passes.
                        UpgradeRange range = game.bookData.rangeList.findRange();
                        int level = game.getDiamonds();
                        if (level >= range.value) {
                            Text content = game.textTable.templates.expandSpace;
                            Text num = Text.fromInt(range.value);
                            Text description = game.textTable.formats.residenceInfoData.format(content, num);
                            Text title = new Text("\u6269\u5927\u7a7a\u95f4");
                            PetAction okAction = new PetAction();
                            // Confirming runs mode 6, which charges and sends the request; mode 7
                            // has no case in detach, so cancelling triggers nothing here.
                            okAction.bind(this.scene, 6);
                            PetAction cancelAction = new PetAction();
                            cancelAction.bind(this.scene, 7);
                            new DialogBox().open(title, description, 0, okAction, cancelAction);
                            return;
                        } else {
                            // When too short, plays sound 13 and shows a panel whose message has
                            // its $0 token replaced by the required amount.
                            game.playerStats.playSound(13);
                            Text hint = new Text("钻石不足$0");
                            Text num = Text.fromInt(range.value);
                            Text description = hint.replaceAll(game.tokenDollar0, num);
                            MenuPanel panel = new MenuPanel();
                            panel.openAt(description, 1, null);
                            return;
                        }
                    default:
                        return;
                }
            case 5:
                // The grids are nulled while currentArea still points at the old one. The next
                // refresh therefore removes it through clearCurrent and rebuilds the selected
                // tab's grid from the bag.
                this.scene.shopArea = null;
                this.scene.pendingArea = null;
                this.scene.refresh();
                return;
            case 6:
                GameState game2 = GameState.getInstance();
                // The slot price is deducted before any reply arrives. The request then goes out
                // with a PetReply tied to this scene, and that reply's code 1075 branch adds the
                // new empty slot.
                int pets = game2.bookData.rangeList.findRange().value;
                game2.addFarmPoints(0 - pets);
                PetReply callback = new PetReply();
                callback.scene = this.scene;
                ManorApi api = game2.stateMachine.buildingHandler;
                ManorApi.buyPetKnapsack(callback);
                return;
        }
    }
}
