/*
 * Static helpers that build, configure and show a dialog in one call. showMessage returns its
 * LoadingDialog so the caller can dismiss it later. showProgress shows a PayProcessingDialog that
 * neither the back key nor an outside touch can cancel. showAlert shows a MessageDialog with
 * default settings.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class Dialogs {
    public static Dialog showMessage(Context context, CharSequence message,
                                     boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Outside touches never close it, even when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void showProgress(Activity activity) {
        Dialog dialog = new PayProcessingDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showAlert(Activity activity, String message) {
        new MessageDialog(activity, message).show();
    }
}
