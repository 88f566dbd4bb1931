// Stand-in for the unserved sticker widget library: a dialog asking for a sticker's text.
package com.zero.magicshow.stickers;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputDialog extends Dialog {
    public interface OnTextConfirmListener {
        void onConfirm(InputDialog dialog);
    }

    private final EditText editText;
    private OnTextConfirmListener listener;

    public InputDialog(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setHint("请输入文字");
        Button confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
        });
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(editText);
        layout.addView(confirmButton);
        setContentView(layout);
    }

    public void setOnTextConfirmListener(OnTextConfirmListener listener) {
        this.listener = listener;
    }

    public String getInputText() {
        return editText.getText().toString();
    }
}
