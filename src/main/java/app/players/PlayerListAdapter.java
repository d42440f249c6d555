/*
 * Binds the players list to RecyclerView rows, each showing a player's name, a place label, total
 * points, bonus gain or loss and a wins-of-games summary. A shared goldMode flag decides whether
 * the statistics block, the parties button and the gold background appear, and whether zero-score
 * players can be removed. Tapping the place label outside TV mode flips that flag. Rows are added
 * and removed one at a time through addPlayer and removePlayer, which keep the players list and
 * the change notifications in step.
 */
package app.players;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import su.privovex.android.poker.R;

/**
 * Список игроков в главном окне
 */
public class PlayerListAdapter
    extends RecyclerView.Adapter {

    public final Locale locale;
    public final LayoutInflater inflater;
    /**
     * Roman digit tables indexed 0 to 9 for each decimal place. onBindViewHolder joins one entry
     * from each table to build the place label.
     */
    public final String[] romanUnits;
    public final String[] romanTens;
    public final String[] romanHundreds;
    public final String[] romanThousands;
    /**
     * Backing list the rows are bound from. Entries may be null, and onBindViewHolder tolerates
     * them.
     */
    public final ArrayList<Player> players;
    /**
     * True when the device runs in television UI mode. In that mode the place label gets no toggle
     * listener.
     */
    public final boolean tvMode;
    /**
     * Not final because ToggleClickListener flips it and then rebinds every row, so each bind
     * rereads it.
     */
    public boolean goldMode;

    /**
     * Обработчик нажатия на строку списка
     */
    public final View.OnClickListener onRowClickListener;

    /**
     * Обработчик нажатия на блок статистики игрока
     */
    public final View.OnClickListener onPartiesClickListener;

    /**
     * Обработчик нажатия на кнопку удаления игрока
     */
    public final View.OnClickListener onRemoveClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull final ViewGroup parent,
        final int type
    ) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new PlayerViewHolder(inflater.inflate(
            R.layout.player_info, parent, false));
    }

    @Override
    public void onBindViewHolder(
        @NonNull final RecyclerView.ViewHolder holder,
        final int position
    ) {
        // Every holder comes from onCreateViewHolder, so this cast always holds.
        final PlayerViewHolder viewHolder = (PlayerViewHolder)holder;

        // Данные игрока для отображения
        final Player player = players.get(position);

        // A null entry skips all data binding. Only the mode styling below is applied, so the row
        // keeps any text a recycled holder already had.
        if (player != null) {
            // The Player tag lets click handlers such as PlayersClickListener find the player
            // behind a tapped row, name or parties button.
            viewHolder.itemView.setTag(player);
            viewHolder.nameButton.setTag(player);
            viewHolder.partiesButton.setTag(player);
            viewHolder.nameButton.setText(player.name);
            // Below 10000 the place is written in Roman digits, one table entry per decimal place.
            // Example: 1994 takes thousands[1] M, hundreds[9] CM, tens[9] XC and units[4] IV,
            // giving MCMXCIV.
            if (player.position < 10000) {
                viewHolder.placeView.setText(String.format(locale, "%s%s%s%s",
                    romanThousands[player.position / 1000 % 10],
                    romanHundreds[player.position / 100 % 10],
                    romanTens[player.position / 10 % 10],
                    romanUnits[player.position % 10]));
            } else {
                // From 10000 up the tables have no matching place, so the number is shown in
                // decimal.
                viewHolder.placeView.setText(String.format(locale, "%d", player.position));
            }

            if (!tvMode) {
                // A new toggle listener is attached on each bind. On a TV device the label is left
                // without a toggle.
                viewHolder.placeView.setOnClickListener(new ToggleClickListener(this));
            }

            viewHolder.totalView.setText(String.format(locale, "%d", player.points));
            viewHolder.totalView.setTextColor(viewHolder.totalView.getResources()
                .getColor(player.points >= 0 ? R.color.total_plus : R.color.total_minus));

            final int bonusPoints = player.bonusPoints;
            // The sign of bonusPoints picks both the color and the gain or lose label, and the
            // number itself is shown without a sign. Example: -15 shows the lose label and 15.
            final int color = viewHolder.gainView.getResources()
                .getColor(bonusPoints >= 0
                    ? R.color.gain_plus : R.color.gain_minus);
            viewHolder.gainLabelView.setText(bonusPoints >= 0
                ? R.string.gain : R.string.lose);
            viewHolder.gainLabelView.setTextColor(color);
            viewHolder.gainView.setText(String.format(locale, "%d", Math.abs(bonusPoints)));
            viewHolder.gainView.setTextColor(color);

            // Игрока можно удалить из списка,
            // если у него нулевые результаты
            if (goldMode && bonusPoints == 0 && player.points == 0) {
                // The tag is the adapter position at bind time. The remove handler reads it back
                // as an Integer.
                viewHolder.removeButton.setVisibility(View.VISIBLE);
                viewHolder.removeButton.setFocusable(true);
                viewHolder.removeButton.setTag(position);
                viewHolder.removeButton.setOnClickListener(onRemoveClickListener);
            } else {
                // In every other case the button is hidden and unfocusable, so focus navigation
                // skips it.
                viewHolder.removeButton.setVisibility(View.GONE);
                viewHolder.removeButton.setFocusable(false);
            }

            // countWins fills games with the player's games and returns how many were won. The
            // label shows the wins out of games.size().
            final ArrayList<GameSession> games = new ArrayList<>();
            final int countWin = player.countWins(games);
            viewHolder.partiesButton.setText(
                viewHolder.partiesButton.getContext().getString(R.string.parties_win,
                    countWin, games.size()));
        }

        // Gold mode swaps both the row background and the name background to the gold color.
        final int nameBgColor = goldMode ? R.color.colorGold : R.color.colorPrimary;

        viewHolder.itemView.setOnClickListener(onRowClickListener);
        viewHolder.itemView.setBackgroundResource(nameBgColor);

        viewHolder.nameButton.setOnClickListener(onRowClickListener);
        // The parties button is focusable only in gold mode, so in the other mode right focus goes
        // straight to fab.
        viewHolder.nameButton.setNextFocusRightId(goldMode
            ? R.id.parties : R.id.fab);

        viewHolder.partiesButton.setFocusable(goldMode);
        if (goldMode) {
            viewHolder.partiesButton.setOnClickListener(onPartiesClickListener);
        }

        // The statistics block is shown only in gold mode.
        viewHolder.infoLayout.setVisibility(goldMode
            ? View.VISIBLE : View.GONE);
        viewHolder.nameLayout.setBackgroundResource(nameBgColor);
    }

    /**
     * Возвращает количество игроков
     * @return Количество игроков
     */
    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Добавляет игрока в список
     * @param player Игрок
     */
    public void addPlayer(final Player player) {
        players.add(player);
        // size minus 1 is the slot just appended. Example: a list of 2 becomes 3, and row 2 is
        // announced as inserted.
        notifyItemRangeInserted(players.size() - 1, 1);
    }

    /**
     * Удаляет игрока из списка
     * @param position Номер удаляемого элемента списка
     * @return Игрок
     */
    public Player removePlayer(final int position) {
        // ArrayList.remove shifts the later players down, and the notification lets RecyclerView
        // move their rows to match. An index out of range throws.
        final Player player = players.remove(position);
        notifyItemRangeRemoved(position, 1);
        return player;
    }



    /**
     * Конструктор
     *
     * @param onRowClickListener     Обработчик нажатия на строку списка
     * @param onPartiesClickListener Обработчик нажатия на кнопку статистики
     */
    public PlayerListAdapter(
        final Context mainActivity,
        final View.OnClickListener onRowClickListener,
        final View.OnClickListener onPartiesClickListener,
        final View.OnClickListener onRemoveClickListener,
        final boolean goldMode
    ) {
        // The default locale is read once and used for all number formatting in rows.
        locale = Locale.getDefault();
        romanUnits = new String[] {
            "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"
        };
        romanTens = new String[] {
            "", "X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"
        };
        romanHundreds = new String[] {
            "", "C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM"
        };
        romanThousands = new String[] {
            "", "M", "MM", "MMM", "M\u22bd", "\u22bd", "\u22bdM", "\u22bdMM", "\u22bdMMM", "MX"
        };
        players = new ArrayList<Player>();

        this.onRowClickListener = onRowClickListener;
        this.onPartiesClickListener = onPartiesClickListener;
        this.onRemoveClickListener = onRemoveClickListener;
        inflater = LayoutInflater.from(mainActivity);
        this.goldMode = goldMode;
        // Read once at construction, so a later UI mode change does not update it.
        tvMode = ((UiModeManager)mainActivity.getSystemService(
            Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Представление строки списка
     */
    public static class PlayerViewHolder
        extends RecyclerView.ViewHolder {

        /**
         * Метка позиции игрока
         */
        public final TextView placeView;

        /**
         * Кнопка с именем игрока
         */
        public final Button nameButton;

        /**
         * Количество очков
         */
        public final TextView totalView;

        /**
         * Выигрыш или проигрыш очков
         */
        public final TextView gainLabelView;
        public final TextView gainView;

        /**
         * Кнопка статистики партий игрока
         */
        public final Button partiesButton;

        /**
         * Кнопка удаления игрока из списка
         */
        public final Button removeButton;

        /**
         * Контейнер для кнопки с именем игрока
         */
        public final LinearLayout nameLayout;

        /**
         * Контейнер для элементов статистики игроков
         */
        public final LinearLayout infoLayout;

        /**
         * Конструктор
         * @param itemView Общее представление элемента списка
         */
        public PlayerViewHolder(@NonNull final View itemView) {
            super(itemView);
            nameButton = itemView.findViewById(R.id.name);
            placeView = itemView.findViewById(R.id.place);
            totalView = itemView.findViewById(R.id.total);
            gainLabelView = itemView.findViewById(R.id.gain_label);
            gainView = itemView.findViewById(R.id.gain);
            partiesButton = itemView.findViewById(R.id.parties);
            partiesButton.setAllCaps(false);
            nameLayout = itemView
                .findViewById(R.id.layout_name);
            infoLayout = itemView.findViewById(R.id.layout_info);
            removeButton = itemView.findViewById(
                R.id.remove);

            // The row container stays out of focus so that D-pad focus lands on the name button.
            // The ids below chain focus between name, remove, parties and fab.
            itemView.setFocusable(false);
            nameButton.setFocusable(true);
            nameButton.setNextFocusDownId(R.id.player_info);
            partiesButton.setNextFocusRightId(R.id.fab);
            partiesButton.setNextFocusLeftId(R.id.remove);
            removeButton.setNextFocusLeftId(R.id.name);
        }
    }
}
