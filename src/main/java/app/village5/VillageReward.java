/*
 * Grid cell for one village task reward, bound to a TaskEntry through bindData. It draws its
 * cursor stretched over the cell and writes the entry's description into node 5 of that cursor.
 * When a flick happens and the cursor reports input code 2, it checks each reward's resource type:
 * type 8 is refused while gamestate.mingGeData.collection.isSecondaryFull() is true, and type 9
 * while pets.bag.isFull() is true. If nothing blocks, it sends a receive request for the task id,
 * dispatches the reward, removes the task from game.myRewards and plays sound 0; otherwise a
 * message panel opens and sound 13 plays.
 */
package app.village5;

import app.config.ConfigNode;

import app.GameState;
import app.dialog.GridItem;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.task2.RewardDispatcher;
import app.task2.TaskEntry;
import app.task2.TaskList;
import app.village12.RewardHandler;
import app.base.BaseState;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class VillageReward extends GridItem
{
    public TaskEntry reward;
    public AnimationCursor sprite;
    public PageList layer;
    /**
     * onShown sets it to reward.id, and draw calls onShown again on every frame while it is 0 or
     * more.
     */
    public int delay;

    public VillageReward()
    {
        reward = null;
    }

    @Override
    public final Sprite findChild(Text text, boolean flag)
    {
        return Scene.findSprite(this, text, flag);
    }

    @Override
    public final Rect2 getImage(int i)
    {
        return null;
    }

    @Override
    public final void update()
    {
        if(layer != null)
            layer.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final void onHidden()
    {
    }

    @Override
    public final void onShown()
    {
        // Storing the id here makes a non-negative id refresh the description text on every draw.
        delay = reward.id;
        ((GameLayer)sprite.nodeAt(5)).text = reward.description;
    }

    @Override
    public final void bindData(BaseState basestate)
    {
        reward = (TaskEntry)basestate;
    }

    @Override
    public final void addChild(Actor actor)
    {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite1, Actor actor)
    {
        Scene.addSprite(this, sprite1, actor);
    }

    @Override
    public final void draw(Painter painter)
    {
        Scene.drawScene(this, painter);
        if(delay >= 0)
            onShown();
        sprite.offsetX = (short)Sprite.getGlobalX(this);
        sprite.offsetY = (short)Sprite.getGlobalY(this);
        sprite.width = (short)screenWidth;
        sprite.height = (short)screenHeight;
        sprite.scale = Painter.multiplyColor(zOrder, alpha);
        sprite.draw(painter);
    }

    public final void attach(AnimationCursor animationcursor)
    {
        sprite = animationcursor;
        // Frame 1 is measured before the size is copied, so a new cell starts out with the size of
        // that frame.
        sprite.frameIndex = 1;
        sprite.refreshSize();
        screenWidth = sprite.width;
        screenHeight = sprite.height;
    }

    @Override
    public final void updateTree()
    {
        // Starts at 1 and drops to 0 only when a reward is refused; it only chooses which sound
        // plays.
        int i = 1;
        Scene.updateScene(this);
        int j = sprite.processInput();
        // Only a flick together with input code 2 claims the reward; every other case goes
        // straight to handleInput.
        if(app.platform.GameState.isFlicked())
            switch(j)
            {
            case 2: // '\002'
                TaskList tasklist = game.myRewards;
                TaskEntry taskentry = reward;
                GameState gamestate = GameState.getInstance();
                int i1 = taskentry.rewards.size();
                int j1 = 0;
                boolean flag1;
                // the reward is refused while the gem bag or the monster space is full
label0:
                while(true)
                {
                    if(j1 < i1)
                    {
                        // The text before the first ':' in each reward string chooses the resource
                        // type. The first blocking item stops the scan with flag1 false, and types
                        // other than 8 and 9 never block.
                        switch(TaskEntry.resourceTypeOf((Text)((Text)taskentry.rewards.get(j1)).split(':').get(0)))
                        {
                        case 8: // '\b'
                            if(gamestate.mingGeData.collection.isSecondaryFull())
                            {
                                Text text = new Text("\u5B9D\u77F3\u80CC\u5305\u5DF2\u6EE1\u3002");
                                (new MenuPanel()).openAt(text, 1, null);
                                flag1 = false;
                                break label0;
                            }
                            break;

                        case 9: // '\t'
                            if(gamestate.pets.bag.isFull())
                            {
                                Text text = new Text("\u602A\u517D\u7A7A\u95F4\u6CA1\u6709\u7A7A\u4F4D\u3002");
                                (new MenuPanel()).openAt(text, 1, null);
                                flag1 = false;
                                break label0;
                            }
                            break;

                        default:
                            break;
                        }
                        j1++;
                        continue;
                    }
                    RewardHandler rewardhandler = gamestate.stateMachine.rewardResponseHandler;
                    int l1 = taskentry.id;
                    GameState gamestate1 = GameState.getInstance();
                    Text text = new Text("villagecp");
                    Text text1 = new Text("reward");
                    Text text2 = new Text("receive");
                    ConfigNode confignode = new ConfigNode();
                    // The request built from villagecp, reward and receive carries only the task
                    // id, under key id, and goes to the state machine's apiHost.
                    confignode.put(new Text("id"), l1);
                    gamestate1.stateMachine.sendRequest(gamestate1.stateMachine.apiHost, text, text1, text2, 8601, confignode, true, true, true, null);
                    // dispatchReward runs for the same entry with no callback, straight after
                    // sendRequest returns.
                    RewardDispatcher rewarddispatcher = new RewardDispatcher();
                    rewarddispatcher.entry = taskentry;
                    rewarddispatcher.callback = null;
                    rewarddispatcher.dispatchReward();
                    flag1 = true;
                    break;
                }
                // A claimed task leaves game.myRewards, so VillageScene.update can clear hasTasks
                // once the list is empty.
                if(flag1)
                    tasklist.tasks.remove(taskentry);
                else
                    i = 0;
                if(i != 0)
                {
                    game.playerStats.playSound(0);
                    break;
                }
                game.playerStats.playSound(13);
                break;
            }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite1, Actor actor)
    {
        Scene.removeSprite(this, sprite1, actor);
    }

    @Override
    public final boolean isBusy()
    {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData()
    {
        return reward;
    }

    @Override
    public final GridItem createItem()
    {
        // The new cell leaves reward null; bindData must be called on it before onShown or draw,
        // which both read it.
        AnimationCursor animationcursor = sprite.copy();
        VillageReward villagereward = new VillageReward();
        villagereward.attach(animationcursor);
        return villagereward;
    }
}
