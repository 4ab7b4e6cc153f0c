/*
 * Stand-in for the data binding runtime's ViewDataBinding: the base of the generated bindings,
 * holding the layout's root view.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View mRoot;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Sets the layout's bound values on its views.
     */
    public void executePendingBindings() {
        executeBindings();
    }

    protected void executeBindings() {
    }
}
