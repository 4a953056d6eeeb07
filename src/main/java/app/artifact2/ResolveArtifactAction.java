package app.artifact2;

import app.GameState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.artifact.Artifact;
import app.artifact.ArtifactLevel;
import net.channel.Channel;
import sprite.FinishHandler;

public final class ResolveArtifactAction extends FinishHandler {
    public int actionId;
    public VillageView owner = (VillageView)current;

    @Override
    public final void detach(BaseState state) {
        switch(this.actionId) {
        case 0: {
            VillageView view = this.owner;
            int grade = view.selectedArtifact.getGrade();
            ArtifactLevel level = view.game.artifacts.get(grade);
            view.game.playerData.gold(900, level.cost);
            Channel channel = view.game.network.channel;
            Artifact artifact = view.selectedArtifact;
            GameState client = GameState.getInstance();
            Text module = new Text("villagecp");
            Text section = new Text("artifacts");
            Text action = new Text("resolve");
            ConfigNode params = new ConfigNode();
            Text key = new Text();
            DataArray list = new DataArray();
            ConfigNode entry = new ConfigNode();
            key.setValue("act");
            entry.putText(key, new Text("del"));
            key.setValue("artifactsId");
            entry.putInt(key, artifact.artifactId);
            int artifactLevel = artifact.getGrade();
            key.setValue("artifactsLevel");
            entry.putInt(key, artifactLevel);
            key.setValue("myartifactsId");
            entry.putInt(key, artifact.myArtifactId);
            list.add(entry);
            key.setValue("artifacts");
            params.putArray(key, list);
            ConfigNode income = new ConfigNode();
            ConfigNode stuff = new ConfigNode();
            stuff.putInt(new Text("900"), client.artifacts.get(artifactLevel).cost);
            key.setValue("Stuff");
            income.putNode(key, stuff);
            key.setValue("income");
            params.putNode(key, income);
            client.network.send(client.network.channelId, module, section, action, 7304, params, true, true, true, null);
            view.game.artifacts.remove(view.selectedArtifact);
            view.selectedArtifact = null;
            view.refreshSlots();
            break;
        }
        default:
            break;
        }
    }
}
