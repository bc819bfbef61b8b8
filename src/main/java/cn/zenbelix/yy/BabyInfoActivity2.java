/*
 * Shows a child's name, gender and birthday as three tappable rows, and sends an add, edit or
 * delete request for that child. onCreate reads the intent extras before anything else, because
 * they set add or edit mode and fill the three fields that the rows then display. Each row opens a
 * text, radio or date dialog whose callback writes the field and redraws the row. The submit
 * button and, in edit mode, the title's right button both go through addBaby, which shows the
 * loading dialog and sends the request with the shared httpHandler; a success response finishes
 * the activity.
 */
package cn.zenbelix.yy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSBaby;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XToastUtls;

import java.util.Calendar;

public class BabyInfoActivity2 extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layout_birthday,layout_gender,layout_name;
	private TextView tv_add;
	/**
	 * The placeholder is the starting value of all three fields and also the marker addBaby
	 * checks, so any field still equal to it blocks a request.
	 */
	private String IsNull = "未填写",name = IsNull,gender=IsNull,birthday=IsNull;
	
	/**
	 * 0 means male and 1 female; the gender dialog's radio clicks write it and its confirm button
	 * reads it.
	 */
	private int gender_index = 0;//性别
	
	private Dialog dialog;

	private String babyId = null;
	
	private Button btn_confrim;
	private int type = 0;
	
	private boolean isAddChild = false;
	private MSHttpHandler httpHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_babyinfo);
		setBaseTitleById(R.string.str_baby);
		initIntent();
		// Only edit mode gets the right title button; it calls addBaby with true, which gives
		// action "0".
		if( !isAddChild){
			setBaseBtnRightById(R.string.str_delete, new btnRightOnclickListener() {
				
				@Override
				public void btnRightOnclick() {
					addBaby(true);
				}
			}, R.drawable.btn_gou);
		}
		initView();
	}
	/**
	 * type 306：添加孩子，其他：修改已有孩子
	 */
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		// With no extras the activity stays in edit mode, with placeholder fields and a null
		// babyId.
		if( bundle != null){
			type = bundle.getInt("type");
			if( type == 306 ){
				isAddChild = true;
				
			}else{
				// Any type other than 306 expects a serializable MSBaby under the key "child".
				MSBaby child = (MSBaby)bundle.getSerializable("child");
				name = child.name ;
				birthday = child.birthday;
				babyId = child.babyId;
				gender = child.getGender(child.gender);
			}
			
		}
	}
	
	/**
	 * 接口请求
	 */
	private void initHttp(){
		httpHandler = new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
			
			@Override
			public void responseSucUpdateUi(Message msg) {
				if( dialog.isShowing()){
					dialog.dismiss();
				}
				MineEditInfoActivity.refresh_child = true;
				finish();
			}
		}, new MSHttpHandler.responseErrAble() {
			
			@Override
			public void responseErr(Message msg) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Replaces the shared httpHandler with one whose callbacks do nothing, and sends action "2"
	 * only when an existing babyId is known.
	 */
	private void updateBaby(){
		httpHandler = new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
			
			@Override
			public void responseSucUpdateUi(Message msg) {
				
			}
		}, new MSHttpHandler.responseErrAble() {
			
			@Override
			public void responseErr(Message msg) {
				
			}
		});
		if( babyId != null)
		MSPlayer.syncBabyAction(this, babyId, name, gender.equals("男") ? 1:2, birthday, "", "2", httpHandler);
	}
	
	/**
	 * 添加孩子or修改
	 * true 为删除，false为修改or添加
	 * @param flag
	 */
	private void addBaby(boolean flag){
		// Flag true keeps "0"; flag false gives "1" when adding and "2" when editing.
		String action = "0";
		if( !flag){
			if( isAddChild){
				action = "1";
			}else{
				action = "2";
			}
		}
		// Deletion also passes through this check, so all three fields must be filled; in edit
		// mode they come from the passed child.
		if( IsNull.equals(name) || IsNull.equals(birthday) || IsNull.equals(gender)){
			XToastUtls.showShort(this, R.string.error_content_null);
		}else{
			// Both the success and the error callback dismiss the dialog.
			dialog.show();
			
			// babyId is null only in add mode and is sent as an empty string; gender "男" maps to 1
			// and any other value maps to 2.
			MSPlayer.syncBabyAction(this, babyId == null ? "":babyId, name, gender.equals("男") ? 1:2, birthday, "", action, httpHandler);
			
		}
	}
	private void initView() {
		dialog = DialogUtils.createLoadingDialog(this);
		initHttp();
		layout_birthday = (RelativeLayout)findViewById(R.id.include_birthday);
		layout_gender = (RelativeLayout)findViewById(R.id.include_gender);
		layout_name= (RelativeLayout)findViewById(R.id.include_name);
		
		setLeftText(layout_birthday, R.string.str_birthday, birthday);
		setLeftText(layout_gender, R.string.str_gender, gender);
		setLeftText(layout_name, R.string.str_name, name);
		
		layout_birthday.setOnClickListener(this);
		layout_gender.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		
		btn_confrim = (Button)findViewById(R.id.btn_submit);
		btn_confrim.setOnClickListener(this);
		if( isAddChild){
			btn_confrim.setText(R.string.str_addStudent);
		}
	}
	/**
	 * 为各个行项目设置简要信息
	 * @param str_left
	 * @param str_rigth
	 */
	private void setLeftText(RelativeLayout layout,int str_left,String str_rigth){
		TextView tv_left = (TextView)layout.findViewById(R.id.tv_left);
		TextView tv_right = (TextView)layout.findViewById(R.id.tv_right);
		tv_left.setText(str_left);
		// Placeholder values are skipped, so the right-hand text keeps its layout default instead
		// of showing the placeholder.
		if( !str_rigth.equals(IsNull))
			tv_right.setText(str_rigth);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.include_name:
			// The current name, which may be the placeholder, is passed to the dialog, and the
			// clicked row goes along so EditClick can switch on its id.
			DialogUtils.showEditDialog(this,"名字",name,editTextListener,clickNoListener,v);
			break;
			
		case R.id.include_gender:
			initGenderSelect();
			break;
			
		case R.id.include_birthday:{
			initDataSelect().show();
			break;
			}
		
		case R.id.btn_submit:
			addBaby(false);
			break;
		case R.id.radio0:
			gender_index = 0;
			break;
		case R.id.radio1:
			gender_index = 1;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 输入框点击确定的时候
	 */
	DialogUtils.EditTextListener editTextListener = new DialogUtils.EditTextListener() {
		@Override
		public void EditClick(String content, View v) {
			switch (v.getId()) {
	            
	            case R.id.include_name:
	            	// An empty entry counts as not filled in, so addBaby refuses it.
	            	name= "".equals(content) ? IsNull : content;
	            	// The raw content is shown, so an empty entry blanks the row while name holds
	            	// the placeholder.
	            	setLeftText(layout_name, R.string.str_name, content);
	            	break;

	            default:
	                break;
		}
		}
	};
	/**
	 * 输入框点击取消的时候
	 */
	DialogUtils.OnClickNoListener clickNoListener= new DialogUtils.OnClickNoListener() {
		@Override
		public void onClickNo(View v) {
		}
	};
	
	private Dialog initDataSelect(){
		
		// The picker opens at today's date on every click, not at the saved birthday.
		Calendar calendar = Calendar.getInstance();
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			// Builds year/month/day with the month made 1-based and no zero padding, so month
			// index 0 becomes 1 and the fifth day stays 5.
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear 从0开始
				birthday = new StringBuilder(String.valueOf(year)).append("/").append(monthOfYear + 1).append("/").append(dayOfMonth).toString();
				setLeftText(layout_birthday, R.string.str_birthday, birthday);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
		   calendar.get(Calendar.DAY_OF_MONTH));
	}
	/**
	 * Builds a new dialog on every click. Male is preselected, so confirming without a tap applies
	 * male.
	 */
	private void initGenderSelect(){
		MyLogger.XLog("初始化性别");
		// Reset so that a pick made in an earlier dialog that was cancelled does not carry over to
		// this one.
		gender_index = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.rg_gender, null);
		RadioButton rb_boy = (RadioButton)view.findViewById(R.id.radio0);
		RadioButton rb_girl = (RadioButton)view.findViewById(R.id.radio1);
		
		rb_boy.setOnClickListener(this);
		rb_girl.setOnClickListener(this);
		
		builder.setView( view);
		builder.setTitle(R.string.str_gender);
		builder.setPositiveButton(this.getString(R.string.str_confrim),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if( gender_index == 0){
					gender = "男";
				}else if( gender_index == 1){
					gender = "女";
				}
				setLeftText(layout_gender, R.string.str_gender, gender);
			}
		});
		builder.setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// With cancelling off, only the two buttons close the dialog.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
}
