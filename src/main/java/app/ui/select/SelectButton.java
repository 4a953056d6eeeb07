package app.ui.select;

import app.base.BaseState;
import sprite.FinishHandler;

/**
 * A button of the reward rows: action 1 picks the row's reward, action 2 closes the dialog
 * without a pick. The row hands over its SelectItem.
 */
public final class SelectButton extends FinishHandler {
    public SelectDialog dialog;
    public int action;

    public final void init(SelectDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void detach(BaseState item) {
        switch (this.action) {
            case 1:
                this.dialog.choose((SelectItem) item);
                break;
            case 2:
                this.dialog.close();
                break;
            default:
                break;
        }
    }
}
