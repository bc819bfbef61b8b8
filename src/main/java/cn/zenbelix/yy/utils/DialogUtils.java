/*
 * Builds the app's dialogs in code. A loading box is returned for the caller to show. Yes/no and
 * text-entry alert dialogs report back through the listener interfaces. A bottom popup has items
 * that launch the camera or a photo picker with startActivityForResult. Every callback receives
 * the View passed in when the dialog was opened, so one listener can serve several callers. The
 * Activity must look for the popup's request codes in onActivityResult.
 */
package cn.zenbelix.yy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;

/**
 * 对话框工具：加载中、确认、输入框、拍照/相册选择
 */
public class DialogUtils {

	public interface OnClickYesListener {
		void onClickYes(View view);
	}

	public interface OnClickNoListener {
		void onClickNo(View view);
	}

	public interface EditTextListener {
		void EditClick(String content, View v);
	}

	/**
	 * 加载中对话框（未显示，由调用者 show/dismiss）
	 */
	public static Dialog createLoadingDialog(Context context) {
		// 16 dp converted to pixels for the current screen density.
		int pad = ScreenTools.instance(context).dip2px(16);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setPadding(pad, 0, 0, 0);
		layout.addView(tv);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// Only outside touches are blocked; the back key can still cancel, since setCancelable is
		// left at its default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void showQuestionDialog2(Context context, String title, String message,
			final OnClickYesListener yesListener, final OnClickNoListener noListener, final View v) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Called without a null check, so both listeners must be given; the
						// AlertDialog dismisses itself after either button.
						yesListener.onClickYes(v);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noListener.onClickNo(v);
					}
				}).show();
	}

	public static void showEditDialog(Context context, String title, String content,
			final EditTextListener editTextListener, final OnClickNoListener noListener, final View v) {
		final EditText et = new EditText(context);
		et.setText(content);
		// Puts the cursor after the prefilled text.
		et.setSelection(et.getText().length());
		new AlertDialog.Builder(context).setTitle(title).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read when the button is pressed, not when the dialog opened.
						editTextListener.EditClick(et.getText().toString(), v);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noListener.onClickNo(v);
					}
				}).show();
	}

	/**
	 * 底部弹出：拍照（存为 filePath/fileName）、从相册选择（最多 maxCount 张）、取消
	 */
	public static void initTakePhotosPPW(final Activity activity, View anchor, final int reqCamera, final int reqAlbum,
			final String filePath, final String fileName, final int maxCount) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow ppw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		String[] items = { "拍照", "从相册选择", "取消" };
		int pad = ScreenTools.instance(activity).dip2px(14);
		for (int i = 0; i < items.length; i++) {
			// Copied into a final for the listener: 0 is camera, 1 album, 2 cancel.
			final int which = i;
			TextView tv = new TextView(activity);
			tv.setText(items[i]);
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, pad);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every item dismisses first, which is all Cancel needs.
					ppw.dismiss();
					if (which == 0) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the camera writes the picture to this file, so the
						// caller reads it from filePath/fileName when reqCamera comes back.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath, fileName)));
						activity.startActivityForResult(intent, reqCamera);
					} else if (which == 1) {
						Intent intent = new Intent(activity, PhotoSelectorActivity.class);
						intent.putExtra("key_max", maxCount);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						activity.startActivityForResult(intent, reqAlbum);
					}
				}
			});
			layout.addView(tv);
		}
		ppw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The anchor only supplies the window; the popup sits full width at that window's bottom
		// edge.
		ppw.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
