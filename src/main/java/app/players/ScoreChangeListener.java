package app.players;

/**
 * Callbacks for a changed round and for a gain at a position.
 */
public interface ScoreChangeListener {
    void onRoundChanged(final int round);
    void onGainChanged(final int gain, final int position);
}
