/*
 * Callback that receives the item a user long-pressed.
 */
package cards.davno.frames.ui.base.adapter;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(T item);
}
