package app.players;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import su.privovex.android.poker.R;

/**
 * Диалоговое окно ввода имени игрока
 */
public class PlayerNameDialog
    extends Dialog {

    /**
     * Конструктор
     *
     * @param context Контекст активного окна приложения
     */
    public PlayerNameDialog(@NonNull final Context context) {
        super(context);
        // The built-in title bar is turned off. setTitle writes into the layout's own title view
        // instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_player_name);
        findViewById(R.id.button_cancel)
            .setOnClickListener(new DialogButtonListener(this, 0));
        findViewById(R.id.button_ok)
            .setOnClickListener(new DialogButtonListener(this, 1));
    }

    /**
     * Получение имени игрока
     *
     * @return Имя игрока
     */
    public String getName() {
        // Trimmed, so a name of only spaces comes back empty and both dismiss listeners ignore it.
        return ((EditText)findViewById(R.id.name)).getText().toString().trim();
    }

    /**
     * Задание имени игрока для изменения
     *
     * @param name Имя игрока
     */
    public void setName(final String name) {
        ((EditText)findViewById(R.id.name)).setText(name);
    }

    /**
     * Задание заголовка диалогового окна
     *
     * @param resId Ссылка на ресурс с меткой заголовка окна
     */
    @Override
    public void setTitle(@StringRes final int resId) {
        // The super call is kept so the window title still matches the visible one.
        super.setTitle(resId);
        ((TextView)findViewById(R.id.title)).setText(resId);
    }
}
