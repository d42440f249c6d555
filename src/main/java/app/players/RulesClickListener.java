/*
 * Opens support through Application.openSupport on any click. The listener holds no state, so one
 * shared INSTANCE serves every use.
 */
package app.players;

import android.view.View;

import su.privovex.android.poker.Application;

/**
 * Обработчик нажатия кнопки в окне правил игры
 */
public final class RulesClickListener implements View.OnClickListener {

    public static final RulesClickListener INSTANCE = new RulesClickListener();

    @Override
    public void onClick(final View v) {
        Application.openSupport();
    }
}
