/*
 * Shows or edits one student or parent contact in a mode taken from the int extra "type": 0 shows
 * a contact with a send-message button, 306 adds a student, 307 adds a parent, 308 edits a parent,
 * and 309 shows and edits a student. onCreate reads the mode and its extras and builds the HTTP
 * handler and loading dialog. initView then sets the title, labels, button visibility and
 * listeners for that mode. Taps on the name, phone or relation labels open dialogs whose results
 * are stored in the name, phone and guanxi fields, and the add, alter and delete buttons send
 * those fields to the server. A successful write marks the contact list for refresh and closes the
 * screen.
 */
package cn.zenbelix.yy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSHandler;
import cn.zenbelix.yy.db.MSParent;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MSStudent;
import cn.zenbelix.yy.db.Util;
import cn.zenbelix.yy.fragment.FragmentCommonEditText;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.XToastUtls;

import java.util.List;

public class ContactsDetailActivity extends BaseActivity implements FragmentCommonEditText.FCommonEditTextClickListener, DialogUtils.OnClickYesListener, DialogUtils.OnClickNoListener, View.OnClickListener {

	public static final int RES_CODE = 131;
	public static final int REQ_CODE = 313;
	public static final String BABY_NAME = "学生";
	public static final String PHONE = "家长电话";
	public static final String GUANXI = "家长关系";
	public static final String MOTHER = "妈妈";
	public static final String FATHER = "爸爸";
	public static final String DE = "的";

	private MSPlayer msPlayer;
	private Button btn_add, btn_alter, btn_sendMsg;
	private MSHandler myHandler;
	private MSHttpHandler httpHandler;
	private Dialog dialog;
	private String parentId;
	private MSParent parent;
	private String studentId;
	/**
	 * Screen mode from the "type" extra; onCreate, initView and every button handler branch on it.
	 */
	private int Type = 0;
	private int grade;
	private int school;
	/**
	 * Start as values from the launching intent and are replaced by the user's edits; the write
	 * calls send whatever these fields hold at that moment.
	 */
	private String name;
	private String phone;
	private String guanxi;
	private TextView tv_name, tv_phone, tv_guanxi;
	/**
	 * Which relation radio was last chosen: 0 mother, 1 father, 2 custom text in et_guanxi; read
	 * by the relation dialog's confirm button.
	 */
	private int currentIndex = 0;
	private EditText et_guanxi;
	/**
	 * Three-space gap between a label and its value, e.g. the name row reads "学生" + space + name.
	 */
	private String space = "   ";
	private int num_allParentForChild = 0;
	private int num_delParent = 0;

