/*
 * A pair of callbacks that mark the start and the end of a refresh.
 */
package app.players;

public interface Refreshable {
    void onRefreshStart();
    void onRefreshEnd();
}
