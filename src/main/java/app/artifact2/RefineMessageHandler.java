/*
 * Applies the server's refine results to the ForgeScreen that was current when this handler was
 * created. Code 7302 only refreshes the screen's labels. Code 7303 settles one refine attempt: it
 * raises, lowers or destroys the artifact, shows a message, and in auto mode starts the next
 * attempt through screen.refine(). Other codes are ignored.
 */
package app.artifact2;

import app.platform.Text;

import game.animation.MoveAnimation;
import app.artifact.ArtifactLevel;
import app.dialog.MenuPanel;
import app.protocol.Callback;
import app.protocol.Response;

public final class RefineMessageHandler extends Callback {
    /**
     * Cast once at construction from the inherited current, so a ForgeScreen must be current when
     * the handler is created or the cast throws.
     */
    public ForgeScreen owner = (ForgeScreen)current;

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response response) {
        switch(response.code) {
        case 7302:
            this.owner.updateLabels();
            break;
        case 7303: {
            ForgeScreen screen = this.owner;
            int grade = screen.artifact.getGrade();
            // The config is read for the grade before this attempt, so punish and resolve describe
            // the level being refined from.
            ArtifactLevel level = screen.game.artifactsData.getLevelConfig(grade);
            if(screen.succeeded) {
                ++grade;
            } else if(level.punish < 0) {
                screen.vanish = 1;
                screen.game.vipGiftData.addItem(900, level.resolve);
            } else {
                grade = level.punish;
            }

            // In the vanish case grade is unchanged, so the amount shown in the message below
            // equals the amount credited above.
            screen.artifact.setGrade(grade);
            if(screen.vanish == 1) {
                // The artifact is destroyed; the player is compensated with item 900
                MenuPanel panel = new MenuPanel();
                Text message = new Text("\u7cbe\u70bc\u5931\u8d25\uff0c\u795e\u5668\u6d88\u5931|\u83b7\u5f97")
                        .concatText(screen.game.npcNameData.getName(900)).concatText(new Text("x")).appendInt(screen.game.artifactsData.getLevelConfig(grade).resolve);
                Text red = new Text("`cff0000");
                Text end = new Text("`C");
                panel.openAt(red.concatText(message).concatText(end), 1, null);
                screen.game.artifactsData.removeArtifact(screen.artifact);
                MoveAnimation fade = new MoveAnimation();
                MoveAnimation.start(fade, screen, true, 6, 255, 0);
                screen.parent.removeSprite(screen, fade);
                screen.village.refreshSlots();
                break;
            }

            MenuPanel panel = new MenuPanel();
            Text failed = new Text("\u7cbe\u70bc\u5931\u8d25\uff0c");
            Text message = (screen.succeeded ? new Text("\u7cbe\u70bc\u6210\u529f\uff0c") : failed).concatText(screen.game.npcNameData.getName(screen.artifact.artifactId)).concatText(new Text("+"))
                    .appendInt(grade);
            if(!screen.succeeded) {
                Text red = new Text("`cff0000");
                Text end = new Text("`C");
                message = red.concatText(message).concatText(end);
            }

            panel.openAt(message, 1, null);
            screen.updateLabels();
            // Auto mode repeats while the new grade is below screen.level, even after a failure
            // has lowered it. With level 5, reaching grade 5 clears the flag and refreshes the
            // labels again.
            if(screen.autoRefine) {
                if(grade < screen.level) {
                    screen.refine();
                    break;
                }

                screen.autoRefine = false;
                screen.updateLabels();
            }
            break;
        }
        default:
            break;
        }
    }
}
