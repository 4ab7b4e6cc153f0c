/*
 * Callback that receives the item a user tapped.
 */
package cards.davno.frames.ui.base.adapter;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
