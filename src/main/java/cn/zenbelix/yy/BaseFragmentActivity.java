/*
 * Base for fragment screens that tell the chat SDK when they resume and post status-bar alerts for
 * incoming chat messages. onCreate fetches the NotificationManager that both notify methods use,
 * so they must not be called before it. Each notify method turns the message into a digest, swaps
 * bracketed tokens in text messages for a fixed string, uses the sender name as the ticker and
 * posts under one shared id, so a newer alert replaces the previous one. notifyNewMessage opens
 * the main tab screen; notifyNewMsgLikeQQ uses a custom layout and opens ChatActivity with sender
 * and receiver details as extras.
 */
package cn.zenbelix.yy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.CommonUtils;

public class BaseFragmentActivity extends FragmentActivity {
	// 获取到主界面的notificationManager
	protected NotificationManager notificationManager; 
	
	/**
	 * Serves as both the notification id and the PendingIntent request code in both methods, and
	 * notifyNewMsgLikeQQ also passes it to setNumber.
	 */
	private static final int notifiId = 0x000D;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}

	/**
	 * 当应用程序在后台收到了新的消息，需要在状态栏中提示用户
	 * @param message
	 */
	protected void notifyNewMessage(EMMessage message,String tempName) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(this.getApplicationInfo().icon)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		
		String ticker = CommonUtils.getMessageDigest(message, this);
		String st = getResources().getString(R.string.expression);
		if(message.getType() == EMMessage.Type.TXT){
			// The pattern matches "[" followed by any two or three characters and then "]", so
			// "[ab]" becomes the expression string while "[a]" stays as it is.
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
		}
		//设置状态栏提示
		if(tempName != null) {
			// A non-null tempName takes the place of the sender id from getFrom().
			mBuilder.setTicker(tempName + ": " + ticker);
		}else {
			mBuilder.setTicker(message.getFrom() + ": " + ticker);
		}
		
		Intent intent  = new Intent(this, TabMainActivity2.class);
		// NEW_TASK is needed because the activity starts from a notification rather than from an
		// activity's task; FLAG_ONE_SHOT lets the PendingIntent fire only once.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pendingIntent);
		Notification notification = mBuilder.build();
		notificationManager.notify(notifiId, notification);
		
	}
	
	/**
	 * 当应用程序在后台收到了新的消息，需要在状态栏中提示用户，类似手机QQ
	 * @param message
	 */
	protected void notifyNewMsgLikeQQ (EMMessage message, String tempName, String senderNick, String senderGrade, String senderRole, String senderMobile, 
			String receiverNick, String receiverRole, String receiverMobile, String userHeader) {
		
		RemoteViews contentViews = new RemoteViews(this.getPackageName(),
				R.layout.notify_new_msg);

		contentViews.setImageViewResource(R.id.iv_notify, R.drawable.btn_about);
		contentViews.setTextViewText(R.id.tv_notify, "一个幼缘联系人发来了新的信息");
		BitmapFactory.decodeResource(getResources(), R.drawable.ag);
		
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ag).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		mBuilder.setNumber(notifiId);
		mBuilder.setContent(contentViews);
		
		String ticker = CommonUtils.getMessageDigest(message, this);
		String st = getResources().getString(R.string.expression);
		if(message.getType() == EMMessage.Type.TXT){
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
		}
		//设置状态栏提示
		if(tempName != null) {
			mBuilder.setTicker(tempName + ": " + ticker);
		}else {
			mBuilder.setTicker(message.getFrom() + ": " + ticker);
		}
		
		Intent intent = new Intent(BaseFragmentActivity.this, ChatActivity.class);
		
		// userId carries the sender id from getFrom(), while tempUserId carries tempName, which
		// may be null.
		intent.putExtra("userId", message.getFrom());
		
		intent.putExtra("tempUserId", tempName);
		intent.putExtra("senderNick", senderNick);
		intent.putExtra("senderGrade", senderGrade);
		intent.putExtra("senderRole", senderRole);
		intent.putExtra("senderMobile", senderMobile);
		intent.putExtra("receiverNick", receiverNick);
		intent.putExtra("receiverRole", receiverRole);
		intent.putExtra("receiverMobile", receiverMobile);
		intent.putExtra("userheader", userHeader);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT: the shared request code would otherwise keep the first sender's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(BaseFragmentActivity.this,
				notifiId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		
		
		Notification notification = mBuilder.build();
		// Like notifyNewMessage, this notification is left showing and is cleared by auto-cancel
		// when tapped.
		notificationManager.notify(notifiId, notification);
		
	}
}
