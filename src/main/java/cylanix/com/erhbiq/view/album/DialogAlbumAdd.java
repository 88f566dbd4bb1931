/*
 * Builds the dialog in code as a text field over a confirm button; a non-blank, trimmed name
 * closes the dialog and goes to the listener, while a blank one only shows a toast and leaves it
 * open.
 */
package cylanix.com.erhbiq.view.album;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cylanix.com.erhbiq.R;

/**
 * Asks the name of a new album.
 */
public class DialogAlbumAdd extends Dialog {
    /**
     * May stay null, in which case confirming just closes the dialog.
     */
    private Listener listener;

    public interface Listener {
        void onConfirm(String name);
    }

    public DialogAlbumAdd(Context context) {
        super(context, R.style.CustomDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(context);
        name.setHint("请输入相册名称");
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            // The text is trimmed first, so input of only spaces counts as empty and the dialog
            // stays open.
            if (text.isEmpty()) {
                Toast.makeText(context, "请输入相册名称", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog is dismissed before the callback runs.
            dismiss();
            if (listener != null) {
                listener.onConfirm(text);
            }
        });
        layout.addView(name);
        layout.addView(confirm);
        setContentView(layout);
    }

    /**
     * Read at click time, so it can be set after construction but only takes effect if set before
     * the user confirms.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
