/*
 * Holds the two fragments of a screen change and the views they share; subclasses supply apply(),
 * which reads what setStartPoint, setDestination and addSharedElement stored, so those are called
 * before it.
 */
package cards.davno.frames.ui.base.screen_navigation.transition;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class ScreenTransition {

    protected Fragment startFragment;
    protected Fragment destinationFragment;
    private List<SharedElement> sharedElements = new ArrayList<>();

    public void setStartPoint(Fragment startFragment) {
        this.startFragment = startFragment;
    }

    public void setDestination(Fragment destinationFragment) {
        this.destinationFragment = destinationFragment;
    }

    public void addSharedElement(SharedElement sharedElement) {
        sharedElements.add(sharedElement);
    }

    /**
     * Returns the live list, so changes made by a caller show up in this transition.
     */
    public List<SharedElement> getSharedElements() {
        return sharedElements;
    }

    public abstract void apply();
}
