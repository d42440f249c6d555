/*
 * Two table refresh hooks that ScoreTable implements: a full rebuild and a value update.
 */
package app.players;

public interface ScoreTableUpdater {
    void rebuildTable();
    void updateTable();
}
