/*
 * Runs the pet contract upgrade scene. Button 1 closes it. Button 2 finds the pet's next contract
 * stage, checks the pet's level and stone resource 8 against that stage's entry, updates the local
 * progress and stones, and sends an upLevel request. Any failed check opens a message panel
 * instead. After a successful request, updateLabels rewrites the two text templates for the
 * following stage, or the scene closes when no stage is left.
 */
package app.village10;

import app.GameState;
import app.config.ConfigNode;
import app.contract.ContractEntry;
import app.contract.ContractProgress;
import app.contract.ContractStore;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.pet.Pet;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.EmptyHolder;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageUpgrade extends Scene {
    public PageList world;
    public AnimationCursor village;
    public FinishHandler listener;
    public Pet contract;
    public GameLayer upLevelText;
    public GameLayer soulText;
    public Text levelPrefix;
    public Text costPrefix;

    /**
     * Both closing paths in updateTree come here: it starts a move animation on this scene and
     * hands it, with this scene, to the parent's removeSprite.
     */
    private void showDialog() {
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 0xFF, 0x0);
        parent.removeSprite(this, anim);
    }

    @Override
    public final Sprite findChild(Text path, boolean recursive) {
        return Scene.findSprite(this, path, recursive);
    }

    @Override
    public final Rect2 getImage(int imgIndex) {
        return null;
    }

    /**
     * Clears the world view and sprites, then notifies the listener with a null state.
     */
    @Override
    public final void update() {
        world.clear();
        Scene.resetSprites(this);
        if (listener != null)
            listener.detach(null);
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite child, Actor state) {
        Scene.addSprite(this, child, state);
    }

    @Override
    public final void draw(Painter painter) {
        village.offsetX = (short)Sprite.getGlobalX(this);
        village.offsetY = (short)Sprite.getGlobalY(this);
        village.scale = Painter.multiplyColor(zOrder, alpha);
        village.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        switch (village.processInput()) {
        case 1:
            GameState state = game;
            state.playerStats.playSound(0);
            showDialog();
            break;
        case 2:
            // A pet with no progress entry under its id text counts as new and starts from the id
            // of the first contract; otherwise it starts from its stored stage.
            boolean isNewContract = false;
            ContractProgress myp = null;
            ContractStore store = game.contractData;
            int contractId = 0;
            Pet pet = contract;
            Text petKey = Text.fromInt(pet.petId);
            if (store.ownedContracts.hasKey(petKey)) {
                myp = (ContractProgress)store.ownedContracts.getEntry(petKey);
                contractId = myp.stage;
            } else {
                isNewContract = true;
                ContractEntry first = (ContractEntry)store.contracts.get(contractId);
                contractId = first.contractId;
            }
            // The target is the entry after the starting one: a stored stage at index 2 targets
            // index 3, and a new pet targets index 1.
            int index = store.indexOfContract(contractId);
            int everyNum = 1;
            index += everyNum;
            int listLen = store.contracts.items.size();
            state = GameState.getInstance();
            boolean requestSend = false;
            // When the next index reaches the list length there is no further stage, and the
            // max-level message is shown.
            if (index < listLen) {
                ContractEntry data = (ContractEntry)store.contracts.get(index);
                if (pet.getLevel() >= data.level) {
                    int cost = data.soul;
                    // Resource 8 holds the stones that pay the entry's soul cost; updateLabels
                    // reads the same value.
                    int stones = state.player.resources.getValue(8);
                    if (stones >= cost) {
                        // A new progress entry is stored only after both checks pass, so a failed
                        // attempt adds nothing to the owned contracts.
                        if (isNewContract) {
                            myp = new ContractProgress();
                            myp.reserved = pet.petId;
                            int intKey = myp.reserved;
                            Text hashKey = Text.fromInt(intKey);
                            store.ownedContracts.putEntry(hashKey, myp);
                        }
                        // The local stage and the stone deduction are applied before the request
                        // is sent, not after a reply.
                        myp.stage = data.contractId;
                        int costChange = 0 - cost;
                        state.addStone(costChange);
                        EmptyHolder holder = state.stateMachine.emptyHolderE;
                        int newContractId = myp.stage;
                        int reserved = myp.reserved;
                        cost = data.soul;
                        GameState task = GameState.getInstance();
                        // The request carries the new stage as contractId, the pet id as mypId and
                        // the cost as soul, with act set to new or update.
                        Text path = new Text("villagecp");
                        Text module = new Text("contract");
                        Text action = new Text("upLevel");
                        ConfigNode params = new ConfigNode();
                        params.put(new Text("contractId"), newContractId);
                        params.put(new Text("mypId"), reserved);
                        params.put(new Text("soul"), cost);
                        Text actKey = new Text("act");
                        if (isNewContract) {
                            Text newAct = new Text("new");
                            params.put(actKey, newAct);
                        } else {
                            Text updateAct = new Text("update");
                            params.put(actKey, updateAct);
                        }
                        boolean noWaiting = true;
                        task.stateMachine.sendRequest(task.stateMachine.apiHost, path, module, action, 7500, params, true, true, noWaiting, null);
                        requestSend = true;
                    } else {
                        // The cost replaces the $0 token in the message.
                        Text costStr = Text.fromInt(data.soul);
                        Text msg = new Text("需要$0灵识。");
                        Text val = msg.replaceAll(state.tokenDollar0, costStr);
                        MenuPanel panel = new MenuPanel();
                        panel.openAt(val, 1, null);
                    }
                } else {
                    // The required pet level replaces the $0 token in the message.
                    Text levelStr = Text.fromInt(data.level);
                    Text msg = new Text("怪兽等级需要达到$0级。");
                    Text val = msg.replaceAll(state.tokenDollar0, levelStr);
                    MenuPanel panel = new MenuPanel();
                    panel.openAt(val, 1, null);
                }
            } else {
                Text val = new Text("已经达到满级。");
                MenuPanel panel = new MenuPanel();
                panel.openAt(val, 1, null);
            }
            // A sent request plays sound 0 and then either shows the max-level message and closes
            // when no stage follows, or refreshes the labels for the next one; every failed path
            // plays sound 13.
            if (requestSend) {
                game.playerStats.playSound(0);
                ContractStore village10 = game.contractData;
                ContractEntry adorn = village10.nextContract(contract.petId);
                if (adorn == null) {
                    Text val = new Text("已经达到满级。");
                    MenuPanel panel = new MenuPanel();
                    panel.openAt(val, 1, null);
                    showDialog();
                } else
                    updateLabels();
            } else {
                game.playerStats.playSound(13);
            }
            break;
        default:
            break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite child, Actor state) {
        Scene.removeSprite(this, child, state);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Needs a next contract for the pet, since data is used without a null check; updateTree calls
     * this only after checking that. The level template gets the current title ($0), the pet id
     * ($1), the next title ($2) and the next entry's hp ($3). The cost template gets a level color
     * ($0), the required level ($1), a stones color ($2), the cost ($3) and the stones held ($4).
     */
    public final void updateLabels() {
        ContractEntry data = game.contractData.nextContract(contract.petId);
        Text msg = levelPrefix;
        int contractIndex = game.contractData.getContractIndex(contract.petId);
        Text currentContractTitle = game.contractData.getContractData(contractIndex);
        Text before = msg.replaceAll(game.tokenDollar0, currentContractTitle);
        Text currentPetIdStr = Text.fromInt(contract.petId);
        Text withPet = before.replaceAll(game.tokenDollar1, currentPetIdStr);
        // The next title is read at the index after the current one.
        Text nextTitle = game.contractData.getContractData(contractIndex + 1);
        Text expected = withPet.replaceAll(game.tokenDollar2, nextTitle);
        Text hpText = Text.fromInt(data.hp);
        Text upLevel = expected.replaceAll(game.tokenDollar3, hpText);
        upLevelText.text = upLevel;
        Text costMsg = costPrefix;
        Text colorStr;
        // Each color uses the same test as updateTree: one string when the requirement is met and
        // the other when it is not.
        if (contract.getLevel() >= data.level) {
            colorStr = new Text("245000");
        } else {
            colorStr = new Text("ff0000");
        }
        Text withLevelColor = costMsg.replaceAll(game.tokenDollar0, colorStr);
        Text nextLevelStr = Text.fromInt(data.level);
        Text withLevel = withLevelColor.replaceAll(game.tokenDollar1, nextLevelStr);
        int stones = game.player.resources.getValue(8);
        Text soulColor;
        if (stones >= data.soul) {
            soulColor = new Text("245000");
        } else {
            soulColor = new Text("ff0000");
        }
        Text withSoulColor = withLevel.replaceAll(game.tokenDollar2, soulColor);
        Text costSoul = Text.fromInt(data.soul);
        Text withCost = withSoulColor.replaceAll(game.tokenDollar3, costSoul);
        Text stonesStr = Text.fromInt(stones);
        Text soulMsg = withCost.replaceAll(game.tokenDollar4, stonesStr);
        soulText.text = soulMsg;
    }
}
