/*
 * Adds a data binding attribute, app:fab_srcCompat, which loads a drawable resource through
 * AppCompatResources so vector icons can be set on a floating action button.
 */
package cards.davno.frames.ui.base.binding;

import android.databinding.BindingAdapter;
import android.support.annotation.DrawableRes;
import android.support.v7.content.res.AppCompatResources;

import com.github.clans.fab.FloatingActionButton;

public class BindingAdapters {

	@BindingAdapter("app:fab_srcCompat")
	public static void setFABVectorIcon(FloatingActionButton fab, @DrawableRes int drawable) {
		fab.setImageDrawable(AppCompatResources.getDrawable(fab.getContext(), drawable));
	}
}
