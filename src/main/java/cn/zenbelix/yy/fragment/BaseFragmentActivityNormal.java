package cn.zenbelix.yy.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbelix.yy.R;

/**
 * 带标题栏的FragmentActivity（与BaseActivity同一个layout_base），不含聊天通知
 */
public class BaseFragmentActivityNormal extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_base);
	}

	/**
	 * 添加布局
	 * @param layoutId
	 */
	public void setBaseContentView(int layoutId) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_content);
		View view = getLayoutInflater().inflate(layoutId, ll, false);
		ll.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 通过ID设置标题
	 * @param title
	 */
	public void setBaseTitleById(int title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	public void back(View v) {
		finish();
	}
}
