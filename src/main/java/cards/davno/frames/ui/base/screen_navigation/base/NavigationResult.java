/*
 * Pending result of a navigation for result. It pairs the requesting fragment with the destination
 * fragment and request code, and carries the result code and data that the destination sets before
 * the requester receives them.
 */
package cards.davno.frames.ui.base.screen_navigation.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NavigationResult{

	@Retention(RetentionPolicy.SOURCE)
	public @interface ResultStatus{
	}

	private final Fragment requestFragment;
	private final Fragment destinationFragment;
	private final int requestCode;
	/**
	 * Stays 0 if the destination never calls setResult, and 0 is then what the requester receives.
	 */
	private int resultCode = 0;
	/**
	 * Null unless set; a null bundle is delivered as an Intent without extras.
	 */
	private Bundle data;

	public NavigationResult(int requestCode, Fragment requestFragment, Fragment destinationFragment) {
		this.requestCode = requestCode;
		this.requestFragment = requestFragment;
		this.destinationFragment = destinationFragment;
	}

	public Fragment getRequestFragment() {
		return requestFragment;
	}

	public Fragment getDestinationFragment() {
		return destinationFragment;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public Bundle getData() {
		return data;
	}

	public void setData(Bundle data) {
		this.data = data;
	}
}
