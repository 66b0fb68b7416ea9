package com.selvabex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.selvabex.tieeryuan.R;

/**
 * Bottom input dialog: an edit box with OK and cancel. OK is passed to the listener (which reads
 * getEditContent and dismisses when done); cancel just closes. The text is cleared on dismiss.
 */
public class EditDialog extends AbstractDialog implements View.OnClickListener {

	private EditText popu_edit;
	private OnEditDialogListener onEditDialogListener;

	public EditDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.layout_edittext_popu, new int[] { R.id.popu_title, R.id.popu_edit,
				R.id.popu_ok, R.id.popu_cancel });
		popu_edit = getView(EditText.class, R.id.popu_edit);
		getView(View.class, R.id.popu_ok).setOnClickListener(this);
		getView(View.class, R.id.popu_cancel).setOnClickListener(this);
		// The keyboard comes up with the dialog and the window moves above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The text is cleared on every dismiss, so each show starts with an empty box.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				popu_edit.getText().clear();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popu_cancel:
			dismiss();
			break;
		// OK leaves the dialog open and does nothing without a listener; the listener decides when
		// to dismiss, e.g. after checking the text.
		case R.id.popu_ok:
			if (onEditDialogListener != null) {
				onEditDialogListener.OnClick(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The text typed so far, trimmed.
	 */
	public String getEditContent() {
		// Input of only whitespace gives an empty string.
		return popu_edit.getText().toString().trim();
	}

	public void setOnEditDialogListener(OnEditDialogListener onEditDialogListener) {
		this.onEditDialogListener = onEditDialogListener;
	}

	public interface OnEditDialogListener {
		/**
		 * Receives the OK view; read the text with getEditContent.
		 */
		void OnClick(View v);
	}
}
