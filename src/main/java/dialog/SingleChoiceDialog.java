/*
 * Shows the inherited title and items as radio rows instead of a plain tapped list.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The list as radio rows; a tap closes the dialog and reports the index.
 */
public class SingleChoiceDialog extends ListPickerDialog {

    public SingleChoiceDialog(Context context, String title, Object[] items, DialogInterface.OnClickListener listener) {
        super(context, title, items, null);
        // Radio rows go on the inherited builder, and -1 means no row starts checked. The dialog
        // closes before the listener gets the index.
        builder.setSingleChoiceItems(labels(items), -1, (dialog, which) -> {
            dialog.dismiss();
            listener.onClick(dialog, which);
        });
    }
}
