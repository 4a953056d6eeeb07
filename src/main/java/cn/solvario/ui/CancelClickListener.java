/*
 * Calls cancel on the MessageDialog given at construction each time the view this listener is
 * attached to is clicked.
 */
package cn.solvario.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    CancelClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
