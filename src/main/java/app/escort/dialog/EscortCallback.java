/*
 * On response code 6609 it fills the linked escort result dialog with the record's money and
 * reputation; any other code is ignored.
 */
package app.escort.dialog;

import app.escort.EscortData;
import app.protocol.Callback;
import app.protocol.Response;

public final class EscortCallback extends Callback {

    public EscortDialog dialog;

    public EscortCallback() {
        super();
        dialog = (EscortDialog) current;
    }

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 6609:
                // 刷新运镖结果界面
                final EscortData data = dialog.client.escortData;
                dialog.setLabel(data.escortRecord.money,
                        data.escortRecord.reputation);
                break;

        }
    }
}
