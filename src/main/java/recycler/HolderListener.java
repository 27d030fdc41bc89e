package recycler;

/**
 * Receives the clicks of a HeaderFooterAdapter's holders. Positions are adapter positions, header
 * rows included.
 */
public interface HolderListener {

    void onHeaderClick();

    void onItemClick(BaseViewHolder holder, int position);

    /** Returns true when the long click was consumed. */
    boolean onItemLongClick(BaseViewHolder holder, int position);
}
