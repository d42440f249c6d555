/*
 * Hides the suits panel while the switch is checked and shows it again when it is unchecked.
 */
package app.players;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Управление видимостью панели мастей
 */
public final class VisibilityToggleListener
    implements CompoundButton.OnCheckedChangeListener {

    public final RoundDialog owner;

    public VisibilityToggleListener(final RoundDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(
        final CompoundButton layer,
        final boolean checked
    ) {
        final RoundDialog owner = this.owner;

        // A panel that is GONE stays GONE. INVISIBLE keeps the panel's space in the layout, so the
        // dialog does not shift.
        if (owner.suitsLayout.getVisibility() != View.GONE) {
            owner.suitsLayout.setVisibility(checked
                ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
