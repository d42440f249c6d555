package app.util;

/**
 * Maps a store's sort version to its case in HandSortComparator.
 */
public final class EnumUtil {
	public static int ordinal(int version) {
		return version;
	}
}
