package cn.zenbelix.yy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MsChat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表: every user this player has chatted with (Chat table), with unread counts; a tap opens the chat.
 */
public class ConversationActivity extends BaseActivity {

	private List<MsChat> chats = new ArrayList<MsChat>();
	private ArrayAdapter<String> adapter;
	private MSPlayer msPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_conversation);
		setBaseTitleById(R.string.str_conversation);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView lv = (ListView) findViewById(R.id.lv_conversation);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MsChat chat = chats.get(position);
				startActivity(msPlayer.getChatIntent(ConversationActivity.this, chat.receiverImName,
						chat.receiverNick, chat.receiverNick, chat.receiverRole, chat.receiverMobile));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		msPlayer = MSPlayer.currentMSPlayer(this);
		chats = MsChat.getChatByImName(this, MD5.GetMD5Code(msPlayer.mobile));
		adapter.clear();
		for (MsChat chat : chats) {
			EMConversation conversation = EMChatManager.getInstance().getConversation(chat.receiverImName);
			int unread = conversation == null ? 0 : conversation.getUnreadMsgCount();
			adapter.add(unread > 0 ? chat.receiverNick + " (" + unread + ")" : chat.receiverNick);
		}
	}
}
