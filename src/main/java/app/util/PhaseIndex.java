package app.util;

/**
 * Maps a round phase (1 to 5) to its case in GameSession.computeScores: phase 1 is case 0, and
 * each later phase the next case.
 */
public final class PhaseIndex {
	public static int of(int phase) {
		return phase - 1;
	}
}
