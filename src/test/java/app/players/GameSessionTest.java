/*
 * Robolectric tests that build sessions in memory with null stores and check the round layout,
 * scoring in each phase, gains and places, and the score comparator's order. Each scoring test
 * sets rounds through Player.setRound, calls computeScores and reads back units, score, points,
 * bonusPoints and place.
 */
package app.players;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import su.privovex.android.poker.Application;

/** GameSession's rules: rounds and phases, scores, bull bonus, gains and places; the players' order. */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {
    /**
     * A session with no store, players named P0, P1 and so on, and maxCards fixing the round
     * layout.
     */
    private static GameSession game(int cards, int players) {
        GameSession game = new GameSession(1, null);
        game.maxCards = cards;
        for (int i = 0; i < players; i++) game.players.add(new Player(null, "P" + i));
        return game;
    }

    @Test
    public void phaseBoundariesAndCardsPerRound() {
        GameSession game = game(6, 4);
        // With 6 cards and 4 players, phase 1 is rounds 1 to 14: 1 to 5 cards, four rounds of 6
        // (one per player), then 5 down to 1. Phases 2 to 5 take four rounds of 6 cards each, so
        // phase 2 starts at 15 and the game ends at round 30.
        assertEquals(15, game.getBoundaryIndex());
        assertEquals(30, game.getEndIndex());
        int[] rounds = {1, 5, 6, 9, 10, 14, 15, 18, 19, 22, 23, 26, 27, 30};
        int[] phases = {1, 1, 1, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        int[] cards = {1, 5, 6, 6, 5, 1, 6, 6, 6, 6, 6, 6, 6, 6};
        for (int i = 0; i < rounds.length; i++) {
            assertEquals("phase of " + rounds[i], phases[i], game.getRoundPhase(rounds[i]));
            assertEquals("cards in " + rounds[i], cards[i], game.getCardCount(rounds[i]));
        }
    }

    @Test
    public void scoresFollowEachPhase() {
        // 3 cards, 2 players: rounds 1-6 of 1, 2, 3, 3, 2, 1 cards, then two rounds of each special phase.
        GameSession game = game(3, 2);
        Player p = game.getPlayer(0), q = game.getPlayer(1);
        // Both players start every round at zero, so the later calls change single rounds of p
        // while q passes throughout.
        for (int round = 1; round <= 14; round++) {
            p.setRound(round, 0, 0, false, 0, false);
            q.setRound(round, 0, 0, false, 0, false);      // always takes its pass
        }
        p.setRound(1, 1, 0, false, 1, false);              // exact: 10 a trick
        p.setRound(2, 2, 0, false, 0, false);              // under: -10 a missing trick
        p.setRound(3, 1, 0, false, 3, false);              // over: 1 a trick taken
        p.setRound(4, 2, 3, false, 2, false);              // a trump suit scores as usual
        p.setRound(5, 2, 1, false, 2, false);              // no trump doubles
        p.setRound(6, 1, 0, true, 0, false);               // blind doubles
        p.setRound(7, 3, 1, false, 3, false);              // no-trump phase
        p.setRound(9, 2, 0, true, 1, false);               // blind phase
        p.setRound(11, 0, 0, false, 2, false);             // tower: -10 a trick
        p.setRound(13, 0, 0, false, 3, true);              // gold: 10 a trick; penalty -50
        game.computeScores();
        // Rounds p leaves at zero (8 and 10) score the pass 5 like q's; with no tricks a tower
        // round gives 50 and a gold round -50.
        int[] units = {10, -20, 3, 20, 40, -20, 60, 5, -20, 5, -20, 50, 30, -50};
        for (int round = 1; round <= 14; round++)
            assertEquals("round " + round, units[round - 1], p.getRound(round).units);
        // Round 13: units 30 (3 tricks at 10) minus the 50 penalty gives -20.
        assertEquals(-20, p.getRound(13).score());
        assertEquals(5 + 20, q.getRound(4).score());       // exact in every full-hand round of a phase
        assertEquals(25, q.getRound(8).score());
        assertEquals(25, q.getRound(10).score());
        assertEquals(50, q.getRound(12).score());          // none in tower and gold
        assertEquals(-50, q.getRound(14).score());
        // Ten rounds of phases 1 to 3 at 5 each, a 20 bonus for each of those phases (seen in the
        // tens of rounds 4, 8 and 10), 50 for each tower round and -50 for each gold round.
        assertEquals(10 * 5 + 3 * 20 + 2 * 50 - 2 * 50, q.points);
    }

    @Test
    public void gainsAndPlaces() {
        GameSession game = game(1, 3);
        game.getPlayer(0).setRound(1, 1, 0, false, 1, false);   // 10
        game.getPlayer(1).setRound(1, 0, 0, false, 0, false);   // 5
        game.getPlayer(2).setRound(1, 0, 0, false, 0, false);   // 5
        game.computeScores();
        // Each expected gain equals the player's sum of score differences against the others: 10 =
        // (10 - 5) + (10 - 5), -5 = (5 - 10) + (5 - 5); the tied scores share place 2.
        int[] gains = {10, -5, -5}, places = {1, 2, 2};
        for (int i = 0; i < 3; i++) {
            assertEquals(gains[i], game.getPlayer(i).bonusPoints);
            assertEquals(places[i], game.getPlayer(i).place);
        }
    }

    @Test
    public void playersSortByGainWithUnscoredLast() {
        // even has 0 points but a nonzero gain, so it still counts as scored; only none, with both
        // zero, goes last.
        Player none = player("none", 0, 0), lost = player("lost", 10, -30), won = player("won", -5, 40),
                even = player("even", 0, -10);
        ArrayList<Player> players = new ArrayList<>(Arrays.asList(none, lost, won, even));
        players.sort(Application.store.scoreComparator);
        // The three scored players are ordered by gain descending, 40, -10, -30, whatever their
        // points.
        assertEquals(Arrays.asList(won, even, lost, none), players);
    }

    /**
     * Sets the totals directly, with no rounds and no computeScores.
     */
    private static Player player(String name, int points, int gain) {
        Player player = new Player(null, name);
        player.points = points;
        player.bonusPoints = gain;
        return player;
    }
}
