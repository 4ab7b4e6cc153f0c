/*
 * Performs fragment navigation for a NavigationActivity by replacing the fragment in its
 * container, with or without a back stack entry and shared-element transitions. For navigation for
 * result, it stores a NavigationResult that pairs the current fragment with the new one. The
 * destination fills that entry through setResult. When the requester becomes current again, the
 * activity's change notification reaches onCurrentFragmentChanged, which removes the entry and
 * calls the requester's onActivityResult. The pending list is an in-memory field of this
 * Navigator.
 */
package cards.davno.frames.ui.base.screen_navigation.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cards.davno.frames.ui.base.screen_navigation.transition.ScreenTransition;
import cards.davno.frames.ui.base.screen_navigation.transition.SharedElement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Navigator implements NavigationActivity.OnCurrentFragmentChangeListener{

	private List<NavigationResult> resultList = new ArrayList<>();
	protected final NavigationActivity activity;

	// Subscribing here means every current-fragment change from the activity reaches
	// checkNavigationResult.
	public Navigator(NavigationActivity activity) {
		this.activity = activity;
		activity.subscribeCurrentFragment(this);
	}

	protected FragmentManager fragmentManager() {
		return activity.fragmentManager();
	}

	@IdRes
	protected int container() {
		return activity.fragmentContainer();
	}

	@Nullable
	protected Fragment currentFragment(){
		return activity.currentFragment();
	}

	// Searches newest first, so if one fragment instance is the destination of several entries,
	// the latest one wins; returns null if none match.
	@Nullable
	NavigationResult getNavigationForResult(Fragment destinationFragment){

		for (int i = resultList.size() - 1; i >= 0; i--){
			NavigationResult navigationResult = resultList.get(i);

			if (navigationResult.getDestinationFragment() == destinationFragment){
				return navigationResult;
			}
		}

		return null;
	}

	@Override
	public void onCurrentFragmentChanged(Fragment currentFragment) {
		checkNavigationResult(currentFragment);
	}

	// Finds the newest entry requested by the fragment that is now current, removes it and
	// delivers it, while entries for other fragments stay. Example: A opens B for result with code
	// 7, and B calls setResult(1, bundle); back then pops to A, A's onStart makes it current, and
	// A gets onActivityResult(7, 1, an intent carrying the bundle's extras).
	private void checkNavigationResult(Fragment destinationFragment){
		int index = -1;

		for (int i = resultList.size() - 1; i >= 0; i--){
			NavigationResult navigationResult = resultList.get(i);

			if (navigationResult.getRequestFragment() == destinationFragment){
				index = i;
				break;
			}
		}

		if (index == -1){
			return;
		}

		// Removed before delivery, so each entry is delivered at most once.
		NavigationResult navigationResult = resultList.remove(index);

		Intent intent = new Intent();
		Bundle data = navigationResult.getData();

		if (data != null){
			intent.putExtras(data);
		}

		navigationResult.getRequestFragment().onActivityResult(navigationResult.getRequestCode(), navigationResult.getResultCode(), intent);
	}

	public void navigateWithoutBackStack(Class<? extends Fragment> destFragment) {
		navigateWithoutBackStack(destFragment, null);
	}

	// Replaces the container's fragment without adding a back stack entry, so pressing back does
	// not return to the replaced fragment.
	public void navigateWithoutBackStack(Class<? extends Fragment> destFragment, Bundle args){
		Fragment fragment = Fragment.instantiate(activity, destFragment.getName());
		fragment.setArguments(args);

		fragmentManager().beginTransaction()
				.replace(container(), fragment)
				.commit();
	}

	public void navigate(Class<? extends Fragment> destFragment) {
		navigate(destFragment, null);
	}

	public void navigate(Class<? extends Fragment> destFragment, Bundle args){
		navigate(destFragment, args, null);
	}

	// The transition is given the current and the new fragment and applied before the transaction
	// is built, and its shared elements are added to the transaction. The back stack entry is
	// named after the destination class.
	public void navigate(Class<? extends Fragment> destFragment, Bundle args, ScreenTransition transition){
		Fragment fragment = Fragment.instantiate(activity, destFragment.getName());
		fragment.setArguments(args);

		FragmentTransaction transaction = fragmentManager().beginTransaction();

		if (transition != null){
			transition.setStartPoint(currentFragment());
			transition.setDestination(fragment);
			transition.apply();

			for (SharedElement element : transition.getSharedElements()) {
				transaction.addSharedElement(element.getSharedView(), element.getTransitionName());
			}
		}

		transaction
				.replace(container(), fragment)
				.addToBackStack(destFragment.getName())
				.commit();
	}

	public void navigateForResult(Class<? extends Fragment> destFragment, int requestCode){
		navigateForResult(destFragment, requestCode, null);
	}

	public void navigateForResult(Class<? extends Fragment> destFragment, int requestCode, Bundle args){
		navigateForResult(destFragment, requestCode, args, null);
	}

	public void navigateForResult(Class<? extends Fragment> destFragment, int requestCode, Bundle args, ScreenTransition transition){
		Fragment fragment = Fragment.instantiate(activity, destFragment.getName());
		fragment.setArguments(args);

		// The requester is whatever currentFragment() returns at call time, which is the fragment
		// shown before this transaction commits.
		NavigationResult navigationResult = new NavigationResult(requestCode, currentFragment(), fragment);
		resultList.add(navigationResult);

		FragmentTransaction transaction = fragmentManager().beginTransaction();
		if (transition != null){
			transition.setStartPoint(currentFragment());
			transition.setDestination(fragment);
			transition.apply();

			for (SharedElement element : transition.getSharedElements()) {
				transaction.addSharedElement(element.getSharedView(), element.getTransitionName());
			}
		}

		transaction
				.replace(container(), fragment)
				.addToBackStack(destFragment.getName())
				.commit();
	}
}
