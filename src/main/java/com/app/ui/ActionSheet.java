/*
 * Builds and shows an untitled dialog from the actionsheet layout, placed at the bottom of the
 * screen. It reports the confirm view as button 0 and returns the dialog so the caller can close
 * it.
 */
package com.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.app.appstoreclient.R;

/**
 * 底部弹出的确认菜单：第一个按钮（whichButton 0）确认，另有取消
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		layout.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss. Dismiss does not fire the cancel listener, so
				// a confirm is reported only through onClick.
				actionSheetSelected.onClick(0);
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cancel, like a touch outside or Back, reaches cancelListener and does not call
				// the selection callback.
				dialog.cancel();
			}
		});
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
