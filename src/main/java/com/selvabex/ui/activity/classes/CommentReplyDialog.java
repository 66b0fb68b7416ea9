/*
 * Shows a bottom-anchored dialog that collects comment or reply text and hands it to an
 * OnReplyListener, along with the positions it was opened for. showBottom stores the target
 * Dynamic and its positions, then picks the send button label. The dialog's init callback looks up
 * the input and the button. Because this object watches the input, the send button is enabled only
 * while text is present. When a listener is set, pressing send reports the text and dismisses;
 * dismissing clears the input so the next show starts empty.
 */
package com.selvabex.ui.activity.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.ViewUtils;

public class CommentReplyDialog implements TextWatcher {
    private Context mContext;
    private MyDialog dialog;// 评论回复对话框
    private EditText contentEd;// 回复内容输入框
    private TextView sendBt;// 发送按钮
    private Dynamic dynamic;
    /**
     * Stored by showBottom and passed back unchanged to onReply; a negative firstPos marks a new
     * top-level comment rather than a reply.
     */
    private int firstPos;
    private int secondPos;
    private int groupPos;
    /**
     * Send button label chosen in showBottom: "评论" for a new comment, "回复" for a reply.
     */
    private String type;
    private ColorStateList colorStateList;
    private int gray;
    private OnReplyListener listener;

    private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener() {

        @Override
        public void onClick(View v, AbstractDialog myDialog) {
            switch (v.getId()) {
                // Only acts when a listener is set; without one, pressing send leaves the dialog
                // open. The text is read at click time, so whitespace-only input is passed on too.
                case R.id.send:
                    if (listener != null) {
                        String content = contentEd.getText().toString();
                        listener.onReply(dynamic, firstPos, secondPos,
                                groupPos, content);

                        myDialog.dismiss();
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void init(AbstractDialog myDialog) {
            // Resolved once here and reused by onTextChanged for the disabled (gray) and enabled
            // (selector) looks.
            gray = mContext.getResources().getColor(R.color.c3_gray);
            colorStateList = ViewUtils.getColorStateList(mContext,
                    R.color.selector_text_click1);

            contentEd = myDialog.getView(EditText.class, R.id.comment);
            sendBt = myDialog.getView(TextView.class, R.id.send);

            // Registering this object as the watcher lets onTextChanged drive the button state,
            // which starts disabled and gray until text is typed.
            contentEd.addTextChangedListener(CommentReplyDialog.this);
            sendBt.setEnabled(false);
            sendBt.setTextColor(gray);
            // Applies the label from the latest showBottom call, covering the case where sendBt
            // did not yet exist when showBottom ran.
            sendBt.setText(type);
        }
    };

    public interface OnReplyListener {
        public void onReply(Dynamic dynamic, int firstPos, int secondPos,
                            int groupPos, String content);

    }

    public CommentReplyDialog(Context context, OnReplyListener listener) {
        dialog = new MyDialog(context, R.layout.layout_comment_reply_dialog,
                new int[]{R.id.comment, R.id.send}, new int[]{R.id.send});
        dialog.setOnCustomDialogListener(onCustomDialogListener);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the text also fires onTextChanged with empty text, which disables the
                // send button again for the next show.
                contentEd.getText().clear();
            }
        });
        mContext = context;
        this.listener = listener;
    }

    /**
     * 显示回复对话框
     *
     * @param dynamic
     * @param firstPos
     * @param secondPos
     * @param groupPos
     */
    public void showBottom(Dynamic dynamic, int firstPos, int secondPos,
                           int groupPos) {
        this.dynamic = dynamic;
        this.firstPos = firstPos;
        this.secondPos = secondPos;
        this.groupPos = groupPos;
        // Example: showBottom(d, -1, -1, 2) labels the button "评论", while showBottom(d, 0, 1, 2)
        // labels it "回复".
        this.type = firstPos < 0 ? "评论" : "回复";
        if (sendBt != null) {
            sendBt.setText(type);
        }
        dialog.showAtBottom();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty is true only for null or zero-length text, so a single space already
        // enables sending.
        if (TextUtils.isEmpty(s)) {
            sendBt.setEnabled(false);
            sendBt.setTextColor(gray);
        } else {
            sendBt.setEnabled(true);
            sendBt.setTextColor(colorStateList);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
