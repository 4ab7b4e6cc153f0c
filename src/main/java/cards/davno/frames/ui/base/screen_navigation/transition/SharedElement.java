/*
 * Pairs a view with the transition name it is matched under between two screens; both values are
 * set at construction and only read afterwards.
 */
package cards.davno.frames.ui.base.screen_navigation.transition;

import android.view.View;

public class SharedElement {

    private View sharedView;
    private String transitionName;

    public SharedElement(View sharedView, String transitionName) {
        this.sharedView = sharedView;
        this.transitionName = transitionName;
    }

    public View getSharedView() {
        return sharedView;
    }

    public String getTransitionName() {
        return transitionName;
    }

}
