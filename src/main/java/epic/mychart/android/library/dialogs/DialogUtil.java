/*
 * Builds and shows a one-button alert from resource ids, forwarding the button press and the
 * dismissal to an optional listener.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * Alerts of the portal library.
 */
public class DialogUtil {

    public interface DialogActionListener {
        void onPrimaryAction(DialogInterface dialog, int whichButton);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * An alert with the title (0 for none), the message and one button (0 for OK).
     */
    public static AlertDialog showAlert(Context context, int title, int message, int button, final DialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(button == 0 ? R.string.wp_generic_ok : button, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPrimaryAction(dialog, which);
                    }
                })
                .setOnDismissListener(dialog -> {
                    // Runs on every dismissal, including the one after the button press, so a
                    // listener hears onPrimaryAction and then onDismiss.
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                });
        if (title != 0) {
            builder.setTitle(title);
        }
        return builder.show();
    }
}
