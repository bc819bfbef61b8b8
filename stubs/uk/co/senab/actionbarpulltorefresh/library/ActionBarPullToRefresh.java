// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh: the from(activity)...setup(layout) chain that hands the listener to the layout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		// Ignores the activity, where the library shows its refresh header.
		return new SetupWizard();
	}

	public static class SetupWizard {

		private OnRefreshListener listener;

		/** All children of the layout are pullable; the only mode of this stand-in. */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.listener = listener;
		}
	}
}
