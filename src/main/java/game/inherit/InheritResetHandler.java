/*
 * Receives the reply to a succession request; on code 6900 it clears both chosen pets and redraws
 * the inheritance screen empty, and any other code leaves the screen as it was.
 */
package game.inherit;

import app.protocol.Callback;
import app.protocol.Response;

public final class InheritResetHandler extends Callback {
    public PetInheritScene owner = (PetInheritScene) current;

    public InheritResetHandler() {
    }

    @Override
    public final void setIndex(int arg) {
    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 6900:
                this.owner.selectedPet = null;
                this.owner.partnerPet = null;
                this.owner.refreshPanels(0);
        }
    }
}
