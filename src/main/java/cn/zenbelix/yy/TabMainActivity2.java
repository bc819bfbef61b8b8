package cn.zenbelix.yy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbelix.yy.adapter.NineImgAdapter2;
import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSGrade;
import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.db.MSParent;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MSSchool;
import cn.zenbelix.yy.db.MsChat;
import cn.zenbelix.yy.fragment.FragmentBBS;
import cn.zenbelix.yy.fragment.FragmentBanjiqun;
import cn.zenbelix.yy.fragment.FragmentClassInfo;
import cn.zenbelix.yy.fragment.FragmentGuide;
import cn.zenbelix.yy.fragment.FragmentJnk;
import cn.zenbelix.yy.fragment.FragmentKnowledge;
import cn.zenbelix.yy.fragment.FragmentMatchLost;
import cn.zenbelix.yy.fragment.FragmentMine;
import cn.zenbelix.yy.fragment.FragmentParentBBS;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.SPUtils;
import cn.zenbelix.yy.utils.XToastUtls;
import cn.zenbelix.yy.widget.MenuAnimations;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.easemob.util.EasyUtils;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabMainActivity2 extends BaseFragmentActivity implements
		View.OnClickListener, cn.zenbelix.yy.fragment.QiehuanListener, NineImgAdapter2.EditListener, cn.zenbelix.yy.fragment.QiehuanInMine {

	public static DisplayImageOptions options;
	public static int ROLE = 0;//1:老师   2：家长
	protected static final String TAG = "TabActivity";
	private Fragment[] fragments;
	/**
	 * These views are static so the static onClickView and mHandler can reach them. They point at
	 * the views of the latest instance that ran initView.
	 */
	private static Button[] mTabs;
	private FragmentJnk jinNiuKouFragment;
	private FragmentParentBBS parentbbsFragment;
	
	//知识库
	private FragmentKnowledge fragmentKnowledge;
	private FragmentBBS bbsFragment;
	private FragmentBanjiqun banjiqunFragment;
	private FragmentMine mineFragment;

	private static ImageView iv_add;
	private int index = 0;
	private int currentTabIndex = 0;
	private EMChatOptions chatOptions;
	private NewMessageBroadcastReceiver msgReceiver;

	private boolean isCurrentAccountRemoved = false;
	private UserDao userDao;
	private InviteMessgeDao inviteMessgeDao;
	private TextView tv_unread_msg_num;
	private TextView unreadAddressLable;
	private static Drawable kejian;
	private static Drawable shequ;
	private static Drawable mineSelector;
	private static String hasInfo;
	private EditText et_comment;
	private TextView tv_submit;
	private EditText et_content;
	private String mobile;
	private String nick;
	private String msgId;
	private Handler myHandler;

	private Dialog commentDialog;
	private RelativeLayout layout_comment;

	private MSSchool msSchool = null;
	private MSPlayer msPlayer = null;
	private MSGrade msGrade = null;
	private boolean isChangeRole = false;
	private FragmentMatchLost matchLost;
	private FragmentGuide fragmentGuide;
	private FragmentClassInfo fragmentClassInfo;
	private boolean initClassinfo = false;

	/**
	 * Any message sent here only refreshes the unread badge.
	 */
	private Handler receiverhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateUnreadLabel();
		}
	};
	
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Every fragment attached to this activity is cast to gradeMsgEditListener, so each one
		// must implement it or the cast throws. Each attach overwrites the field, so only the most
		// recently attached fragment gets updateData.
		gradeEditListener = (gradeMsgEditListener) fragment;
	}

	private boolean isGuide = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabactivity_mian);

		chatOptions = EMChatManager.getInstance().getChatOptions();
		
		initIntent();
		//首页
		jinNiuKouFragment = new FragmentJnk();
		//家长首页
		parentbbsFragment = new FragmentParentBBS();
		//老师知识库
		fragmentKnowledge = new FragmentKnowledge();
		//社区
		bbsFragment = new FragmentBBS();
		//班级空间
		banjiqunFragment = new FragmentBanjiqun();
		//我的
		mineFragment = new FragmentMine();
		//未绑定
		matchLost = new FragmentMatchLost();
		//游客欢迎页面
		fragmentGuide = new FragmentGuide();
		//班级空间
		fragmentClassInfo = new FragmentClassInfo();
		
		// isGuide comes from initIntent, which must run before this branch. initConfig must run
		// before getPlayer() is read below.
		if (!isGuide) {
			//初始化角色、用户、学校
			initConfig();
			if (getPlayer().currentRole==0) {
				//未绑定
				fragments = new Fragment[] { matchLost, matchLost, bbsFragment,
						mineFragment };
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, matchLost).commit();
			} else {
				//环信
				initHX();
				//老师
				if (getPlayer().currentRole == 1) {
					//老师用知识库
					fragments = new Fragment[] { jinNiuKouFragment,
							banjiqunFragment, fragmentKnowledge, mineFragment };
				//家长
				} else if (getPlayer().currentRole == 2) {
					fragments = new Fragment[] { jinNiuKouFragment,
							banjiqunFragment, bbsFragment, mineFragment };
				}
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, jinNiuKouFragment).commit();
			}
			
			// 判断“我的”按钮是否要显示红点
			hasInfo = getSharedPreferences("gonggao", Context.MODE_PRIVATE).getString("hasInfo",
					"0");
			MSPlayer player = MSPlayer.currentMSPlayer(getApplicationContext());
			
			//获取启动页
			player.getStartingPic(getApplicationContext(),
					new MSHttpHandler(TabMainActivity2.this,
							new MSHttpHandler.responseSucAble() {

								@Override
								public void responseSucUpdateUi(Message message) {
									MSResponse mDataResponse = new MSResponse(
											message);
									// Only response 38 is handled. Any other response, or an
									// error, leaves the stored URLs unchanged.
									if (message.what == 38) {
										// The pipe is escaped because split takes a regex. For
										// "a|b", pic0 is "a" and pic1 is "b". Keys left over from
										// an earlier, longer list are not removed.
										String[] pic = ((String) mDataResponse
												.getResponseField("pics"))
												.split("\\|");
										for (int i = 0; i < pic.length; i++) {
											SharedPreferences sp = getApplicationContext()
													.getSharedPreferences(
															"picUrl",
															Context.MODE_PRIVATE);
											sp.edit()
													.putString("pic" + i,
															pic[i]).commit();
										}
									}
								}

							}, new MSHttpHandler.responseErrAble() {

								@Override
								public void responseErr(Message message) {

								}

							}));
		} else {
			//游客
			fragments = new Fragment[] { fragmentGuide, fragmentGuide,
					bbsFragment, fragmentGuide };
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragmentGuide).commit();
		}

		initView();
		
	}

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isGuide = bundle.getBoolean("isGuide");
		}
	}

	public void setSchool(MSSchool msSchool) {
		this.msSchool = msSchool;

	}

	public MSSchool getSchool() {
		return msSchool;
	}

	public void setPlayer(MSPlayer msPlayer) {
		this.msPlayer = msPlayer;
	}

	public MSPlayer getPlayer() {
		return msPlayer;
	}

	public void setGrade(MSGrade msGrade) {
		this.msGrade = msGrade;
	}

	public MSGrade getGrade() {
		return msGrade;
	}

	public void setIsChangeRole(boolean isChangeRole) {
		this.isChangeRole = isChangeRole;
	}

	public boolean getIsChangeRole() {
		return isChangeRole;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Receivers are registered only in initHX, which runs only for bound users. For guests
			// and unbound users the first call throws, and the catch also skips the two calls
			// after it.
			unregisterReceiver(ackMessageReceiver);
			unregisterReceiver(cmdMessageReceiver);
			unregisterReceiver(msgReceiver);
		} catch (RuntimeException e) {
			MyLogger.XLog("广播未注册");
		}
	}

	public void UpdateInfo() {
		MSPlayer player = MSPlayer.currentMSPlayer(this); // 重设学校信息
		setPlayer(player);
		MSSchool school = MSSchool.getMSSchool(this, msPlayer.getCurrentSchool());// 重设学校信息
		setSchool(school);
		FragmentMine.refresh_header = true;
		MSPlayer.getCurrentRoleName(this);// 重设名字信息
		MyLogger.XLog("更新学校Id ~~~  " + msPlayer.getCurrentSchool());
	}

	public void changeRole(MSHttpHandler mHandler) {
		
		// This only flips the static ROLE to the opposite of the current role. The player's own
		// currentRole is left unchanged.
		if (msPlayer.currentRole == 2) {
			ROLE = 1;
		} else {
			ROLE = 2;
		}
	}

	public static boolean isConflict = false;

	/**
	 * 初始化环信组件
	 */
	private void initHX() {
		inviteMessgeDao = new InviteMessgeDao(this);
		userDao = new UserDao(this);
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 3 on these ordered broadcasts puts these receivers ahead of lower-priority
		// ones, so their abortBroadcast calls stop delivery further down.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		MyLogger.XLog("初始化环信组件  注册Receiver");
		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		// 注册一个透传消息的BroadcastReceiver
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

		EMContactManager.getInstance().setContactListener(new MyContactListener());
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		// Called only after the receivers and listeners above are registered.
		EMChat.getInstance().setAppInited();
	}

	public void updateUnreadLabel() {
		
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			tv_unread_msg_num.setText(String.valueOf(count));
			tv_unread_msg_num.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			tv_unread_msg_num.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only teachers are sent back to the first tab when isTurning is set. msPlayer is read
		// only when isTurning is true. This code never clears the flag.
		if (isTurning && msPlayer.currentRole == 1) {
			index = 0;
			if (currentTabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments[currentTabIndex]);
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index]);
				}
				trx.show(fragments[index]).commit();
				
			}
			mTabs[currentTabIndex].setSelected(false);
			mTabs[index].setSelected(true);
			currentTabIndex = index;
		}
		updateUnreadLabel();
	}
	
	/**
	 * 登入环信
	 */
	private void loginIM() {
		MyLogger.XLog("环信是否登录  "+DemoHXSDKHelper.getInstance().isLogined());
		if (!DemoHXSDKHelper.getInstance().isLogined() && msPlayer != null) {

			MSPlayer player = MSPlayer.currentMSPlayer(this);
			// The chat account name is the MD5 of the mobile number, and the password is the MD5
			// of that MD5. Both must stay in step with how the accounts were created.
			String HXuserName = MD5.GetMD5Code(player.mobile);
			String HXpassword = MD5.GetMD5Code(MD5.GetMD5Code(player.mobile));
			EMChatManager.getInstance().login(HXuserName, HXpassword, new EMCallBack() {// 回调
						@Override
						public void onSuccess() {

							// Loading groups and conversations after login is what lets
							// getUnreadMsgsCount report stored messages.
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							MyLogger.XLog("登陆环信成功~~~~");
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {
							MyLogger.XLog("登陆环信失败  " + message);
						}
					});
		} else {
			MyLogger.XLog("onresume  updateUnreadLabel");
			updateUnreadLabel();
			MyLogger.XLog("环信已登陆");
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 收到消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);

			if (message != null) {
				if (ChatActivity.activityInstance == null) {
					// 聊天页面未打开
				} else {
					// 正在与对方聊天时不处理
					if (message.getChatType() == EMMessage.ChatType.GroupChat) {

						// Group messages are matched on the group id in getTo(). Single chats are
						// matched on the sender.
						if (message.getTo().equals(
								ChatActivity.activityInstance
										.getToChatUsername())) {
							return;
						}
					} else {
						if (from.equals(ChatActivity.activityInstance
								.getToChatUsername())) {
							return;
						}
					}
				}
			} else {
				return;
			}
			abortBroadcast();
			
			String senderGrade = message.getStringAttribute("senderGrade",
					null);
			String senderMobile = message.getStringAttribute("senderMobile",
					null);
			String senderNick = message
					.getStringAttribute("senderNick", null);
			String senderRole = message
					.getStringAttribute("senderRole", null);
			String receiverMobile = message.getStringAttribute(
					"receiverMobile", null);
			String receiverRole = message.getStringAttribute(
					"receiverRole", null);
			String receiverNick = message.getStringAttribute("receiverNick",
					null);
			MsChat.ChatSuc(TabMainActivity2.this, MD5.GetMD5Code(senderMobile),
					senderMobile, senderNick, senderRole,
					MD5.GetMD5Code(receiverMobile), receiverMobile,
					receiverRole, receiverNick, senderGrade);// 新聊天记录

			if (EasyUtils.isAppRunningForeground(TabMainActivity2.this
					.getApplicationContext())) {
				
				notifyNewMessage(message, senderNick);
			} else {
				notifyNewMsgLikeQQ(message, senderNick, receiverNick,
						senderGrade, receiverRole, receiverMobile, senderNick,
						senderRole, senderMobile,msPlayer.header);
			}
			updateUnreadLabel();

			MyLogger.XLog("是否刷新  chatHistoryFragment  " + currentTabIndex
					+ "~~~  " + index);
		}
	}

	/**
	 * 根据username生成带首字母header的User
	 * 
	 * @param username
	 * @return
	 */
	User setUserHead(String username) {
		User user = new User();
		user.setUsername(username);
		String headerName = null;
		// The header comes from the nick when it is non-empty, otherwise from the username. The
		// name must be non-empty for charAt(0). For example, "7abc" gives "#", "zhang" gives "Z",
		// and a Chinese first character gives the upper-cased first letter of its pinyin.
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			// Any first letter outside a–z after conversion is grouped under "#".
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	private class MyContactListener implements EMContactListener {
		@Override
		public void onContactAdded(List<String> usernameList) {
			// 保存增加的联系人
			Map<String, User> localUsers = DemoApplication.getInstance()
					.getContactList();
			Map<String, User> toAddUsers = new HashMap<String, User>();
			for (String username : usernameList) {
				User user = setUserHead(username);
				// Only unknown contacts are written to the database, but every listed user
				// replaces its entry in the in-memory map.
				if (!localUsers.containsKey(username)) {
					userDao.saveContact(user);
				}
				toAddUsers.put(username, user);
			}
			localUsers.putAll(toAddUsers);
			DemoApplication.getInstance().setContactList(localUsers);
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// 被删除
			Map<String, User> localUsers = DemoApplication.getInstance()
					.getContactList();
			for (String username : usernameList) {
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}
		}

		@Override
		public void onContactInvited(String username, String reason) {
			// 删除此用户之前的好友邀请
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

			for (InviteMessage inviteMessage : msgs) {
				// Only earlier friend invites from this user are removed. Group invitations, which
				// have a group id, are kept.
				if (inviteMessage.getGroupId() == null
						&& inviteMessage.getFrom().equals(username)) {
					inviteMessgeDao.deleteMessage(username);
				}
			}
			// 自己封装的javabean
			InviteMessage msg = new InviteMessage();
			msg.setTime(System.currentTimeMillis());
			msg.setReason(reason);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			String nick = MSParent.getParentNickByIm(TabMainActivity2.this,
					username);
			msg.setFrom(username);
			if (nick != null) {
				msg.setTempFrom(nick);
			}

			notifyNewIviteMessage(msg);
		}

		@Override
		public void onContactAgreed(String username) {
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

			for (InviteMessage inviteMessage : msgs) {
				// Any stored message from this user, group or not, suppresses the agreement
				// notice, so repeats are not added.
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
			// 自己封装的javabean
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);

			String nick = MSParent.getParentNickByIm(TabMainActivity2.this,
					username);
			msg.setFrom(username);
			if (nick != null) {
				msg.setTempFrom(nick);
			}
			// 提示有新消息
			notifyNewIviteMessage(msg);
		}

		@Override
		public void onContactRefused(String username) {
		}
	}

	private void notifyNewIviteMessage(InviteMessage msg) {
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		inviteMessgeDao.saveMessage(msg);
		// 保存未读数
		SPUtils.setParam(
				"unread",
				this,
				"unread_notify_number",
				((int) SPUtils.getParam("unread", this,
						"unread_notify_number", 0)) + 1);

	}

	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			MyLogger.XLog("~~~~~~~~~环信已连接");
		}

		@Override
		public void onDisconnected(final int error) {
			MyLogger.XLog("~~~~~~~~环信未连接");
			// The retry and the network check run on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 帐号被移除(-1023)或在其他设备登陆(-1014)时不重新登录
					if (error != -1023
							&& error != -1014
							&& NetUtils
									.hasNetwork(TabMainActivity2.this)) {
						loginIM();
					}
				}
			});
		}
	}

	public static boolean isTurning = false;

	// ack回执消息接收者
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			// Marks the stored message as acked in memory only. Nothing happens if the
			// conversation or message is unknown.
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已回执
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {
					msg.isAcked = true;
				}
			}

		}
	};
	// 透传消息接收者
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			// The body is cast to CmdMessageBody, so this receiver assumes only command messages
			// arrive on this action.
			EMMessage message = intent.getParcelableExtra("message");
			// 获取消息body
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;// 获取自定义action

			Toast.makeText(TabMainActivity2.this,
					action,
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 初始化角色、用户和学校
	 */
	private void initConfig() {

		// ROLE is static: 1 for a teacher, otherwise 2. Other screens can read it without this
		// instance.
		if (MSPlayer.checkCurrentRoleIsTeacher(this)) {
			ROLE = 1;
		} else {
			ROLE = 2;

		}

		MSPlayer player = MSPlayer.currentMSPlayer(this); // 重设学校信息
		setPlayer(player);
		MSSchool school = MSSchool
				.getMSSchool(this, player.getCurrentSchool());// 重设学校信息
		setSchool(school);

		
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		composer_button_left = (ImageButton) findViewById(R.id.composer_button_left);
		composer_button_top = (ImageButton) findViewById(R.id.composer_button_top);
		composer_button_right = (ImageButton) findViewById(R.id.composer_button_right);
		composer_buttons_wrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
		composer_button_top.setVisibility(View.GONE);
		composer_button_right.setVisibility(View.GONE);
		composer_buttons_wrapper.setVisibility(View.GONE);

		mTabs = new Button[4];
		mTabs[0] = (Button) findViewById(R.id.btn_jnk);
		mTabs[1] = (Button) findViewById(R.id.btn_class);
		mTabs[2] = (Button) findViewById(R.id.btn_kejian);
		mTabs[3] = (Button) findViewById(R.id.btn_setting);
		
		kejian = getResources().getDrawable(R.drawable.tab_kejian_selector);
		shequ = getResources().getDrawable(R.drawable.tab_shequ_selector);
		mineSelector = getResources().getDrawable(R.drawable.tab_mine_selector);

		iv_add = (ImageView) findViewById(R.id.btn_add);

		if (!isGuide) {//非游客
			if (hasInfo.equals("0")) {//“我”的头像不显示红点
				mTabs[3]
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.tab_mine_selector), null,
								null);
			} else if (hasInfo.equals("1")) {//“我”的头像显示红点
				mTabs[3].setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.tab_hasinfo_mine_selector), null,
						null);
			}
			if(getPlayer().groupChat.equals("1")){//班级群聊  “班级圈” 
				mTabs[1].setText(R.string.str_banjiqun);
			}else{//语音聊天  “聊天”
				mTabs[1].setText(R.string.str_talk);
			}
			
			if (getPlayer().currentRole == 1) {// 老师//显示左右浮动按钮
				iv_add.setVisibility(View.VISIBLE);
				composer_button_left
						.setBackgroundResource(R.drawable.composer_button_left_teacher);
				composer_button_top
						.setBackgroundResource(R.drawable.composer_button_top_teacher);
				composer_button_right
						.setBackgroundResource(R.drawable.composer_button_right_teacher);

				//老师课件
				mTabs[2].setText(R.string.str_kejian);
				mTabs[2]
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.tab_kejian_selector), null,
								null);
			} else if (getPlayer().currentRole == 2) {// 家长 //显示左右浮动按钮
				iv_add.setVisibility(View.VISIBLE);
				composer_button_left
						.setBackgroundResource(R.drawable.composer_button_left);
				composer_button_top
						.setBackgroundResource(R.drawable.composer_button_top);
				composer_button_right
						.setBackgroundResource(R.drawable.composer_button_right);

				//家长答疑二
				mTabs[2].setText(R.string.str_bbs);
				mTabs[2]
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.tab_shequ_selector), null,
								null);
			}else {//未绑定
				iv_add.setVisibility(View.GONE);

				//社区
				mTabs[2].setText(R.string.str_bbs);
				mTabs[2]
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.tab_shequ_selector), null,
								null);
			}
		} else {//游客
			iv_add.setVisibility(View.GONE);

			//社区
			mTabs[2].setText(R.string.str_bbs);
			mTabs[2]
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.tab_shequ_selector), null,
							null);
		}
		// 小球点击
		for (int i = 0; i < composer_buttons_wrapper.getChildCount(); i++) {
			composer_buttons_wrapper.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View view) {
							/** 关闭悬浮小球 **/
							onClickView(null, true);

							/** 根据点击后续处理 **/
							switch (view.getId()) {

							// Left button: a teacher opens the editor with type 1, while a parent
							// signs with "2". Top and right swap their roles between teacher and
							// parent.
							case R.id.composer_button_left:
								if (msPlayer.currentRole == 1) {
									Intent intent = new Intent(TabMainActivity2.this,
											JnkEditActivity.class);
									intent.putExtra("type", 1);
									startActivity(intent);
								} else if (msPlayer.currentRole == 2) {
									msPlayer.sign(getApplicationContext(), "2", signHandler);
								}

								break;
							case R.id.composer_button_top:
								if (msPlayer.currentRole == 1) {
									msPlayer.sign(getApplicationContext(), "1", signHandler);
									
								} else if (msPlayer.currentRole == 2) {
									Intent intent = new Intent(TabMainActivity2.this,
											ConversationActivity.class);
									startActivity(intent);
								}

								break;
							case R.id.composer_button_right:
								if (msPlayer.currentRole == 1) {
									Intent intent = new Intent(TabMainActivity2.this,
											ConversationActivity.class);
									startActivity(intent);
								} else if (msPlayer.currentRole == 2) {
									Intent intent = new Intent(TabMainActivity2.this,
											ParentQingjiaActivity.class);
									startActivity(intent);

								}
								break;

							default:
								break;
							}

						}
					});
		}
		tv_submit.setOnClickListener(this);

		tv_unread_msg_num = (TextView) findViewById(R.id.tv_unread_msg_number);
		unreadAddressLable = (TextView) findViewById(R.id.unread_address_number);

		mTabs[0].setSelected(true);
		// areButtonsShowing is static and outlives earlier instances of this activity.
		// Force-closing here resets a menu left open so the flag matches the freshly hidden
		// wrapper.
		onClickView(null, true);
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 开启/关闭悬浮小球 **/
				onClickView(view, false);
			}
		});
	}

	public void setDefaultTab() {
		mTabs[0].setSelected(true);
	}

	// composer_buttons
	private static ImageButton composer_button_left, composer_button_top, composer_button_right;
	private static RelativeLayout composer_buttons_wrapper;
	private static boolean areButtonsShowing;

	/**
	 * 
	 * 方法: onClickView <br> 
	 * 描述: 浮动按钮点击事件 <br> 
	 * 参数: @param v view,
	 *       @param isOnlyClose 是否强制关闭<br>
	 * 返回: void
	 */
	public static void onClickView(View v, boolean isOnlyClose) {
		// if they are currently shown, hide them
		if (isOnlyClose) {
			// A close request does nothing when the menu is already hidden, so it is safe to call
			// on every tab or button click.
			if (areButtonsShowing) {
				MenuAnimations.startAnimationsOut(composer_buttons_wrapper, 300);
				iv_add.startAnimation(MenuAnimations.getRotateAnimation(-315, 0, 300));
				// Equivalent to negating the flag. It must flip together with the animation so the
				// next toggle picks the opposite direction.
				areButtonsShowing = areButtonsShowing?false:true;
				composer_button_left.setClickable(false);
				composer_button_top.setClickable(false);
				composer_button_right.setClickable(false);
			}
			return;
		} else {
			// The buttons are made visible and clickable before animating in, because initView
			// hides them and a close makes them unclickable.
			composer_button_top.setVisibility(View.VISIBLE);
			composer_button_right.setVisibility(View.VISIBLE);
			composer_buttons_wrapper.setVisibility(View.VISIBLE);
			composer_button_left.setClickable(true);
			composer_button_top.setClickable(true);
			composer_button_right.setClickable(true);
			// if they are hidden, show them; otherwise hide them
			if (!areButtonsShowing) {
				MenuAnimations.startAnimationsIn(composer_buttons_wrapper, 300);
				// The add icon turns -315 degrees over 300 ms while opening and turns back when
				// closing.
				iv_add.startAnimation(MenuAnimations.getRotateAnimation(0, -315, 300));
			} else {
				MenuAnimations.startAnimationsOut(composer_buttons_wrapper, 300);
				iv_add.startAnimation(MenuAnimations.getRotateAnimation(-315, 0, 300));
			}
			// set the flag
			areButtonsShowing = areButtonsShowing?false:true;
		}
	}

	public void onTabClicked(View view) {
		//关闭浮动菜单
		onClickView(null, true);
		int id = view.getId();
		if (!isGuide) {
			if (msPlayer.currentRole == 1) {// 老师教师
				// Opening the class tab starts a separate activity and returns without touching
				// currentTabIndex. Tab 1 stays marked selected, which is why the other branches
				// clear mTabs[1] before selecting their own tab.
				if (id == R.id.btn_class) {
					if(msPlayer.groupChat.equals("1")){//班级群聊
						mTabs[currentTabIndex].setSelected(false);//选中取消
						mTabs[1].setSelected(true);//选中班级
						
						Intent i = new Intent(TabMainActivity2.this,BanjiqunActivity.class);
						startActivity(i);
						return;
					}else{
						mTabs[currentTabIndex].setSelected(false);
						mTabs[1].setSelected(true);
						Intent i = new Intent(TabMainActivity2.this,ConversationActivity.class);
						startActivity(i);
						return;
					}
				} else if (id == R.id.btn_jnk) {
					mTabs[1].setSelected(false);
					index = 0;
				} else if (id == R.id.btn_kejian) {
					mTabs[1].setSelected(false);
					index = 2;
				} else if (id == R.id.btn_setting) {
					mTabs[1].setSelected(false);
					index = 3;
				}
				// Reselecting the current tab commits no transaction. A fragment is added on first
				// show and only hidden afterwards, so its state is kept.
				if (currentTabIndex != index) {
					FragmentTransaction trx = getSupportFragmentManager()
							.beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					if (!fragments[index].isAdded()) {
						trx.add(R.id.fragment_container, fragments[index]);
					}
					trx.show(fragments[index]).commit();
				}
				mTabs[currentTabIndex].setSelected(false);
				mTabs[index].setSelected(true);
				currentTabIndex = index;
			} else if (msPlayer.currentRole == 2) {// 家长
				if (id == R.id.btn_class) {
					if(msPlayer.groupChat.equals("1")){//班级群聊
						mTabs[currentTabIndex].setSelected(false);//选中取消
						mTabs[1].setSelected(true);//选中班级
						Intent i = new Intent(TabMainActivity2.this,BanjiqunActivity.class);
						startActivity(i);
						return;
					}else{
						mTabs[currentTabIndex].setSelected(false);
						mTabs[1].setSelected(true);
						Intent i = new Intent(TabMainActivity2.this,ConversationActivity.class);
						startActivity(i);
						return;
					}

				} else if (id == R.id.btn_jnk) {
					mTabs[1].setSelected(false);
					mTabs[2].setSelected(false);
					index = 0;
				} else if (id == R.id.btn_kejian) {
					mTabs[1].setSelected(false);
					index = 2;

				} else if (id == R.id.btn_setting) {
					mTabs[1].setSelected(false);
					mTabs[2].setSelected(false);
					index = 3;
				}
				if (currentTabIndex != index) {
					FragmentTransaction trx = getSupportFragmentManager()
							.beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					if (!fragments[index].isAdded()) {
						trx.add(R.id.fragment_container, fragments[index]);
					}
					trx.show(fragments[index]).commit();
				}
				mTabs[currentTabIndex].setSelected(false);
				mTabs[index].setSelected(true);
				currentTabIndex = index;

			} else {//未绑定
				// Unbound users and guests switch fragments in place for every tab, including the
				// class tab.
				if (id == R.id.btn_jnk) {
					mTabs[2].setSelected(false);
					index = 0;
				} else if (id == R.id.btn_class) {
					mTabs[2].setSelected(false);
					index = 1;
				} else if (id == R.id.btn_setting) {
					mTabs[2].setSelected(false);
					index = 3;
				}
				 else if (id == R.id.btn_kejian) {
						mTabs[1].setSelected(false);
						index = 2;
					}
				if (currentTabIndex != index) {
					FragmentTransaction trx = getSupportFragmentManager()
							.beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					if (!fragments[index].isAdded()) {
						trx.add(R.id.fragment_container, fragments[index]);
					}
					trx.show(fragments[index]).commit();
				}
				mTabs[currentTabIndex].setSelected(false);
				mTabs[index].setSelected(true);
				currentTabIndex = index;
			}
		}else{//游客
			if (id == R.id.btn_jnk) {
				mTabs[2].setSelected(false);
				index = 0;
			} else if (id == R.id.btn_class) {
				mTabs[2].setSelected(false);
				index = 1;
			} else if (id == R.id.btn_setting) {
				mTabs[2].setSelected(false);
				index = 3;
			}
			 else if (id == R.id.btn_kejian) {
					mTabs[1].setSelected(false);
					index = 2;
				}
			if (currentTabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments[currentTabIndex]);
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index]);
				}
				trx.show(fragments[index]).commit();
			}
			mTabs[currentTabIndex].setSelected(false);
			mTabs[index].setSelected(true);
			currentTabIndex = index;
		}
	}

	private long exitTime = 0;
	
	@Override
	public void showAdd(int dex) {
	}

	@Override
	public void showEdit(boolean needShow, MSMessage msg, Handler handler) {
		// The caller's handler is stored even when commenting is blocked, and it later receives
		// the comment result.
		myHandler = handler;
		if (needShow) {
			MyLogger.XLog("学校Id  " + msSchool.id + "  ~~~  "
					+ msSchool.openComment);
			// When the school's openComment is 9, no dialog opens and a toast is shown instead.
			if (msSchool.openComment == 9) {
				XToastUtls.showShort(this, R.string.str_cannot_comment);
			} else {
				View layout = LayoutInflater.from(this).inflate(
						R.layout.dialog_comment, null);
				commentDialog = new AlertDialog.Builder(this).create();
				// The dialog is shown before its content is set. Clearing these flags lets the
				// comment field raise the soft keyboard inside an AlertDialog.
				commentDialog.show();
				commentDialog.getWindow().setContentView(layout);
				commentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				commentDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				
				et_content = (EditText) layout.findViewById(R.id.et_content);
				et_content.requestFocus();
				et_content.setFocusable(true);
				TextView btn_comment_cancel = (TextView) layout.findViewById(R.id.btn_comment_cancel);
				btn_comment_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						commentDialog.dismiss();
					}
				});
				TextView btn_comment_ok = (TextView) layout.findViewById(R.id.btn_comment_ok);
				// The OK button is routed to this activity's onClick, which reads et_content and
				// msgId from the latest dialog.
				btn_comment_ok.setOnClickListener(this);
				msgId = msg.id;
				MSPlayer player = MSPlayer.currentMSPlayer(this);
				if (player != null) {
					mobile = player.mobile;
					nick = MSPlayer.getCurrentRoleName(this);
				}
			}
		} else {
			layout_comment.setVisibility(View.GONE);
			layout_comment.setFocusable(false);
		}
	}

	@Override
	public void onClick(View view) {
		onClickView(null, true);
		switch (view.getId()) {
		case R.id.btn_comment_ok:
			// Only non-empty text is posted. Text made of spaces still counts as non-empty.
			if (!"".equals(et_content.getText().toString())) {
				MSPlayer.writeGradePostComment(getApplicationContext(), msgId,
						"", et_content.getText().toString(), "2", mobile, nick,
						myHandler);
				et_content.setText("");
				commentDialog.dismiss();
				if(msPlayer.currentRole == 1){//教师
				}else if(msPlayer.currentRole == 2){//家长
				}	
			} else {
				XToastUtls.showShort(this, "评论不能为空");
			}
			break;
		default:
			break;
		}
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		boolean isOpen = imm.isActive();
		if (isOpen) {
			// 如果开启
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void showWrite(int index) {
		processWriteBtn(index);
	}

	// 1：显示添加按钮  2：隐藏添加按钮
	private void processWriteBtn(int dex){
		// Values other than 1 and 2 leave the add button as it is.
		switch (dex) {
		case 1:
			iv_add.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_add.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Response 40 shows the server's result text as a toast. Errors are ignored.
	 */
	private Handler signHandler=new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
		
		@Override
		public void responseSucUpdateUi(Message message) {
			MSResponse response = new MSResponse(message);
			switch (message.what) {
			case 40:
				XToastUtls.show(getApplicationContext(),response.getResult(), Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	}, new MSHttpHandler.responseErrAble() {
		
		@Override
		public void responseErr(Message message) {
			
		}
	});
	
	public interface gradeMsgEditListener{
		void updateData(Intent intent);
	}
	private gradeMsgEditListener gradeEditListener;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLogger.XLog("~~~~~~~~~~onActivityResult  "+requestCode+"~~~"+resultCode);
		// Results 321 and 322 with RESULT_OK both close this screen. Result 324 hands the returned
		// data to gradeEditListener, which is the last fragment attached.
		if (resultCode==RESULT_OK&&requestCode==321) {
			finish();
		} else if(resultCode==RESULT_OK&&requestCode==322){
			finish();
		} else 	if (resultCode==RESULT_OK&&requestCode==324) {
			gradeEditListener.updateData(data);
		} 
		
		
	}
	
	public static final int CHANGE_RED_POINT = 0x2;
	
	/**
	 * This handler is static and changes the static views, so it acts on the most recent activity
	 * instance and needs initView to have run.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1:
				{
					// Message 1 must carry an MSPlayer in obj. Roles other than 1 and 2 change
					// nothing.
					MSPlayer mPlayer = (MSPlayer)msg.obj;
					if(mPlayer.currentRole == 1){
						 composer_button_left.setBackgroundResource(R.drawable.composer_button_left_teacher);
						 composer_button_top.setBackgroundResource(R.drawable.composer_button_top_teacher);
						 composer_button_right.setBackgroundResource(R.drawable.composer_button_right_teacher);
						//老师课件
						 mTabs[2].setText(R.string.str_kejian);
						 mTabs[2].setCompoundDrawablesWithIntrinsicBounds(null, kejian, null, null);
					}else if(mPlayer.currentRole == 2){
						 composer_button_left.setBackgroundResource(R.drawable.composer_button_left);
						 composer_button_top.setBackgroundResource(R.drawable.composer_button_top);
						 composer_button_right.setBackgroundResource(R.drawable.composer_button_right);
						//家长答疑二
						 mTabs[2].setText(R.string.str_bbs);
						 mTabs[2].setCompoundDrawablesWithIntrinsicBounds(null, shequ, null, null);
						 }
				}
				break;
				
			case CHANGE_RED_POINT://取消“我的”头像上的红点提示
				// Reuses the mineSelector drawable cached in initView.
				mTabs[3].setCompoundDrawablesWithIntrinsicBounds(
						null,
						mineSelector,
						null, null);
				break;
			default:break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only acts when the fragment back stack is empty. Otherwise the default back handling
	        // runs.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	                && event.getAction() == KeyEvent.ACTION_DOWN
	                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
				 // Back must be pressed twice within 2000 ms to finish. A press at t+1500 after
				 // one at t exits, while one at t+2500 shows the hint again.
				 if ((System.currentTimeMillis() - exitTime) > 2000) {
		                XToastUtls.showShort(TabMainActivity2.this, R.string.str_click_quit);
		                exitTime = System.currentTimeMillis();
		           } else {
		        	   finish();
		           }
				 return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
}
