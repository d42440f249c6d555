package app.players;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;

import util.Logger;
import su.privovex.android.poker.R;

/**
 * Poker games database.
 */
public final class PokerStore extends DatabaseHelper implements Runnable {
   /**
    * Labels of the numbers 0 to 14.
    */
   public final static int[]
      numberNames = {
         R.string.p0, R.string.p1, R.string.p2, R.string.p3, R.string.p4,
         R.string.p5, R.string.p6, R.string.p7, R.string.p8, R.string.p9,
         R.string.p10, R.string.p11, R.string.p12, R.string.p13, R.string.p14
      },
      variantNames = {R.string.capillary, R.string.dark, R.string.tower, R.string.gold},
      variantDescriptions = {R.string.capillary_name, R.string.dark_name, R.string.tower_name, R.string.gold_name},
      variantColors = {R.color.bonus, R.color.bonusDark, R.color.tower, R.color.gold};
   /**
    * Database table names.
    */
   public final static String[] tableNames = {"player", "game", "gamePlayer", "gameRound"};
   /**
    * Players.
    */
   public final ArrayList<Player> players = new ArrayList<>();
   /**
    * Games.
    */
   public final ArrayList<GameSession> games = new ArrayList<>();
   /**
    * Score table synchronization listener.
    */
   public final ArrayList<ScoreTableUpdater>
      listeners = new ArrayList<>();
   /**
    * Version.
    */
   public final int version = 1;
   /**
    * Main thread handler.
    */
   public final static Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Players sorting comparator.
    */
   public final Comparator<Player> scoreComparator = new PlayerComparator(this);
   /**
    * Current game score table.
    */
   public GameSession currentGame;

