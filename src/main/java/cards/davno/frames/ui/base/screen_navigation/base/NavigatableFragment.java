/*
 * A fragment that registers itself as the host activity's current fragment between onStart and
 * onStop. That registration is what lets the Navigator deliver pending results to it, and the
 * fragment can also store a result for the navigation that opened it.
 */
package cards.davno.frames.ui.base.screen_navigation.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NavigatableFragment extends Fragment {

	/**
	 * Assumes the host is a NavigationActivity; any other host makes this cast throw
	 * ClassCastException.
	 */
	protected Navigator getNavigator(){
		return ((NavigationActivity) getActivity()).getNavigator();
	}

	private void setAsCurrentFragment(){
		if (getActivity() instanceof NavigationActivity) {
			((NavigationActivity) getActivity()).setCurrentFragment(this);
		}
	}

	private void removeAsCurrentFragment(){
		if (getActivity() instanceof NavigationActivity) {
			((NavigationActivity) getActivity()).removeCurrentFragment(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setAsCurrentFragment();
	}

	@Override
	public void onStop() {
		removeAsCurrentFragment();
		super.onStop();
	}

	/**
	 * Writes into the newest pending NavigationResult whose destination is this fragment, and that
	 * result is delivered when the requesting fragment becomes current again. Does nothing if this
	 * fragment was not opened for a result or the host is not a NavigationActivity.
	 */
	protected void setResult(int resultCode, Bundle data){
		if (getActivity() instanceof NavigationActivity) {
			NavigationResult navigationResult = ((NavigationActivity) getActivity()).getNavigator().getNavigationForResult(this);

			if (navigationResult == null){
				return;
			}

			navigationResult.setResultCode(resultCode);
			navigationResult.setData(data);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
