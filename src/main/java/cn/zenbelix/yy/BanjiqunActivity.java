package cn.zenbelix.yy;

import android.os.Bundle;
import android.view.Window;

import cn.zenbelix.yy.fragment.FragmentBanjiqun;

/**
 * 班级圈: hosts FragmentBanjiqun (the class circle web page, whose 会话 button opens ConversationActivity).
 */
public class BanjiqunActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_banjiqun);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_banjiqun, new FragmentBanjiqun()).commit();
		}
	}
}