   /**
    * Recomputes each stored player's points and bonus points from every loaded game, then sorts
    * and numbers them. Totals are reset first because they are summed across games, so calling
    * this twice would otherwise double them.
    */
   public void updateTotals() {
      for (final Player player : players) {
         player.points = 0;
         player.bonusPoints = 0;
      }
      for (final GameSession game : games) {
         for (final Player gamePlayer : game.players) {
            final long id = gamePlayer.playerId;
            // Game players are separate Player objects that share only playerId with the stored
            // players. A game player with no matching stored player adds nothing.
            for (final Player player : players) {
               if (id == player.playerId) {
                  player.points += gamePlayer.points;
                  player.bonusPoints += gamePlayer.bonusPoints;
                  break;
               }
            }
         }
      }
      // List.sort needs API 24. On older devices the list keeps its loaded order, but positions
      // are still assigned below.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         players.sort(scoreComparator);
      }
      // Positions are 1-based. With three players they become 1, 2 and 3 in list order.
      for (int i = 1; i <= players.size(); i++) {
         players.get(i - 1).position = i;
      }
   }

   /**
    * Builds fresh Player copies for the game whose id is gameId, each with its rounds read from
    * gameRound. Rows for players missing from players are dropped. Returns an empty list if the
    * query yields no cursor.
    */
   public final ArrayList<Player> loadGamePlayers(long gameId) {
      final ArrayList<Player> playersInGame = new ArrayList<>();
      Cursor cursor = queryBy("gamePlayer", "game", gameId, null);
      if (cursor != null) {
         final int playerIndex = cursor.getColumnIndex("player");
         Player gamePlayer, storedPlayer;
         // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
            storedPlayer = null;
            final long key = cursor.getLong(playerIndex);
            for (final Player testPlayer : players) {
               if (testPlayer.playerId == key) {
                  storedPlayer = testPlayer;
                  break;
               }
            }
            if (storedPlayer != null) {
               gamePlayer = new Player(this, storedPlayer.name);
               gamePlayer.playerId = storedPlayer.playerId;
               Cursor gameRounds = query("gameRound", "game=" + gameId + " AND player=" + gamePlayer.playerId, null, null);
               if (gameRounds != null) {
                  final int round = gameRounds.getColumnIndex("round");
                  final int order = gameRounds.getColumnIndex("order0");
                  final int taken = gameRounds.getColumnIndex("taken");
                  final int capillary = gameRounds.getColumnIndex("capillary");
                  final int dark = gameRounds.getColumnIndex("dark");
                  final int penalty = gameRounds.getColumnIndex("penalty");
                  gameRounds.moveToFirst();
                  while (!gameRounds.isAfterLast()) {
                     // dark and penalty are stored as integers, and only the value 1 reads as
                     // true.
                     gamePlayer.setRound(gameRounds.getInt(round), gameRounds.getInt(order), gameRounds.getInt(capillary),
                        gameRounds.getInt(dark) == 1, gameRounds.getInt(taken), gameRounds.getInt(penalty) == 1);
                     gameRounds.moveToNext();
                  }
                  gameRounds.close();
               }
               playersInGame.add(gamePlayer);
            }
            cursor.moveToNext();
         }
         cursor.close();
      }
      return playersInGame;
   }

   /**
    * Marks game, its players and rounds as removed.
    *
    * @param id game identifier
    */
   public final synchronized void deleteGame(long id) {
      // Rows stay in their tables with __REMOVED__=1, and queryRaw hides them from every later
      // query.
      markRemovedBy("game", "id", id);
      markRemovedBy("gamePlayer", "game", id);
      markRemovedBy("gameRound", "game", id);
   }

   /**
    * Sets current game score table.
    *
    * @param gameTable game score table
    */
   public void setCurrentGame(GameSession gameTable) {
      currentGame = gameTable;
      // The game's id is remembered as "lastGame" in the "BASE" preferences, and no game as -1.
      context.getSharedPreferences("BASE", Context.MODE_PRIVATE).edit().putLong("lastGame", currentGame != null ? currentGame.id : -1).apply();
      // Restore current game duration
      if (currentGame != null) {
         final long id = currentGame.id;
         final Cursor cursor = queryBy("game", "id", id, new String[]{"duration"});
         if (cursor != null) {
            final int position = cursor.getColumnIndex("duration");
            cursor.moveToFirst();
            // When no visible game row exists, isFirst is false and the start time is left
            // unchanged.
            if (cursor.isFirst()) {
               currentGame.setStartTime(cursor.getLong(position));
            }
            cursor.close();
         }
      }
      notifyListeners();
   }

   /**
    * Saves current game duration and repeats itself every minute.
    */
   @Override
   public void run() {
      // The task reposts itself every 60000 ms whether or not a game is current. The constructor's
      // post starts the first run.
      if (currentGame != null) {
         updateDuration(currentGame);
         notifyListeners();
      }
      mainHandler.postDelayed(this, 1000 * 60);
   }

   /**
    * Saves player game round.
    *
    * @param game      game
    * @param lastRound round number, the round is stored only if greater than 0
    */
   public void saveRound(GameSession game, int lastRound) {
      // Links every player to the game in gamePlayer if not yet linked. When lastRound > 0 it also
      // writes that round's row, keyed by game, player and round.
      final long id = game.id;
      final ArrayList<Player> storedPlayers = game.players;
      ArrayList<Player> playersInGame = loadGamePlayers(id);
      RoundEntry round;
      ContentValues hand = new ContentValues();

      for (Player player : storedPlayers) {
         final long playerId = player.playerId;
         // game and player are put again on each pass because insertRow clears the values it is
         // given.
         hand.put("game", id);
         hand.put("player", playerId);
         // key stays true only when the player has no gamePlayer row for this game yet.
         boolean key = true;
         for (final Player testPlayer : playersInGame) {
            if (testPlayer.playerId == playerId) {
               key = false;
               break;
            }
         }
         if (key) {
            final long rowId = insertRow("gamePlayer", hand);
            if (rowId == -1) {
               Logger.error(context.getString(R.string.error_store_db));
            }
         }
         final long game_id = game.id;
         if (lastRound > 0) {
            final ContentValues request = new ContentValues();
            round = player.getRound(lastRound);
            // This column mapping must mirror Player.setRound: order0 to order, capillary to
            // trump, dark to dark, taken to taken.
            request.put("order0", round.order);
            request.put("capillary", round.trump);
            request.put("dark", round.dark);
            request.put("taken", round.taken);
            request.put("penalty", round.penalty);
            final String condition = "game=" + game_id + " AND player=" + player.playerId + " AND round=" + lastRound;
            final Cursor gameRounds = query("gameRound", condition, null, null);
            // If the row exists it is updated in place. Otherwise the key columns are added and a
            // row is inserted. updateRows clears request, so the key columns are needed only on
            // the insert branch.
            if ((gameRounds != null) && (gameRounds.moveToFirst())) {
               updateRows("gameRound", condition, request);
            } else {
               request.put("game", game_id);
               request.put("player", player.playerId);
               request.put("round", lastRound);
               insertRow("gameRound", request);
            }
            if (gameRounds != null) {
               gameRounds.close();
            }
         }
      }
      updateDuration(game);
   }

   /**
    * Skipped for games where isCompleteAtStart is true. Exactly one game row must match; 0 rows,
    * such as for a removed game, logs an error.
    */
   public final void updateDuration(GameSession game) {
      if (!game.isCompleteAtStart()) {
         ContentValues hand = new ContentValues();
         hand.put("duration", game.getElapsed());
         if (updateRows("game", "id=" + game.id, hand) != 1) {
            Logger.error(context.getString(R.string.error_update_db));
         }
      }
   }

   /**
    * Returns a game with specified number.
    *
    * @param index game index, from 0 to getGameCount - 1.
    * @return game
    */
   public GameSession getGame(int index) {
      return games.get(index);
   }

   /**
    * Returns the number of games.
    *
    * @return the number, greater or equal 0
    */
   public int getGameCount() {
      return games.size();
   }

   /**
    * Returns player.
    *
    * @param index player index
    * @return player
    */
   public Player getPlayer(int index) {
      return players.get(index);
   }

   /**
    * Returns the number of players.
    *
    * @return the number, greater or equal 0
    */
   public int getPlayerCount() {
      return players.size();
   }

   /**
    * Returns player specified by identifier.
    *
    * @return Player or null if player not found
    */
   public Player findPlayer(final long playerId) {
      final int count = getPlayerCount();
      for (int i = 0; i < count; i++) {
         final Player player = getPlayer(i);
         if (player.playerId == playerId) {
            return player;
         }
      }
      return null;
   }

   /**
    * Notifies score table change listeners.
    */
   public final void notifyListeners() {
      // Iteration holds the list's lock, so code that locks the same list cannot change it during
      // the loop.
      synchronized (listeners) {
         for (ScoreTableUpdater updater : listeners) {
            updater.updateTable();
         }
      }
   }

   /**
    * Creates new store.
    *
    * @param context context
    */
   public PokerStore(Context context) {
      super(context, "poker");
      // Each table also gets an id primary key and a __REMOVED__ flag from createTable. Existing
      // tables are left as they are.
      createTable(tableNames[0], "name CHAR");
      createTable(tableNames[1], "cards INTEGER,date INTEGER,duration INTEGER");
      createTable(tableNames[2], "game INTEGER,player INTEGER");
      createTable(tableNames[3], "game INTEGER,player INTEGER,round INTEGER,order0 INTEGER," + "capillary INTEGER,dark BOOLEAN,penalty BOOLEAN,taken INTEGER");
      // Posting to the main looper starts the once-a-minute duration save in run.
      mainHandler.post(this);
   }

   @Override
   public void finalize() throws Throwable {
      players.clear();
      games.clear();
      super.finalize();
   }
}
