/*
 * Declares one binding id, _all, equal to 0.
 */
package cards.davno.frames;

public class BR {
  public static final int _all = 0;
}
