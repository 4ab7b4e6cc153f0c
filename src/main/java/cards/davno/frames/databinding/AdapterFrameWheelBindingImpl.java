/*
 * Forwards the binding component and root view to its base binding and adds no logic of its own.
 */
package cards.davno.frames.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public class AdapterFrameWheelBindingImpl extends AdapterFrameWheelBinding {

    public AdapterFrameWheelBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
