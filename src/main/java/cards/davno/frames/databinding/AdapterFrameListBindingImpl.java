/*
 * Passes the binding component and root view to its base binding and adds no binding logic of its
 * own.
 */
package cards.davno.frames.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public class AdapterFrameListBindingImpl extends AdapterFrameListBinding {

    public AdapterFrameListBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
