package app.quest2;

import app.GameState;

import app.base.BaseState;
import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;
import app.village12.MissionSync;

/**
 * A quest chain: a list of steps (conditions to meet) and a list of rewards.
 */
public final class QuestChain extends BaseState
{

	public int stepIndex;
	public boolean started;
	public Text startPoint;
	public Text endPoint;
	public ObjectList steps = null;
	public ObjectList rewards = null;
	public int rewardCount;

	public QuestChain()
	{
		this.steps = new ObjectList();
		this.rewards = new ObjectList();
	}

	/**
	 * True only when every step reports met. A chain with no steps counts as done.
	 */
	public final boolean allStepsDone()
	{
		int count = this.steps.size();
		for (int i = 0; i < count; i++) {
			ConditionParser step = (ConditionParser)this.steps.get(i);
			if (!step.isSatisfied()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Completion comes first: once all steps are met, isInitial is ignored and no step state is
	 * sent.
	 */
	public final void reportProgress(boolean isInitial)
	{
		GameState client = GameState.getInstance();
		if (this.allStepsDone()) {
			// notify completion
			client.missionData.showDialog(this);
		} else if (isInitial) {
			// collect the saved state of the steps
			ConfigNode root = new ConfigNode();
			ConfigNode childBuilder = new ConfigNode();

			int totalSteps = this.steps.size();
			boolean hasChildren = false;

			for (int i = 0; i < totalSteps; i++) {
				ConditionParser parser = (ConditionParser)this.steps.get(i);
				ConfigNode childState = parser.writeState();
				// Steps whose saveState returns null are left out, so keys can skip indices, e.g.
				// c_0 and c_2 with no c_1.
				if (childState != null) {
					Text key = new Text("c_").appendInt(i);
					childBuilder.put(key, childState);
					hasChildren = true;
				}
			}

			ConfigNode managerArgs = null;
			if (hasChildren) {
				// the step states are stored encrypted under "mFile"
				Text propKey = new Text("mFile");
				// The step states are serialized, then encrypted, then encoded. Reading them back
				// has to undo these steps in reverse order.
				root.put(propKey, Encryptor.encode(Encryptor.encrypt(childBuilder.toText())));

				managerArgs = root;
			}

			// Nothing is sent when no step had state to save. The one id sent is rewardCount,
			// paired with one payload.
			if (managerArgs != null) {
				// pass the saved step state on to the mission sync
				IntList ids = new IntList();
				ids.add(this.rewardCount);

				ObjectList payloads = new ObjectList();
				payloads.add(managerArgs);

				MissionSync sync = client.stateMachine.guildHandler;
				MissionSync.sendMissionUpdate(ids, payloads);
			}
		}
	}
}
