/*
 * A clickable settings row that shows a label and, on its right, a value. The owner must call
 * setFCommonEditTextClickListener and setName before the view is built, since onActivityCreated
 * and the dialog read the label id, title id, type and name. A tap either opens a text dialog that
 * edits the value or just notifies the listener.
 */
package cn.zenbelix.yy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbelix.yy.R;

public class FragmentCommonEditText extends Fragment implements View.OnClickListener {
	private View view;
	private TextView tv_content,tv_right;
	private int textResId,titleResId,type;
	private String name;
	private FCommonEditTextClickListener mListener;

	/**
	 * contentResId labels the row, titleResId titles the edit dialog, and type picks what a tap
	 * does.
	 */
	public void setFCommonEditTextClickListener(FCommonEditTextClickListener listener,int contentResId,int titleResId,int type){
		this.mListener=listener;
		this.textResId=contentResId;
		this.titleResId=titleResId;
		this.type=type;
	}

	public void setName(String str){
		this.name=str;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.common_layout_item_one, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LinearLayout layout_area=(LinearLayout) view.findViewById(R.id.c_l_layout);
		layout_area.setOnClickListener(this);
		tv_content=(TextView) view.findViewById(R.id.c_l_tv_content);
		// textResId is used as a string resource id, so the setter must run before this line.
		tv_content.setText(textResId);
		tv_right=(TextView) view.findViewById(R.id.c_l_tv_right);
		tv_right.setText(name);
	}

	public interface FCommonEditTextClickListener{
		public void FCommonEditTextOnClick();
	}

	@Override
	public void onClick(View v) {
		// 333: edit the user name in a dialog; the listener is notified once a name is confirmed
		if(333==type){
			initPopUserName();
		}else{
			if(mListener!=null){
				mListener.FCommonEditTextOnClick();
			}
		}
	}
	private void initPopUserName(){
		final EditText et_userName=new EditText(getActivity());
		new AlertDialog.Builder(getActivity()).setView(et_userName).setTitle(titleResId)
				.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.str_confrim, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed text replaces name and the shown value, even when it is empty,
						// before the listener is told; cancel leaves both unchanged.
						name=et_userName.getText().toString();
						tv_right.setText(name);
						dialog.dismiss();
						if(mListener!=null){
							mListener.FCommonEditTextOnClick();
						}
					}
				}).show();
	}
}
