/*
 * Passes the binding component and root view to its base binding and adds nothing more.
 */
package cards.davno.frames.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public class AppBarBindingImpl extends AppBarBinding {

    public AppBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
