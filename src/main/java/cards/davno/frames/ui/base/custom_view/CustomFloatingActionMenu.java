/*
 * Extends a floating action menu so that its main button changes icon and colour with its state: a
 * done icon on the closed colour when shut, and a close icon on the opened colour when open. Each
 * constructor runs init, which loads both icon and colour pairs, applies the closed look and
 * installs a scale animation for the icon toggle. The overridden open, close, show and hide
 * methods let the base class act first and then repaint the button.
 */
package cards.davno.frames.ui.base.custom_view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import cards.davno.frames.R;

import com.github.clans.fab.FloatingActionMenu;

public class CustomFloatingActionMenu extends FloatingActionMenu {

	private Drawable normalIcon, closeIcon;
	private int normalBg, openedBg;

	public CustomFloatingActionMenu(Context context) {
		super(context);
		init(context);
	}

	public CustomFloatingActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Loads both looks once per instance, starts the menu in the closed look and makes it close
	 * when the user touches outside it.
	 */
	private void init(final Context context){
		normalIcon = AppCompatResources.getDrawable(context, R.drawable.vic_done);
		closeIcon = AppCompatResources.getDrawable(context, R.drawable.vic_close);
		normalBg = getResources().getColor(R.color.closed_fab_btn_color);
		openedBg = getResources().getColor(R.color.opened_fab_btn_color);

		setButtonIcon(normalIcon);
		setButtonBg(normalBg);
		setIconToggleAnimatorSet(createIconToggleAnim());
		setClosedOnTouchOutside(true);
	}

	private void setButtonIcon(Drawable drawable){
		getMenuIconView().setImageDrawable(drawable);
	}

	/**
	 * The same colour is used for normal and pressed, so the button shows no separate pressed
	 * shade.
	 */
	private void setButtonBg(@ColorInt int color){
		setMenuButtonColorNormal(color);
		setMenuButtonColorPressed(color);
	}

	/**
	 * Shrinks the icon to 20% over 150 ms, then grows it back over another 150 ms, so one toggle
	 * takes about 300 ms. The overshoot interpolator with tension 2 applies to every step, so each
	 * step passes its end scale briefly before it settles.
	 */
	private AnimatorSet createIconToggleAnim() {
		AnimatorSet set = new AnimatorSet();

		ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(getMenuIconView(), "scaleX", 1.0f, 0.2f);
		ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(getMenuIconView(), "scaleY", 1.0f, 0.2f);
		ObjectAnimator scaleInX = ObjectAnimator.ofFloat(getMenuIconView(), "scaleX", 0.2f, 1.0f);
		ObjectAnimator scaleInY = ObjectAnimator.ofFloat(getMenuIconView(), "scaleY", 0.2f, 1.0f);

		scaleOutX.setDuration(150);
		scaleOutY.setDuration(150);

		scaleInX.setDuration(150);
		scaleInY.setDuration(150);

		set.play(scaleOutX).with(scaleOutY);
		// after(scaleOutX) holds the grow step until the shrink ends; scaleOutY runs alongside
		// scaleOutX with the same duration, so both axes finish together.
		set.play(scaleInX).with(scaleInY).after(scaleOutX);
		set.setInterpolator(new OvershootInterpolator(2));
		return set;
	}

	/**
	 * Icon and colour are set after super; showing keeps the look of the menu's state, and the open
	 * path and the hide/close paths each set their own look.
	 */
	@Override
	public void showMenu(boolean animate) {
		super.showMenu(animate);
		setButtonIcon(isOpened() ? closeIcon : normalIcon);
		setButtonBg(isOpened() ? openedBg : normalBg);
	}

	/**
	 * Resets the button to the closed look whatever state the menu was in before it was hidden.
	 */
	@Override
	public void hideMenu(boolean animate) {
		super.hideMenu(animate);
		setButtonIcon(normalIcon);
		setButtonBg(normalBg);
	}

	/**
	 * Runs after super.open, so the close icon and opened colour follow the base class's own
	 * opening.
	 */
	@Override
	public void open(boolean animate) {
		super.open(animate);
		setButtonIcon(closeIcon);
		setButtonBg(openedBg);
	}

	@Override
	public void close(boolean animate) {
		super.close(animate);
		setButtonIcon(normalIcon);
		setButtonBg(normalBg);
	}
}
