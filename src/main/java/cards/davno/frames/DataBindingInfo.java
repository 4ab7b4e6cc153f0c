/*
 * Declares an empty public class that holds no fields or methods.
 */
package cards.davno.frames;

public class DataBindingInfo {
}
