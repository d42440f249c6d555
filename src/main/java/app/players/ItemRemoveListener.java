package app.players;

/**
 * Callbacks for removing the item at a position and for a gain at a position.
 */
public interface ItemRemoveListener {
    void onRemoveItem(final int position);
    void onGainChanged(final int gain, final int position);
}
