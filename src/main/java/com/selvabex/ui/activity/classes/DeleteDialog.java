/*
 * Confirmation dialog for deleting either a whole Dynamic or a single Replya; which one depends on
 * the showAtCenter overload called. Each overload stores its target, nulls the other, records
 * groupPos and sets the matching warning text. Pressing delete forwards the stored target to the
 * matching OnDeleteListener callback. tipsContent exists only after the dialog's init callback, so
 * the text is set both there and in the overloads.
 */
package com.selvabex.ui.activity.classes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.tieeryuan.R;

public class DeleteDialog {
    /**
     * Longer warning used when a whole dynamic is the target, since its comments go with it; TIPS
     * is the short prompt for a single comment or reply.
     */
    private static final String DYNAMIC_TIPS = "删除后将不能恢复此动态及其评论,是否继续？";
    private static final String TIPS = "是否删除？";
    private MyDialog dialog;
    private TextView tipsContent;
    private Dynamic dynamic;// 要删除的动态
    private int groupPos;
    private OnDeleteListener onDeleteListener;
    private Dynamic.Replya reply;// 要删除的评论或回复
    private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener() {

        @Override
        public void onClick(View v, AbstractDialog myDialog) {
            switch (v.getId()) {
                case R.id.delete:
                    if (onDeleteListener != null) {
                        // Each show clears the other field, so only the shown target is deleted.
                        if (dynamic != null) {
                            onDeleteListener.onDeleteDynamic(DeleteDialog.this,
                                    dynamic, groupPos);
                        }

                        if (reply != null) {
                            onDeleteListener.onDeleteReply(DeleteDialog.this,
                                    reply, groupPos);
                        }
                    }
                    break;

                default:
                    break;
            }

            // Runs after the switch for every handled click, so both cancel and delete close the
            // dialog, and delete closes it even when no listener is set.
            myDialog.dismiss();
        }

        @Override
        public void init(AbstractDialog myDialog) {
            tipsContent = myDialog.getView(TextView.class, R.id.tips_content);
            // dynamic is null when a reply is the target, so this picks the text for whichever
            // overload was used.
            if (dynamic != null) {
                tipsContent.setText(DYNAMIC_TIPS);
            } else {
                tipsContent.setText(TIPS);
            }
        }
    };

    /**
     * Both callbacks receive this dialog and the groupPos given to showAtCenter, so the caller can
     * locate and update the affected list group.
     */
    public interface OnDeleteListener {
        public void onDeleteReply(DeleteDialog dialog, Dynamic.Replya reply,
                                  int groupPos);

        public void onDeleteDynamic(DeleteDialog dialog, Dynamic dyanmic,
                                    int groupPos);
    }

    public DeleteDialog(Context context, OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
        dialog = new MyDialog(context, R.layout.layout_dynamic_delete,
                new int[]{R.id.tips_content, R.id.cancel, R.id.delete},
                new int[]{R.id.cancel, R.id.delete});
        dialog.setOnCustomDialogListener(onCustomDialogListener);
    }

    public void showAtCenter(Dynamic dynamic, int groupPos) {
        this.dynamic = dynamic;
        this.reply = null;
        this.groupPos = groupPos;
        if (tipsContent != null) {
            tipsContent.setText(DYNAMIC_TIPS);
        }
        dialog.showAtCenter();
    }

    public void showAtCenter(Dynamic.Replya reply, int groupPos) {
        this.reply = reply;
        this.dynamic = null;
        this.groupPos = groupPos;
        if (tipsContent != null) {
            tipsContent.setText(TIPS);
        }
        dialog.showAtCenter();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
