/*
 * Response callback bound to the SkillPage current at construction. On code 8500 it writes
 * levelRushRank.myRanking into that page's label through the $0 template; every other code is
 * ignored.
 */
package screens.skill;

import app.platform.Text;


import app.protocol.Callback;
import app.protocol.Response;

public final class SkillTip extends Callback {
    // Fields
    public SkillPage page;

    // Methods
    public SkillTip() {
        // The page is captured once, here, and the cast expects current to be a SkillPage.
        this.page = (SkillPage)SkillTip.current;
    }

    // Set callback index
    @Override
    public void setIndex(int index) {
    }

    // Refresh the page label on response 8500
    @Override
    public void setResponse(Response response) {
        switch (response.code) {
            case 8500:
                SkillPage s = page;
                int blank = s.game.levelRushRank.myRanking;
                Text amountText = Text.fromInt(blank);

                // The page's text template is left unchanged, so each later 8500 response can
                // rebuild the label.
                s.label.text = (s.text.replaceAll(s.game.tokenDollar0, amountText));
                break;
        }
    }
}
