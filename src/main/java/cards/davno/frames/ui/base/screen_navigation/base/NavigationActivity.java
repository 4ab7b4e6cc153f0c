/*
 * Activity base that tracks which fragment is current and tells subscribers each time one is set.
 * Fragments report themselves on start and withdraw on stop. The Navigator created with the
 * activity subscribes itself, so it sees every change. Subclasses supply the fragment manager and
 * container view id that the Navigator uses.
 */
package cards.davno.frames.ui.base.screen_navigation.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class NavigationActivity extends AppCompatActivity {

	private List<OnCurrentFragmentChangeListener> currentFragmentSubscribers = new ArrayList<>();
	/**
	 * Must stay below currentFragmentSubscribers, because the Navigator constructor subscribes
	 * into that list, and the list would still be null if it were declared later.
	 */
	private Navigator navigator = new Navigator(this);
	@Nullable
	private Fragment currentFragment;

	protected abstract FragmentManager fragmentManager();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public interface OnCurrentFragmentChangeListener {
		void onCurrentFragmentChanged(Fragment currentFragment);
	}

	public void setCurrentFragment(Fragment currentFragment){
		this.currentFragment = currentFragment;

		for (OnCurrentFragmentChangeListener subscriber : currentFragmentSubscribers){
			subscriber.onCurrentFragmentChanged(currentFragment);
		}
	}

	/**
	 * Clears only if the given fragment is still current, so a late onStop from a replaced
	 * fragment does not wipe out its successor. Subscribers are not told of the removal.
	 */
	public void removeCurrentFragment(Fragment currentFragment){
		if (this.currentFragment == currentFragment) {
			this.currentFragment = null;
		}
	}

	@Nullable
	protected Fragment currentFragment(){
		return currentFragment;
	}

	public void subscribeCurrentFragment(OnCurrentFragmentChangeListener subscriber){
		currentFragmentSubscribers.add(subscriber);
	}

	public void unsubscribeCurrentFragment(OnCurrentFragmentChangeListener subscriber){
		currentFragmentSubscribers.remove(subscriber);
	}

	protected Navigator getNavigator(){
		return navigator;
	}

	protected Context context(){
		return this;
	}

	@IdRes
	protected abstract int fragmentContainer();
}
