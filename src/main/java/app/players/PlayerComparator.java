package app.players;

import java.util.Comparator;

import app.util.EnumUtil;

/**
 * Ordering depends on the ordinal of store.version, and unknown ordinals treat all players
 * as equal.
 */
public final class PlayerComparator implements Comparator {
	public final PokerStore store;
	
	public PlayerComparator(PokerStore store) {
		this.store = store;
	}
	
	@Override
	public final int compare(Object o, Object o2) {
		PokerStore store = this.store;
		Player a = (Player)o;
		Player b = (Player)o2;
		// Ordinals 1 and 4 sort by points descending and ascending, 2 and 5 by name ascending and
		// descending, and 3 by bonusPoints ascending.
		switch (EnumUtil.ordinal(store.version)) {
			case 1: {
				return b.points - a.points;
			}
			case 2: {
				return a.name.compareTo(b.name);
			}
			case 3: {
				return a.bonusPoints - b.bonusPoints;
			}
			case 4: {
				return a.points - b.points;
			}
			case 5: {
				return b.name.compareTo(a.name);
			}
			case 0: {
				// players with any score come before players without one
				int aPoints = a.points;
				int aBonus = a.bonusPoints;
				int bPoints = b.points;
				int bBonus = b.bonusPoints;
				// A score counts as present when points or bonusPoints is nonzero. When both
				// players have one, bonusPoints decides, descending.
				int aTotal = aPoints | aBonus;
				int bTotal = bPoints | bBonus;
				if (aTotal == 0 || bTotal == 0) {
					if (aTotal != 0) {
						return -1;
					}
					return bTotal == 0 ? 0 : 1;
				}
				return bBonus - aBonus;
			}
			default: {
			}
		}
		return 0;
	}
}
