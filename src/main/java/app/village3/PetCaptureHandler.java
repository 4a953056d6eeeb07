/*
 * Handles the server's reply to a hunt. Codes 4500 and 4501 both clear the scene's userFlags. Code
 * 4501 also reads four integers from the scene's resultStream and builds a PetCaptureWindow from
 * them. When the first value is zero, the second value is used as a fragment key: index-70 quest
 * conditions advance, that key's fragment count goes up by one, and its exchange record supplies
 * the pet shown. Otherwise the second value is the pet id itself. The window is filled from layout
 * 97, then animated from 0 to 255 and centred on screen.
 */
package app.village3;

import app.GameState;
import app.layout.ButtonView;
import app.layout.Sprite;
import app.melledor.PetExchangeRecord;
import app.platform.Rect2;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import app.quest2.QuestChain;
import e.ao.task.ShardTask;
import game.scene.ActionFactory;
import game.animation.MoveAnimation;

/**
 * 消息回调：狩猎结果处理，显示获得的怪兽面板。
 * (Message callback: handles the hunt result and shows the obtained pet panel)
 */
public final class PetCaptureHandler extends Callback {

    /**
     * The initializer casts current, so this handler must be created while current is a HuntScene
     * or null; any other type throws ClassCastException here.
     */
    public HuntScene game = (HuntScene) current;

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response response) {
        // Codes other than 4500 and 4501 fall to default and change nothing.
        switch (response.code) {
            case 4500:
                game.userFlags = 0;
                return;
            case 4501: {
                this.game.userFlags = 0;
                // The stream is read at absolute positions 0 to 3, so it must already hold at
                // least four values when this reply arrives.
                int firstNid = this.game.resultStream.get(0);
                int roundsLeft = this.game.resultStream.get(1);
                int personCount = this.game.resultStream.get(2);
                int hitNid = this.game.resultStream.get(3);
                Text title = new Text("\u72e9\u730e\u5b8c\u6210");
                Text prefix;
                Text petName;
                if (firstNid == 0) {
                    QuestManager qm = this.game.game.missionData;
                    // Every mission condition with index 70 advances with roundsLeft, and a true
                    // result marks its mission completed; a later false result never clears that.
                    for (int i = qm.tasks.size() - 1; i >= 0; --i) {
                        Mission mission = (Mission) qm.tasks.get(i);
                        int size = mission.conditions.size();
                        for (int j = 0; j < size; ++j) {
                            ConditionParser cond = (ConditionParser) mission.conditions.get(j);
                            if (cond.index != 70 || !((ShardTask) cond).advance(roundsLeft))
                                continue;
                            mission.completed = true;
                        }
                    }
                    // View-list conditions with index 70 advance the same way, but their results
                    // are ignored.
                    for (int i = qm.viewList.size() - 1; i >= 0; --i) {
                        ActionFactory view = (ActionFactory) qm.viewList.get(i);
                        int size = view.sprites.size();
                        for (int j = 0; j < size; ++j) {
                            ConditionParser cond = (ConditionParser) view.sprites.get(j);
                            if (cond.index != 70)
                                continue;
                            ((ShardTask) cond).advance(roundsLeft);
                        }
                    }
                    for (int i = qm.dialogList.size() - 1; i >= 0; --i) {
                        QuestChain chain = (QuestChain) qm.dialogList.get(i);
                        int size = chain.steps.size();
                        int matched = 0;
                        for (int j = 0; j < size; ++j) {
                            ConditionParser cond = (ConditionParser) chain.steps.get(j);
                            // The && short-circuits, so advance runs only for index-70 steps;
                            // OR-ing into matched means one true step is enough, and
                            // reportProgress(true) fires at most once per chain even when several
                            // steps match.
                            matched |= (cond.index == 70 && ((ShardTask) cond).advance(roundsLeft) ? 1 : 0);
                        }
                        if (matched == 0)
                            continue;
                        chain.reportProgress(true);
                    }

                    // Adds one to the stored count for this fragment key before its exchange
                    // record is read, e.g. a count of 4 becomes 5.
                    this.game.game.petFragmentData.setSlotValue(roundsLeft, this.game.game.petFragmentData.getSlotValue(roundsLeft) + (1));
                    PetExchangeRecord rec = this.game.game.petFragmentData.getExchange(roundsLeft);
                    // From here roundsLeft holds the exchanged pet id, which later feeds
                    // panel.petId and the icon image.
                    roundsLeft = rec.exchangePId;
                    prefix = new Text("\u83b7\u5f97\uff1a");
                    petName = this.game.game.npcNameData.getName(rec.psId);
                    // Minus one hides node 47 below, so the fragment path never shows a hitNid
                    // column.
                    hitNid = -1;
                } else {
                    prefix = new Text("\u83b7\u5f97\u602a\u517d\uff1a");
                    // On the direct path the second stream value is both the pet id and the name
                    // key, and hitNid keeps the fourth stream value.
                    petName = this.game.game.npcNameData.getName(roundsLeft);
                }
                Text rawName = prefix.concatText(petName);
                PetCaptureWindow panel = new PetCaptureWindow();
                GameState game = GameState.getInstance();
                panel.petId = roundsLeft;
                // petInfo drives the rank column, slot columns and name colour below, so this
                // lookup must find petId.
                panel.petInfo = game.pets.petIndex.getPet(panel.petId);
                // The layout must be loaded before createView. Frame 6 is selected and refreshSize
                // runs before any node is fetched, so node bounds match that frame.
                panel.panel.load(97, -1);
                panel.scene = panel.panel.createView(97);
                panel.scene.frameIndex = 6;
                panel.scene.refreshSize();
                panel.icon = (Sprite) panel.scene.nodeAt(14);
                Sprite slotIcon = (Sprite) panel.scene.nodeAt(47);
                if (hitNid == -1) {
                    slotIcon.visible = false;
                } else {
                    slotIcon.visible = true;
                    // Columns are zero-based while hitNid starts at 1, e.g. hitNid 3 selects
                    // column 2.
                    slotIcon.image.setColumn(hitNid - 1);
                }
                slotIcon = (Sprite) panel.scene.nodeAt(48);
                // Rank is offset by 101, so rank 101 picks column 0 and 103 picks column 2; slot
                // below is shifted by one the same way.
                slotIcon.image.setColumn(panel.petInfo.rank - 101);
                slotIcon = (Sprite) panel.scene.nodeAt(49);
                slotIcon.image.setColumn(panel.petInfo.slot - 1);
                Sprite background = (Sprite) panel.scene.nodeAt(46);
                Text bgRef = new Text("petbacklight");
                game.serverLogic.getPak(bgRef);
                background.image = game.serverLogic.getPak(bgRef, null);
                Rect2 bounds = panel.scene.boundsFor(46);
                // Scale is the ratio of node 46's bounds to the image's own size times 10000, e.g.
                // a 200-wide node over a 100-wide image gives 20000; integer division truncates
                // any remainder.
                background.image.scaleW = bounds.width * 10000 / background.image.bounds.width;
                background.image.scaleH = bounds.height * 10000 / background.image.bounds.height;
                background.image.setColumn(panel.petInfo.slot - 1);
                ButtonView nameLabel = (ButtonView) panel.scene.nodeAt(23);
                nameLabel.text = title;
                nameLabel = (ButtonView) panel.scene.nodeAt(44);
                nameLabel.text = Text.fromInt(personCount);
                nameLabel = (ButtonView) panel.scene.nodeAt(21);
                // The palette colour for the pet's slot is applied only when a name text exists.
                if (rawName == null) {
                    nameLabel.text = new Text();
                } else {
                    nameLabel.text = rawName;
                    nameLabel.color = game.palette.colorForLevel(panel.petInfo.slot);
                }
                game = GameState.getInstance();
                // The icon stays hidden after its image is requested; PetCaptureWindow.draw fits
                // it into node 14 and shows it once the image model reports done.
                panel.icon.image = game.serverLogic.getPak(roundsLeft, null);
                panel.icon.visible = false;
                MoveAnimation com = new MoveAnimation();
                // Passing false with 0 to 255 runs the opening animation; the window's close uses
                // true with 255 to 0.
                MoveAnimation.start(com, panel, false, 6, 0, 255);
                // Centres the panel, e.g. a 480-wide screen and a 300-wide scene give x = 90.
                sprite.Sprite.startDrag(panel, com, (panel.screenWidth - panel.scene.width) / 2,
                        (panel.screenHeight - panel.scene.height) / 2, panel.scene.width, panel.scene.height);
                return;
            }
            default:
        }
    }
}
