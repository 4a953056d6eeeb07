/*
 * Resolves the selected artifact of the VillageView that was current when this handler was
 * created, once its finish event arrives with actionId 0; other ids do nothing. It credits item
 * 900 locally and sends a villagecp/artifacts/resolve request tagged 7304, which lists the
 * artifact as deleted and the same item as income. It then drops the artifact from local data and
 * redraws the slots.
 */
package app.artifact2;

import app.GameState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.artifact.Artifact;
import app.artifact.ArtifactLevel;
import sprite.FinishHandler;

public final class ResolveArtifactAction extends FinishHandler {
    public int actionId;
    /**
     * Cast from the inherited current at construction, so a VillageView must be current at that
     * moment.
     */
    public VillageView owner = (VillageView)current;

    @Override
    public final void detach(BaseState state) {
        switch(this.actionId) {
        case 0: {
            VillageView view = this.owner;
            int grade = view.selectedArtifact.getGrade();
            // The yield comes from the config for the artifact's current grade. The same amount is
            // reported under Stuff in the request below.
            ArtifactLevel level = view.game.artifactsData.getLevelConfig(grade);
            view.game.vipGiftData.addItem(900, level.resolve);
            Text channel = view.game.stateMachine.apiHost;
            Artifact artifact = view.selectedArtifact;
            GameState client = GameState.getInstance();
            Text module = new Text("villagecp");
            Text section = new Text("artifacts");
            Text action = new Text("resolve");
            ConfigNode params = new ConfigNode();
            // One key object is reused, and its value is set just before each put.
            Text key = new Text();
            DataArray list = new DataArray();
            ConfigNode entry = new ConfigNode();
            key.setValue("act");
            entry.put(key, new Text("del"));
            key.setValue("artifactsId");
            entry.put(key, artifact.artifactId);
            int artifactLevel = artifact.getGrade();
            key.setValue("artifactsLevel");
            entry.put(key, artifactLevel);
            key.setValue("myartifactsId");
            entry.put(key, artifact.myArtifactId);
            list.add(entry);
            key.setValue("artifacts");
            params.put(key, list);
            ConfigNode income = new ConfigNode();
            ConfigNode stuff = new ConfigNode();
            stuff.put(new Text("900"), client.artifactsData.getLevelConfig(artifactLevel).resolve);
            key.setValue("Stuff");
            income.put(key, stuff);
            key.setValue("income");
            params.put(key, income);
            client.stateMachine.sendRequest(client.stateMachine.apiHost, module, section, action, 7304, params, true, true, true, null);
            view.game.artifactsData.removeArtifact(view.selectedArtifact);
            // Cleared so that the view's release handling no longer finds a selected artifact.
            view.selectedArtifact = null;
            view.refreshSlots();
            break;
        }
        default:
            break;
        }
    }
}
