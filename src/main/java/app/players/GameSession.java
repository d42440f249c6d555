package app.players;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.PhaseIndex;

/**
 * Holds one game: players, move rotation and round indexes, and derives all scores from each
 * player's round slots. buffer and calendar are shared scratch state, used only while locked on
 * buffer.
 */
public class GameSession {
	
	public final StringBuilder buffer = new StringBuilder();
	
	public final PokerStore store;
	
	public final Calendar calendar = Calendar.getInstance();	// to calculate game date
	
	public String 
			date;		// game date text
	
	public long 
			timestamp,	// game date time stamp
			id,
			startTime;	// game start time stamp
	
	public final ArrayList<Player> players = new ArrayList<>();	// players list
	
	public int  
			maxCards,		// cards count per player
			orderCount,		// orders placed in the round
			takenCount,		// tricks taken entered for the round
			tricksLeft;		// cards not yet ordered, then tricks not yet entered
	
	public boolean 
			finished;		// game over flag
	
	public GameSession(long _id, PokerStore _store) {
		id = _id;
		store = _store;
		setDate(System.currentTimeMillis());
		setStartTime(0L);
	}
	
	public long getElapsed() {
		return System.currentTimeMillis() - startTime;
	}
	
	public String getElapsedText() {
		final long elapsed = getElapsed();
		// Hours are not wrapped, so 3,723,000 ms gives 62 minutes and shows as "1:02".
		final int
			min = (int) (elapsed / 60000L) % 60,
			hour = (int) (elapsed / 3600000L);
		return "" + hour + ':' + (min > 9 ? min : "0" + min);
	}
	
	public void placeOrder(int round, int trump, int order, boolean dark) {
		// The player is resolved before orderCount is incremented, because the rotation offset is
		// orderCount while the round is in progress.
		Player player = getRotatedPlayer(round);
		player.setRound(round, order, trump, dark, -1, false);
		orderCount++;
		tricksLeft -= order;
		if (orderCount == getPlayerCount())	// we are at last move
			tricksLeft = getCardCount(round);	// all tricks are still to take
	}

	public Player getPlayer(int index) {
		return players.get(index);
	}

	public Player getRotatedPlayer(int index) {
		// The offset is orderCount while ordering and takenCount after it. With no players the
		// modulo throws ArithmeticException.
		return getPlayer((index + (isInProgress() ? orderCount : takenCount)) % getPlayerCount());
	}

	public int getPlayerCount() {
		return players.size();
	}

	public int getCurrentRound() {
		// The round is the smallest number of filled slots over all players, plus one. A trailing
		// slot with taken -1 is not counted.
		int minRound = Integer.MAX_VALUE;	// minimum round index for all players
		if (!players.isEmpty()) {
			for (Player player: players) {
				int playerRound = player.rounds.size();
				if (playerRound > 0 && player.getRound(playerRound).taken == -1)
					playerRound--;	// current player round not filled yet
				minRound = Math.min(minRound, playerRound);	// minimum player round
			}
		} else
			minRound = 0;
		// This call also updates finished, which toString and isCompleteAtStart read without
		// recomputing. When finished, the returned round is getEndIndex() + 1.
		finished = (minRound == getEndIndex());	// game over
		return (minRound + 1);
	}

	public int getCardCount(int index) {
		// Indexes below maxCards pass through. Those in [maxCards + playerCount, boundary) are
		// mirrored to boundary - index, and all others become maxCards. With maxCards 6 and 4
		// players, boundary is 15, so 8 gives 6, 12 gives 3 and 20 gives 6.
		if (index >= maxCards) {
			final int playerCount = getPlayerCount();
			final int boundary = getBoundaryIndex();	// 2 * maxCards + playerCount - 1
			if (index >= maxCards + playerCount && index < boundary)
				index = boundary - index;
			else
				index = maxCards;
		}
		return index;
	}

	// 1 before the boundary index, then 2, 3, 4 for the next player-count cycles and 5 after them
	public int getRoundPhase(int index) {
		int phase;
		final int boundary = getBoundaryIndex();
		if (index < boundary)
			phase = 1;
		else {
			// This needs at least one player once index reaches the boundary. With maxCards 6
			// and 4 players, phase 2 is 15-18, phase 3 is 19-22, phase 4 is 23-26, and phase 5
			// runs from 27 to end index 30.
			final int cycle = (index - boundary) / getPlayerCount();
			if (cycle == 0)
				phase = 2;
			else if (cycle == 1)
				phase = 3;
			else if (cycle == 2)
				phase = 4;
			else
				phase = 5;
		}
		return phase;
	}

