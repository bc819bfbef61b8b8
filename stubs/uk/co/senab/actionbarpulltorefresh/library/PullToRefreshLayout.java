// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: a FrameLayout that calls its listener when the user drags down
// by a third of its height while its children are scrolled to the top; it stays refreshing until setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Fires the listener once per qualifying drag and draws nothing, unlike the library, which shows a
 * header with a progress bar in the action bar while refreshing.
 */
public class PullToRefreshLayout extends FrameLayout {

	OnRefreshListener listener;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float downY;
	private final int touchSlop;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && listener != null && !refreshing && ev.getY() - downY > touchSlop && !childrenCanScrollUp()) {
				pulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		onInterceptTouchEvent(ev);
		if (pulling && ev.getY() - downY >= getHeight() / 3f) {
			pulling = false;
			refreshing = true;
			listener.onRefreshStarted(this);
		}
		return true;
	}

	private boolean childrenCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}
}
