/*
 * Sets the vector icons of its layout's four floating action buttons whenever bindings run,
 * through the shared binding adapter.
 */
package cards.davno.frames.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import cards.davno.frames.R;
import cards.davno.frames.ui.base.binding.BindingAdapters;

public class FragmentSingleFrameBindingImpl extends FragmentSingleFrameBinding {

    public FragmentSingleFrameBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    /**
     * The layout binds each share button's app:fab_srcCompat to its icon.
     */
    @Override
    protected void executeBindings() {
        // No variables feed these icons, so every binding pass sets the same four icons again.
        BindingAdapters.setFABVectorIcon(fabShare, R.drawable.fab_share);
        BindingAdapters.setFABVectorIcon(fabDownload, R.drawable.fab_download);
        BindingAdapters.setFABVectorIcon(fabFacebookShare, R.drawable.fab_facebook);
        BindingAdapters.setFABVectorIcon(fabMessengerShare, R.drawable.fab_messenger);
    }
}
