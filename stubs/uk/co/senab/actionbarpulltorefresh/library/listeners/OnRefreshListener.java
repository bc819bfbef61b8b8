// Stand-in for ActionBar-PullToRefresh's OnRefreshListener: called when the user pulls a PullToRefreshLayout down.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	void onRefreshStarted(View view);
}