	public void computeScores() {
		int playerCount = getPlayerCount(),
			currentRound = getCurrentRound();
		for (int i = 0; i < playerCount; i++) {
			Player player = getPlayer(i);
			int
				score = 0,
				oldPhase = 1,
				bull = 0;
			for (int round = 1; round <= currentRound; round++) {
				RoundEntry slot = player.getRound(round);
				if (slot == null)
					continue;
				int phase = getRoundPhase(round);
				// bull counts exact-bid rounds within one phase. It is reset only when the phase
				// changes, not on a miss.
				if (oldPhase != phase) {
					oldPhase = phase;
					bull = 0;
				}
				slot.tens = 0;
				if (
					phase != 4 &&
					phase != 5 &&
					slot.order == slot.taken &&
					getCardCount(round) == maxCards
				) {
					// tens is set only on the round where the count reaches playerCount, and cleared
					// above, so an edited round no longer keeps a bonus it lost.
					if (++bull == playerCount)
						slot.tens = bull;
				}
				phase = getRoundPhase(round);
				int value = 0;
				switch (PhaseIndex.of(phase)) {

					case 0:
						if (!slot.dark && !slot.capillary) {
							// An exact order scores 10 per trick taken (5 for zero), taking more
							// scores the tricks taken, and each missing trick loses 10. With 3
							// taken, an order of 3 gives 30 and an order of 5 gives -20.
							value = slot.order == slot.taken ?
								slot.taken == 0 ? 5 : 10 * slot.taken :
								slot.order < slot.taken ?
									slot.taken :
									-10 * (slot.order - slot.taken);
							break;
						}
						// dark or capillary: scored as in cases 1 and 2

					case 1:
					case 2:
						// This uses the same rule at double rate: 3 taken with an order of 3
						// gives 60, and with an order of 5 gives -40.
						value = slot.order == slot.taken ?
							slot.taken == 0 ? 5 : 20 * slot.taken :
							slot.order < slot.taken ?
								slot.taken :
								-20 * (slot.order - slot.taken);
						break;

					case 3:
						value = slot.taken == 0 ? 50 : -10 * slot.taken;
						break;

					case 4:
						value = slot.taken == 0 ? -50 : 10 * slot.taken;
						break;

					default:
						value = -3330000;
						break;

				}
				slot.units = value;
				score += slot.score();
			}
			player.points = score;
		}
		for (int i1 = 0; i1 < playerCount; i1++) {
			Player player = getPlayer(i1);
			// points times count minus the sum of all points equals the sum of differences to
			// every other player, so bonusPoints always totals zero. Points of 100, 40 and -20
			// give 180, 0 and -180.
			int value = player.points * playerCount;
			for (int i2 = 0; i2 < playerCount; i2++)
				value -= getPlayer(i2).points;
			player.bonusPoints = value;
		}
		for (int i1 = 0; i1 < playerCount; i1++) {
			Player player = getPlayer(i1);
			// A player's place is 1 plus the number of players with strictly higher bonusPoints,
			// so tied players share the better place.
			int gain = player.bonusPoints,
				place = 1;
			for (int i2 = 0; i2 < playerCount; i2++) 
				if (getPlayer(i2).bonusPoints > gain)
					place++;
			player.place = place;
		}
	}

	public int getEndIndex() {
		return 2 * (maxCards - 1) + (getPlayerCount() * 5);
	}

	public int getBoundaryIndex() {
		return 2 * maxCards + (getPlayerCount() - 1);
	}

	public boolean isAtStart() {
		return orderCount == 0;
	}

	public boolean isInProgress() {
		return orderCount < getPlayerCount();
	}

	public boolean isCompleteAtStart() {
		return finished && orderCount == 0;
	}

	public void resetMoves(int index) {
		orderCount = 0;
		tricksLeft = getCardCount(index);
	}

	public void resetIndex(int index) {
		takenCount = 0;
		tricksLeft = getCardCount(index);
	}

	public void setDate(long ts) {
		timestamp = ts;
		// This is locked because toString reuses the same buffer. calendar is changed only inside
		// the lock.
		synchronized (buffer) {
			buffer.setLength(0);
			calendar.setTimeInMillis(ts);
			int
				day = calendar.get(Calendar.DAY_OF_MONTH),
				month = calendar.get(Calendar.MONTH) + 1;
			if (day < 10) buffer.append('0');
			buffer.append(day);
			buffer.append('.');
			if (month < 10) buffer.append('0');
			buffer.append(month);
			buffer.append('.');
			buffer.append(calendar.get(Calendar.YEAR));
			date = buffer.toString();
		}
	}

	public void setStartTime(long expired) {
		// expired is the milliseconds already played, so getElapsed resumes from it. The
		// constructor passes 0 to start the clock now.
		startTime = System.currentTimeMillis() - expired;
	}

	@Override
	public String toString() {
		synchronized (buffer) {
			buffer.setLength(0);
			buffer.append(date).append(" (").append(getElapsedText()).append("). ").
					append(ScoreTable.maxCardsLabel).append(": ").append(maxCards).append(". ");
			// finished comes from the last getCurrentRound call. The call below refreshes it only
			// for later reads.
			if (finished)
				buffer.append(ScoreTable.gameOverLabel);
			else
				buffer.append(ScoreTable.roundLabel).append(' ').append(getCurrentRound()).append(" / ").append(getEndIndex());
			buffer.append('.');
			for (Player player: players)
				buffer.append("\n").append(player);
			return buffer.toString();
		}
	}
}
