/*
 * Switches a display mode for one of three owners, chosen by the constructor. A RoundDialog is
 * told to speak. A PlayerListAdapter flips goldMode and rebinds all rows. A ScoreTable flips
 * showRawGains and rebuilds its table.
 */
package app.players;

import android.view.View;

// Переключение режима отображения таблицы
public final class ToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ToggleClickListener(final RoundDialog dialog) {
        this.kind = 0;
        this.target = dialog;
    }

    public ToggleClickListener(final PlayerListAdapter list) {
        this.kind = 1;
        this.target = list;
    }

    public ToggleClickListener(final ScoreTable viewer) {
        this.kind = 2;
        this.target = viewer;
    }

    @Override
    public void onClick(final View v) {
        switch (kind) {
            case 0: {
                final RoundDialog target = (RoundDialog)this.target;

                target.speak();
                break;
            }
            case 1: {
                final PlayerListAdapter target = (PlayerListAdapter)this.target;

                // Flipping the flag alone changes nothing on screen; the full rebind makes every
                // row reread it.
                target.goldMode = !target.goldMode;
                target.notifyDataSetChanged();
                break;
            }
            default: {
                final ScoreTable target = (ScoreTable)this.target;

                target.showRawGains = !target.showRawGains;
                target.updateTable();
                break;
            }
        }
    }
}
