/*
 * Builds its two text options in code, each with its own id, so one click handler serves both and
 * the listener tells them apart by getId.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import app.common.DensityUtils;

/**
 * Where a photo comes from: the camera (view R.id.text1) or the gallery (R.id.text2). A tap
 * closes the dialog and hands the tapped view to the listener.
 */
public class PhotoSourceDialog extends Dialog {

    private View.OnClickListener listener;

    public PhotoSourceDialog(Context context) {
        super(context);
        setTitle("选择照片");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(option(R.id.text1, "拍照"));
        layout.addView(option(R.id.text2, "从相册选择"));
        setContentView(layout);
    }

    public void setOnSourceClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    private TextView option(int id, String text) {
        TextView view = new TextView(getContext());
        // 16 dp of padding is converted to pixels; setTextSize(16) below is in sp.
        int padding = DensityUtils.dpToPx(16);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(16);
        view.setId(id);
        view.setText(text);
        view.setOnClickListener(v -> {
            // Dismissing before the callback lets the listener open the camera or gallery with the
            // dialog already gone; with no listener set, a tap only closes the dialog.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return view;
    }
}
