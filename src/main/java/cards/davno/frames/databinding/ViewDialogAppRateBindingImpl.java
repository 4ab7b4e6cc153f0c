/*
 * Passes the binding component and root view to its base binding and adds no binding logic of its
 * own.
 */
package cards.davno.frames.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public class ViewDialogAppRateBindingImpl extends ViewDialogAppRateBinding {

    public ViewDialogAppRateBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
