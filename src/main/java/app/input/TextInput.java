package app.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import app.base.GameContext;
import app.platform.Text;

/**
 * The system text entry the game opens for names, passwords, chat and searches: a dialog with one
 * edit field. OK posts event 8 with the entered Text (MainState masks sensitive words in it before
 * a screen reads it from game.nullBase); cancel posts event 9.
 */
public final class TextInput extends GameContext {

    public static final int EVENT_TEXT = 8;
    public static final int EVENT_CANCELLED = 9;

    private TextInput() {
    }

    /**
     * Opens the entry on the UI thread. mode 0 is plain text, 1 is a password field; password
     * also hides the characters; initial (may be null) is the text shown at first.
     */
    public static void open(final int mode, final boolean password, final Text initial) {
        final Activity activity = getActivity();
        if (activity == null) {
            post(EVENT_CANCELLED, null);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final EditText field = new EditText(activity);
                field.setSingleLine(true);
                if (mode == 1 || password) {
                    field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    field.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if (initial != null && initial.value != null) {
                    field.setText(initial.value);
                    field.setSelection(initial.value.length());
                }
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setView(field)
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                post(EVENT_TEXT, new Text(field.getText().toString()));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                d.cancel();
                            }
                        })
                        .create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        post(EVENT_CANCELLED, null);
                    }
                });
                dialog.show();
            }
        });
    }

    private static void post(int event, Text text) {
        if (GameContext.handler != null) {
            GameContext.handler.postMessage(event, text);
        }
    }
}
