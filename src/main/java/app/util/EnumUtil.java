package app.util;

/**
 * A store's sort version is an unboxed enum value, its ordinal plus one (0 would be null): this
 * gives the ordinal PlayerComparator switches on.
 */
public final class EnumUtil {
	public static int ordinal(int version) {
		return version - 1;
	}
}
