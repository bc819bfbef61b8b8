package cn.zenbelix.yy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MsChat;
import cn.zenbelix.yy.utils.XToastUtls;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;

/**
 * 单聊页面: the conversation with one user (extra userId) and a box to send text to them.
 */
public class ChatActivity extends BaseActivity {

	public static ChatActivity activityInstance = null;

	private static final String[] ATTRS = { "senderNick", "senderGrade", "senderRole", "senderMobile",
			"receiverNick", "receiverRole", "receiverMobile" };

	private String toChatUsername;
	private ArrayAdapter<String> adapter;
	private EditText et_chat;

	// 当前聊天对象的新消息: TabMainActivity2 的接收者(优先级3)不处理时才到这里
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				abortBroadcast();
				refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_chat);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		String title = getIntent().getStringExtra("receiverNick");
		setBaseTitle(title != null ? title : getIntent().getStringExtra("tempUserId"));

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
		et_chat = (EditText) findViewById(R.id.et_chat);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(2);
		registerReceiver(msgReceiver, filter);
		refresh();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter.clear();
		if (conversation == null) {
			return;
		}
		conversation.resetUnreadMsgCount();
		String me = getString(R.string.str_chat_me);
		String peer = getIntent().getStringExtra("receiverNick");
		for (EMMessage msg : conversation.getAllMessages()) {
			if (msg.getType() == EMMessage.Type.TXT) {
				adapter.add((toChatUsername.equals(msg.getFrom()) ? peer : me) + ": "
						+ ((TextMessageBody) msg.getBody()).getMessage());
			}
		}
	}

	private void send() {
		String text = et_chat.getText().toString();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Intent in = getIntent();
		EMMessage msg = EMMessage.createTxtSendMessage(text, toChatUsername);
		for (String key : ATTRS) {
			msg.setAttribute(key, in.getStringExtra(key));
		}
		try {
			EMChatManager.getInstance().sendMessage(msg);
		} catch (EaseMobException e) {
			XToastUtls.showShort(this, R.string.str_chat_send_fail);
			return;
		}
		String senderMobile = in.getStringExtra("senderMobile");
		MsChat.ChatSuc(this, toChatUsername, in.getStringExtra("receiverMobile"), in.getStringExtra("receiverNick"),
				in.getStringExtra("receiverRole"), MD5.GetMD5Code(senderMobile), senderMobile,
				in.getStringExtra("senderRole"), in.getStringExtra("senderNick"), in.getStringExtra("senderGrade"));// 新聊天记录
		et_chat.setText("");
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
		activityInstance = null;
	}
}
