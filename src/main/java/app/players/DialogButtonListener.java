package app.players;

import android.view.View;

/**
 * Обработчик нажатия кнопок диалогового окна ввода имени игрока
 */
public final class DialogButtonListener implements View.OnClickListener {

    public final int type;
    public final PlayerNameDialog dialog;

    public DialogButtonListener(final PlayerNameDialog dialog, final int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // Cancel clears the field first; cancel also dismisses, so the dismiss listener then reads
        // an empty name and saves nothing.
        switch (type) {
            case 0: // Кнопка отмены диалогового окна
                dialog.setName(null);
                dialog.cancel();
                break;
            // Any type other than 0 confirms. The listener reads the typed name on dismiss.
            default: // Кнопка подтверждения имени игрока
                dialog.dismiss();
                break;
        }
    }
}
