package app.players;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Player.
 */
public class Player {
   /**
    * Player's results for every game stage.
    */
   public final Properties rounds = new Properties();
   /**
    * Player's name.
    */
   public String name;
   /**
    * Player id.
    */
   public long playerId;
   /**
    * Player's points.
    */
   public int points;
   /**
    * Player's bonus points.
    */
   public int bonusPoints;
   public int place;
   /**
    * Player place.
    */
   public int position;
   /**
    * Text buffer for toString.
    */
   public final StringBuilder text = new StringBuilder();
   /**
    * Player's store.
    */
   public final PokerStore store;

   /**
    * Initializes player.
    *
    * @param name player's name
    */
   public Player(final PokerStore store, final String name) {
      this.store = store;
      this.name = name;
   }

   /**
    * Stores player's results of the round.
    */
   public void setRound(int round, int order, int capillary,
                        boolean dark, int taken, boolean penalty) {
      // rounds is keyed by the boxed Integer round number. getRound uses the same boxing, so both
      // methods find the same entry.
      RoundEntry entry = (RoundEntry) rounds.get(round);
      if (entry == null) {
         entry = new RoundEntry();
         rounds.put(round, entry);
      }
      entry.order = order;
      entry.trump = capillary;
      // The capillary flag is set only when the trump code is exactly 1.
      entry.capillary = capillary == 1;
      // dark is forced to false unless order is positive.
      entry.dark = order > 0 ? dark : false;
      entry.taken = taken;
      entry.penalty = penalty;
   }

   /**
    * Counts games won by the player and collects games the player took part in.
    *
    * @param playedGames list to add the player's games to
    * @return the number of won games
    */
   public int countWins(ArrayList<GameSession> playedGames) {
      // Scans games from last to first and adds every game containing this player to playedGames.
      // A win counts only when the game isCompleteAtStart and this player has the highest
      // bonusPoints. Because the comparison is strict, a tie goes to the earlier player in the
      // list.
      int wins = 0;
      for (int gameIndex = store.getGameCount() - 1; gameIndex >= 0; gameIndex--) {
         final GameSession game = store.getGame(gameIndex);
         Player bestRatedPlayer = null;
         int bestRating = Integer.MIN_VALUE;
         for (final Player testPlayer : game.players) {
            if (playerId == testPlayer.playerId) {
               playedGames.add(game);
               // In a game that is not complete, the scan stops at this player, and no win can be
               // counted.
               if (!game.isCompleteAtStart()) {
                  break;
               }
            }
            if (testPlayer.bonusPoints > bestRating) {
               bestRating = testPlayer.bonusPoints;
               bestRatedPlayer = testPlayer;
            }
         }
         if (game.isCompleteAtStart() && (bestRatedPlayer != null) && (playerId == bestRatedPlayer.playerId)) {
            ++wins;
         }
      }
      return wins;
   }

   /**
    * Returns player's results in the specified stage of the game.
    *
    * @param gameRound the number of the game round
    * @return score
    */
   public RoundEntry getRound(final int gameRound) {
      // Returns null when no results were stored for that round.
      return (RoundEntry) rounds.get(gameRound);
   }

   @Override
   public String toString() {
      // The buffer is shared by all calls, so the lock stops concurrent calls from mixing their
      // text.
      synchronized (text) {
         text.setLength(0);
         text.append(name);
         text.append(".  ");
         text.append(ScoreTable.pointsLabel);
         text.append(": ");
         text.append(points);
         text.append(".  ");
         text.append(ScoreTable.gainLabel);
         text.append(": ");
         text.append(bonusPoints);
         text.append('.');
         return text.toString();
      }
   }
}
