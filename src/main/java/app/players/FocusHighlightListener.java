/*
 * Tints one suit option of the round dialog while it has focus and clears the tint when focus
 * leaves. index picks the entry in owner.suitViews.
 */
package app.players;

import android.view.View;

import androidx.core.content.ContextCompat;
import su.privovex.android.poker.R;

/**
 * Подсветка варианта количества при получении фокуса
 */
public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final RoundDialog owner;
    public final int index;

    public FocusHighlightListener(final RoundDialog owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        final RoundDialog owner = this.owner;
        // The masks keep the color's RGB. With focus the alpha is ANDed with 0x3f, so an opaque
        // color becomes a light tint; without focus the alpha is 0 and the background is fully
        // transparent.
        owner.suitViews[index].setBackgroundColor(
            ContextCompat.getColor(owner.getContext(),
                R.color.select_state_activated) & (hasFocus
                ? 0x3fff_ffff : 0x00ff_ffff));
    }
}