	private void initHttp() {
		httpHandler = new MSHttpHandler(ContactsDetailActivity.this, new MSHttpHandler.responseSucAble() {

			@Override
			public void responseSucUpdateUi(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Both cases read the reply the same way; msg.what tells a student write (13) from
				// a parent write (14).
				MSResponse response = new MSResponse(msg);
				switch (msg.what) {
				case 13:

					MSStudent.WirteStudentSuccess(ContactsDetailActivity.this, response);

					// Sets the static flag so the contact list reloads when it is shown again,
					// then closes this screen.
					ContactListActivity.REFRESH_CONTACTS = true;
					finish();
					break;
				case 14:
					MSParent.WirteParentSuccess(ContactsDetailActivity.this, response);
					ContactListActivity.REFRESH_CONTACTS = true;
					finish();
					break;

				default:
					break;

				}
			}
		}, new MSHttpHandler.responseErrAble() {

			@Override
			public void responseErr(Message msg) {
				dialog.dismiss();
			}
		});

		// Created after the handler, which works because the callbacks only use it once a request
		// returns; it must exist before initView, whose buttons show it.
		dialog = DialogUtils.createLoadingDialog(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msPlayer = MSPlayer.currentMSPlayer(this);
		myHandler = new MSHandler(this);
		Intent intent = getIntent();
		Type = intent.getIntExtra("type", 0);

		initHttp();

		// Mode 306 (add student) reads no extras, so name, phone and the ids stay null until the
		// user types them; only 308 reads the parent id and relation.
		if (Type == 307 || Type == 308 || Type == 0 || Type == 309) {
			Bundle bundle = intent.getExtras();
			name = bundle.getString("name");
			phone = bundle.getString("phone");
			grade = bundle.getInt("grade");
			school = bundle.getInt("school");
			studentId = bundle.getString("studentId");
			if (Type == 308) {
				parentId = bundle.getString("parentId");
				guanxi = bundle.getString("guanxi");

			}
		}

		initView();
	}

	private void initDelQuestionDialog() {
		// The loading dialog is shown before the user confirms; choosing No dismisses it.
		dialog.show();
		DialogUtils.showQuestionDialog2(this, "删除", "确定删除该联系人?", new DialogUtils.OnClickYesListener() {

			@Override
			public void onClickYes(View v) {
				// The delete paths send the operation string "0", while the add button sends "1"
				// and the alter button "2".
				if (Type == 308) {
					MSPlayer.writeParent(getApplicationContext(), studentId, parentId, guanxi, phone, "0", httpHandler);
				} else if (Type == 309) {
					// For a student, its locally stored parents are removed by mobile number
					// first, and only then is the student delete sent.
					List<MSParent> parents = MSStudent.getParentsFromStudent(ContactsDetailActivity.this, studentId);
					for (int i = 0; i < parents.size(); i++) {
						MSParent.delParentByMobile(ContactsDetailActivity.this, parents.get(i).phone);
					}

					MSPlayer.writeGradeStudent(ContactsDetailActivity.this, studentId, grade, name, "0", httpHandler);
				}
			}

		}, new DialogUtils.OnClickNoListener() {

			@Override
			public void onClickNo(View v) {
				dialog.dismiss();
			}
		}, null);
	}

	private void initView() {

		setBaseContentView(R.layout.jnk_contact_detail);
		// The delete action is offered only in modes that show an existing entry; the two add
		// modes get none.
		if (Type == 307 || Type == 306) {

		} else {
			setBaseBtnRightById(R.string.str_delete, new btnRightOnclickListener() {

				@Override
				public void btnRightOnclick() {
					initDelQuestionDialog();
				}
			}, R.drawable.btn_gou);
		}
		tv_name = (TextView) findViewById(R.id.contacts_detail_tv_name);
		tv_phone = (TextView) findViewById(R.id.contacts_detail_tv_phone);
		tv_guanxi = (TextView) findViewById(R.id.contacts_detail_tv_relation);

		if (Type == 0) {
			tv_name.setText(BABY_NAME + space + name);
			tv_guanxi.setText(GUANXI + space + guanxi);
			tv_phone.setText(PHONE + space + phone);
		} else if (Type == 306) {
			tv_name.setText(BABY_NAME);
			tv_guanxi.setText(GUANXI);
			tv_phone.setText(PHONE);
			setBaseTitleById(R.string.str_addBaby);
		} else if (Type == 307) {
			tv_name.setText(BABY_NAME + space + name);
			tv_guanxi.setText(GUANXI);
			tv_phone.setText(PHONE);
			setBaseTitleById(R.string.str_addParent);
		} else if (Type == 308) {
			setBaseTitleById(R.string.str_edit_parent);
			tv_name.setText(BABY_NAME + space + name);
			tv_guanxi.setText(GUANXI + space + guanxi);
			tv_phone.setText(PHONE + space + phone);

		} else if (Type == 309) {

			setBaseTitleById(R.string.str_contacts_details);
			tv_name.setText(BABY_NAME + space + name);
			tv_guanxi.setVisibility(View.GONE);
			tv_phone.setVisibility(View.GONE);

		}
		btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
		btn_alter = (Button) findViewById(R.id.btn_alter);
		btn_alter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.show();
				if (Type == 308) {
					// Sends the current field values, which include any edits made through the
					// label dialogs.
					MSPlayer.writeParent(ContactsDetailActivity.this, studentId, parentId, guanxi, phone, "2", httpHandler);
				} else if (Type == 309) {

					MSPlayer.writeGradeStudent(ContactsDetailActivity.this, studentId, grade, name, "2", httpHandler);
				}
			}
		});

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.show();
				if (Type == 307) { // 添加家长
					// Adding a parent needs a relation and a phone that passes Util.checkIsPhone;
					// if either fails, the loading dialog is dismissed and nothing is sent.
					if (TextUtils.isEmpty(guanxi)) {
						dialog.dismiss();
						XToastUtls.showShort(ContactsDetailActivity.this, R.string.error_content_null);
					} else {
						if (Util.checkIsPhone(phone, ContactsDetailActivity.this)) {
							MSPlayer.writeParent(getApplicationContext(), studentId, "", guanxi, phone, "1", httpHandler);
						} else {
							dialog.dismiss();
						}
					}

				} else if (Type == 306) { // 添加小孩
					if (TextUtils.isEmpty(name)) {
						dialog.dismiss();
						XToastUtls.showShort(ContactsDetailActivity.this, R.string.error_content_null);
					} else {
						// A new student has no id yet, so an empty id is sent together with the
						// player's own grade rather than the grade extra.
						MSPlayer.writeGradeStudent(getApplicationContext(), "", msPlayer.grade, name, "1", httpHandler);
					}
				}
			}
		});

		if (Type == 307) {
			btn_add.setVisibility(View.VISIBLE);
			btn_alter.setVisibility(View.GONE);
			btn_sendMsg.setVisibility(View.GONE);
			tv_phone.setOnClickListener(this);
			tv_guanxi.setOnClickListener(this);
			// Cleared so an add starts blank and the empty-relation check above catches a relation
			// the user never set.
			phone = null;
			guanxi = null;
		} else if (Type == 0) {
			btn_sendMsg.setVisibility(View.VISIBLE);
			tv_phone.setOnClickListener(this);
			tv_guanxi.setOnClickListener(this);
		} else if (Type == 308) { // 编辑家长
			btn_alter.setVisibility(View.VISIBLE);
			btn_sendMsg.setVisibility(View.GONE);
			tv_phone.setOnClickListener(this);
			tv_guanxi.setOnClickListener(this);
		} else if (Type == 309) { // 修改宝宝
			btn_sendMsg.setVisibility(View.GONE);
			btn_add.setVisibility(View.GONE);
			btn_alter.setVisibility(View.VISIBLE);
			// Only the name can be edited for a student; the phone and relation rows are hidden.
			tv_name.setOnClickListener(this);
		} else if (Type == 306) { // 添加宝宝
			btn_add.setVisibility(View.VISIBLE);
			btn_alter.setVisibility(View.GONE);
			btn_sendMsg.setVisibility(View.GONE);
			tv_phone.setVisibility(View.GONE);
			tv_guanxi.setVisibility(View.GONE);
			tv_name.setOnClickListener(this);
		}

	}

	@Override
	public void FCommonEditTextOnClick() {

	}

	@Override
	public void onClick(View v) {
		// The radio ids come from the relation dialog and the other ids from this screen's labels,
		// and all of them are routed through this one listener.
		switch (v.getId()) {// 根据点击的View不同来具体的处理事件
		case R.id.radio0:
			et_guanxi.setEnabled(false);
			currentIndex = 0;
			break;
		case R.id.radio1:
			et_guanxi.setEnabled(false);
			currentIndex = 1;
			break;
		case R.id.radio2:
			et_guanxi.requestFocus();
			// Gives the custom-relation box focus and toggles the soft keyboard so the user can
			// type at once.
			InputMethodManager imm = (InputMethodManager) et_guanxi.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 第一个参数为0，第二个参数为如何隐藏
			et_guanxi.setEnabled(true);
			currentIndex = 2;
			break;
		case R.id.contacts_detail_tv_name:
			// Opens an edit dialog filled with the current value, or empty if there is none; the
			// result arrives in editTextListener with the clicked view, whose id picks the field
			// to update.
			DialogUtils.showEditDialog(this, "宝宝", TextUtils.isEmpty(name) ? "" : name, editTextListener, this, v);
			break;
		case R.id.contacts_detail_tv_phone:
			DialogUtils.showEditDialog(this, "电话", TextUtils.isEmpty(phone) ? "" : phone, editTextListener, this, v);
			break;
		case R.id.contacts_detail_tv_relation:
			initGuanxiDialog();
			break;
		}
	}

	/**
	 * Stores the edited text in the field that belongs to the clicked label and redraws that
	 * label, e.g. a phone edit shows "家长电话" + three spaces + the number.
	 */
	DialogUtils.EditTextListener editTextListener = new DialogUtils.EditTextListener() {
		@Override
		public void EditClick(String content, View view) {

			switch (view.getId()) {
			case R.id.contacts_detail_tv_name:
				name = content;
				tv_name.setText(BABY_NAME + space + content);
				break;
			case R.id.contacts_detail_tv_phone:
				phone = content;
				tv_phone.setText(PHONE + space + content);
				break;
			case R.id.contacts_detail_tv_relation:
				guanxi = content;
				tv_guanxi.setText(GUANXI + space + content);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClickNo(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onClickYes(View view) {
	}

	private void initGuanxiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.contact_guanxi, null);
		RadioButton rb_mother = (RadioButton) layout.findViewById(R.id.radio0);
		// Mother is preselected, so confirming without a click applies mother.
		rb_mother.setChecked(true);
		currentIndex = 0;
		RadioButton rb_father = (RadioButton) layout.findViewById(R.id.radio1);
		RadioButton rb_other = (RadioButton) layout.findViewById(R.id.radio2);

		rb_mother.setOnClickListener(this);
		rb_father.setOnClickListener(this);
		rb_other.setOnClickListener(this);
		// Kept in a field because the radio click handler enables it and the confirm button reads
		// it.
		et_guanxi = (EditText) layout.findViewById(R.id.contacts_detail_guanxi_other);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive(); // isOpen若返回true，则表示输入法打开
		// Hides the keyboard when the input method reports itself active before the dialog opens.
		if (isOpen) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 第一个参数为0，第二个参数为如何隐藏
		}

		builder.setView(layout);
		builder.setTitle("家长关系");

		// 确定按钮
		builder.setPositiveButton(getString(R.string.str_confrim), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Maps currentIndex to the relation: 2 takes the typed text, 0 gives mother, and
				// any other value gives father.
				if (currentIndex == 2) {
					guanxi = et_guanxi.getText().toString();
				} else if (currentIndex == 0) {
					guanxi = MOTHER;
				} else {
					guanxi = FATHER;
				}
				tv_guanxi.setText(GUANXI + space + guanxi);
			}
		});
		// 取消按钮
		builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		// Not cancelable, so the back key cannot close it; only confirm or cancel can.
		builder.setCancelable(false);
		builder.create();
		builder.show();

	}

}
