/*
 * Defines an empty type that holds no state and no behaviour.
 */
package cards.davno.frames.ui.base.screen_navigation.base;

public class NavigationTransition {
}
