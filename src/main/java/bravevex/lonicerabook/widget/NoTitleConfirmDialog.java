/*
 * Confirmation dialog with no title: a message, a cancel button and a done button. In every
 * constructor, initView runs right after the BaseDialog constructor and finds these views.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import bravevex.lonicerabook.R;

/**
 * 自定义无标题确认对话框
 *
 */
public class NoTitleConfirmDialog extends BaseDialog {
	private TextView messageTV;
	private TextView cancelTV;
	private TextView doneTV;

	/**
	 * 创建对话框
	 */
	public NoTitleConfirmDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	public NoTitleConfirmDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	public NoTitleConfirmDialog(Context context) {
		super(context);
		initView();
	}

	/**
	 * By default cancel only dismisses; the back key cancels the dialog, but taps outside it do
	 * not.
	 */
	private void initView() {
		setContentView(R.layout.app_no_title_confirm_dialog);

		messageTV = (TextView) findViewById(R.id.message_tv);
		cancelTV = (TextView) findViewById(R.id.cancel_tv);
		doneTV = (TextView) findViewById(R.id.done_tv);

		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(CharSequence message) {
		messageTV.setText(message);
	}

	public void setMessage(int massageResid) {
		messageTV.setText(massageResid);
	}

	public void setCancelButton(CharSequence title) {
		cancelTV.setText(title);
	}

	public void setCancelButton(int titleResid) {
		cancelTV.setText(titleResid);
	}

	/**
	 * Replaces the default dismiss, so this listener has to dismiss the dialog itself.
	 */
	public void setCancelButton(CharSequence title, View.OnClickListener listener) {
		cancelTV.setText(title);
		cancelTV.setOnClickListener(listener);
	}

	/**
	 * The done button has no listener until one of these methods is called.
	 */
	public void setDoneButton(CharSequence title, View.OnClickListener listener) {
		doneTV.setText(title);
		doneTV.setOnClickListener(listener);
	}

	public void setDoneButton(int titleResid, View.OnClickListener listener) {
		doneTV.setText(titleResid);
		doneTV.setOnClickListener(listener);
	}

}
