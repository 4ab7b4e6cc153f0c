/*
 * Hands the binding component and root view to its base binding, with no extra binding logic.
 */
package cards.davno.frames.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public class AdapterFrameSwipeBindingImpl extends AdapterFrameSwipeBinding {

    public AdapterFrameSwipeBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
