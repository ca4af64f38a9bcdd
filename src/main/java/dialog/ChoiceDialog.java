/*
 * The same list dialog as ListPickerDialog; showChoices only calls show, so the two display
 * methods behave alike.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

public class ChoiceDialog extends ListPickerDialog {

    public ChoiceDialog(Context context, String title, Object[] items, DialogInterface.OnClickListener listener) {
        super(context, title, items, listener);
    }

    public void showChoices() {
        show();
    }
}
