/*
 * A type 12 task that either plays a dialogue script or runs an event. The dialogue text is saved
 * under "dialogue" and the event's data under "event", and loading rebuilds the event with
 * Event.create. Enabling sets the inherited cooldown to 0 and disabling sets it to 3, and isReady
 * treats any cooldown below 3 as ready. use prefers the dialogue: it looks the text up in
 * GameState's language strings and loads it into a new DialogScene with a handler of action code
 * 47. Only when dialogue is null does use execute the event.
 */
package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.battle8.BattleActionHandler;
import event.Event;
import app.dialog2.DialogScene;

public final class DialogueTask extends EmptySkill {
    public Text dialogue;
    public Event eventRef;

    public DialogueTask() {
        this.type = 12;
    }

    @Override
    public ConfigNode saveState() {
        ConfigNode node = new ConfigNode();
        Text key = new Text("dialogue");
        node.put(key, this.dialogue);
        key.setValue("event");
        // A missing event is stored as null instead of being dereferenced.
        node.put(key, this.eventRef == null ? null : this.eventRef.data);
        return node;
    }

    @Override
    public void loadState(ConfigNode node) {
        Text key = new Text("dialogue");
        this.dialogue = node.getText(key);
        key.setValue("event");
        this.eventRef = Event.create(node.getText(key));
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.cooldown = 0;
        } else {
            this.cooldown = 3;
        }
    }

    @Override
    public boolean isReady() {
        return this.cooldown < 3;
    }

    @Override
    public boolean canUse() {
        // Passes when the level condition holds, or otherwise when the task is ready, so a
        // disabled task still passes if the level check succeeds.
        return Skill.checkCondition(this.level) || this.isReady();
    }

    @Override
    public void use() {
        if (this.dialogue != null) {
            BattleActionHandler handler = new BattleActionHandler();
            handler.action = 47;
            GameState client = GameState.getInstance();
            Text text = (Text) client.languageStrings.getEntry(this.dialogue);
            new DialogScene().loadScript(text, handler);
        } else if (this.eventRef != null) {
            this.eventRef.execute();
        }
    }

    @Override
    public Event getTarget() {
        return this.eventRef;
    }

    @Override
    public Text getDescription() {
        return new Text("土地");
    }
}
