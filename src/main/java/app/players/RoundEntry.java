package app.players;

import su.privovex.android.poker.R;

/**
 * Запись игрока в раунде
 */
public final class RoundEntry {

    public int taken;
    public int tens;
    public int units;
    public int order;
    public int trump;
    public boolean capillary;
    /**
     * score() reads tens, units and penalty only.
     */
    public boolean dark;

    /**
     * Штраф в 50 очков
     */
    public boolean penalty;

    /**
     * Empty when created.
     */
    public final StringBuilder notes;

    /**
     * Рисунки мастей
     */
    public static final String[] suitSymbols = new String[] {
        "", "", "\u2665", "\u2666", "\u2663", "\u2660"
    };

    /**
     * Цвета знаков мастей
     */
    public static final int[] suitColors = new int[] {
        R.color.capillary, R.color.capillary,
        R.color.suit_hearts, R.color.suit_booba,
        R.color.suit_blame, R.color.suit_clubs
    };

    /**
     * Конструктор
     */
    public RoundEntry() {
        notes = new StringBuilder();
        // -1 marks a slot with no value yet. ActionButtonListener stores the chosen value here.
        taken = -1;
    }

    /**
     * Возвращает количество очков из числа набранных
     *
     * @return Количество очков
     */
    public int score() {
        // Example: tens 3, units 5, penalty → 35 - 50 = -15.
        return tens * 10 + units - (penalty ? 50 : 0);
    }
}
