/*
 * Parses a reward description into a list of reward slots, each with a type code and an amount.
 */
package meditation;

import app.platform.Text;

import app.base.BaseState;
import app.platform.ObjectList;

public final class MeditationRewardList extends BaseState {
    public ObjectList rewards = null;

    /**
     * Entries are separated by ';' and each one is "type|amount". Type names are compared in lower
     * case, and unknown names fall back to type 1, the same as "gold". For example, "Gold|500;
     * soul|20" adds (1,500) and then (0,20). Blank entries are skipped, and new rewards are
     * appended without clearing earlier ones.
     */
    public final void parseRewards(final Text rewardDesc) {
        final ObjectList parts = rewardDesc.split(';');
        final int count = parts.size();
        for (int i = 0; i < count; i++) {
            final Text element = ((Text)parts.get(i)).trim();
            if (element.length() > 0) {
                final MeditationRewardSlot reward = new MeditationRewardSlot();
                final ObjectList rewardParts = element.split('|');
                final Text type = ((Text)rewardParts.get(0)).toLowerCase();
                final Text key = new Text("soul");
                if (type.equalsText(key)) {
                    reward.rewardType = 0;
                } else {
                    key.setValue("gold");
                    if (type.equalsText(key)) {
                        reward.rewardType = 1;
                    } else {
                        key.setValue("yueli");
                        if (type.equalsText(key)) {
                            reward.rewardType = 2;
                        } else {
                            key.setValue("reputation");
                            if (type.equalsText(key)) {
                                reward.rewardType = 3;
                            } else {
                                reward.rewardType = 1;
                            }
                        }
                    }
                }
                reward.rewardAmount = ((Text)rewardParts.get(1)).toInt();
                this.rewards.add(reward);
            }
        }
    }

    {
        // Creates the list at construction, so parseRewards can append straight away.
        this.rewards = new ObjectList();
    }
}
