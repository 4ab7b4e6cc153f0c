/*
 * Lets subclass fragments get their host activity typed as T, through an unchecked cast of
 * requireActivity.
 */
package cards.davno.frames.ui.base.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragment<T extends FragmentActivity> extends Fragment {
	protected T activity(){
		return (T) requireActivity();
	}
}
