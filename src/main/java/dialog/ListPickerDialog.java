/*
 * The builder is made once in the constructor and kept; each show builds a fresh dialog from it,
 * and subclasses can reach it.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled list, one row per item labelled by its toString(). A tap reports the item's index in
 * the array given and closes the dialog.
 */
public class ListPickerDialog {

    protected final AlertDialog.Builder builder;

    public ListPickerDialog(Context context, String title, Object[] items, DialogInterface.OnClickListener listener) {
        builder = new AlertDialog.Builder(context).setTitle(title).setItems(labels(items), listener);
    }

    static CharSequence[] labels(Object[] items) {
        CharSequence[] labels = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            // String.valueOf keeps a null item from throwing; such an item shows as the text null.
            labels[i] = String.valueOf(items[i]);
        }
        return labels;
    }

    public void show() {
        builder.show();
    }
}
