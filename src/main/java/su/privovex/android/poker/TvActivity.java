/*
 * TV entry activity that reuses MainActivity unchanged, adding no members.
 */
package su.privovex.android.poker;

public class TvActivity extends MainActivity {
}
