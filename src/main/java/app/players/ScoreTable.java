/*
 * Draws a game's score sheet as a GridLayout and shows a bitmap copy of its top rows in a separate
 * header view. rebuildTable recreates every cell from the store's current game, setting labels,
 * spans and text sizes, and then calls updateTable. updateTable finds cells by child index and
 * writes names, gains, totals, orders, taken counts and points, highlights the dealer, and
 * snapshots the first three rows into the header. Taps and long presses open the round dialog or a
 * delete confirmation. Pinches on the header change a saved text scale and rebuild the table. The
 * constructor registers this object as the store's only listener.
 */
package app.players;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import util.Logger;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.Header;
import su.privovex.android.poker.R;

public final class ScoreTable implements View.OnClickListener,
                                      View.OnLongClickListener,
                                      ScoreTableUpdater,
                                      ViewTreeObserver.OnScrollChangedListener,
                                      View.OnTouchListener
{
    /**
     * Indexed by player.place when raw gains are hidden, so that place must stay within 0 to 8
     * or the lookup throws.
     */
    public static final String[] romanNumerals = {
                                                          "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII"
                                                  };
    /**
     * Spans for cells that cover two or three grid columns. rebuildTable moves its column index
     * past every column a spanned cell covers.
     */
    public static final GridLayout.Spec          spanTwo   =
                                                          GridLayout.spec(GridLayout.UNDEFINED, 2),
                                                                               spanThree =
                                                                                         GridLayout.spec(GridLayout.UNDEFINED, 3);
    /**
     * These are static, so each constructor call overwrites them from its own context and all
     * instances share the latest strings. darkLabel keeps a trailing space so it reads as a prefix
     * before the order number.
     */
    public static String           pointsLabel, gainLabel, gameOverLabel,
                                    darkLabel, passLabel, roundLabel, maxCardsLabel;
    /**
     * Supplies the current game and holds the listener list this table joins in the constructor.
     */
    public final PokerStore        controller;
    public final Context           context;
    /**
     * Main-thread handler that runs focus moves after the current message has finished.
     */
    public final Handler           handler = new Handler(Looper.getMainLooper());
    public final Header            header;
    public final HorizontalScrollView scrollView;
    public final GridLayout        table;
    /**
     * Captured once at construction, so number formatting keeps this locale even if the device
     * locale changes later.
     */
    public final Locale            locale  = Locale.getDefault();
    public final ScaleGestureDetector scaleDetector;
    public final TextView          dateView, durationView, roundView, roundLabelView;
    public final RoundDialog       actions;

    /** @noinspection FieldCanBeLocal*/
    public final boolean       isTvMode;

    /**
     * Picks the background of each bonus cell in updateTable: gold when set, money otherwise. A
     * change shows only on the next update.
     */
    public boolean goldEnabled;
    /**
     * When set, bonus cells show the raw bonus points. Otherwise they show the Roman numeral for
     * player.place.
     */
    public boolean showRawGains;
    /**
     * Only focusHeaderRunnable reads this field, and while it is null the runnable does nothing.
     */
    public Activity        activity;

    /**
     * Text size multiplier, stored in the BASE preferences. The pinch handler keeps it between 0.5
     * and 3.
     */
    public float scale;

    /**
     * Posted at the end of updateTable to move focus to the floating action button.
     */
    public final Runnable             focusHeaderRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                final FloatingActionButton fab = activity.findViewById(R.id.fab);
                
                fab.requestFocus();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public ScoreTable(final View view, final PokerStore controller) {
        context = view.getContext();
        this.controller = controller;

        final UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        // In TV mode the table itself and the first column of round cells cannot take focus. The
        // delete handler also edits older rounds instead of offering to delete them.
        isTvMode = manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

        header = view.findViewById(R.id.header);
        // The header takes clicks, focus and touches. Its touch listener only feeds the pinch
        // detector.
        header.setOnClickListener(new ToggleClickListener(this));
        header.setFocusable(true);
        header.setOnFocusChangeListener(new FocusChangeHandler(this));

        {
            final SharedPreferences baseSettings =
                    controller.context.getSharedPreferences("BASE", Context.MODE_PRIVATE);

            // Read from the same file and key that ScaleListener writes, so the last pinch scale
            // is kept across restarts. The default is 1.0 when nothing has been saved.
            scale = baseSettings.getFloat("scale", 1.0f);
        }

        // Fed only by the header's touch events, through onTouch.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        header.setOnTouchListener(this);

        table = view.findViewById(R.id.table);

        table.setOnClickListener(this);

        if (isTvMode)
            table.setFocusable(false);

        scrollView = view.findViewById(R.id.scrollTable);
        // Keeps the header's horizontal offset in step with the scroll view, through
        // onScrollChanged.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);

        dateView = view.findViewById(R.id.date);
        roundLabelView = view.findViewById(R.id.roundLabel);
        roundView = view.findViewById(R.id.round);
        durationView = view.findViewById(R.id.duration);

        actions = new RoundDialog(context, controller, this);

        darkLabel = context.getString(R.string.dark) + ' ';
        passLabel = context.getString(R.string.pass);
        roundLabel = context.getString(R.string.round);
        maxCardsLabel = context.getString(R.string.max_cards);
        pointsLabel = context.getString(R.string.points);
        gainLabel = context.getString(R.string.gain);
        gameOverLabel = context.getString(R.string.game_over);

        // The clear and the add happen under the list's lock, leaving this table as the only
        // registered listener. A table built for a new view therefore replaces any earlier one.
        synchronized (controller.listeners) {
            controller.listeners.clear();
            controller.listeners.add(this);
        }
    }

    /**
     * Recreates every cell for the current game and then calls updateTable to fill in values. With
     * no game it only calls updateTable, which then does nothing.
     */
    @Override
    public void rebuildTable() {
        final GameSession game = controller.currentGame;

        if (game != null) {
            final int playerCount = game.getPlayerCount();
            // Two leading columns (symbol and round) plus three per player (order, taken, points).
            // With 4 players that makes 14 columns.
            final int columnSize = 2 + playerCount * 3;
            // Three title rows (names, gains, column titles) plus one row per round up to
            // getEndIndex. An end index of 20 gives 23 rows.
            final int rowSize = 3 + game.getEndIndex();

            table.removeAllViews();
            table.setRowCount(rowSize);
            table.setColumnCount(columnSize);

            for (int row = 0; row < rowSize; ++row) {
                for (int col = 0; col < columnSize; ++col) {
                    final Resources resources = context.getResources();
                    // Position inside a player's three columns: 0 is order, 1 is taken and 2 is
                    // points. The value only matters for col 2 and above.
                    final int rem = (col - 2) % 3;

                    // Only the column span is set, so GridLayout puts each child in the next free
                    // cell. The order of the addView calls therefore decides where a cell lands
                    // and which child index updateTable must use.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();

                    params.setMargins(1, 1, 1, 1);

                    final TextView view = new TextView(context);

                    view.setTextColor(resources.getColor(R.color.colorPrimary));

                    int labelId = 0, bgColor = R.color.title3;

                    float percent;
                    int horizPadding = 8;

                    // Row 0 adds one two-column label and then one three-column name cell per
                    // player. It holds 1 + playerCount children, with the names at child indices 1
                    // to playerCount.
                    if (row == 0) {
                        if (col == 0) {
                            percent = 16;
                            labelId = R.string.players;
                            params.columnSpec = spanTwo;
                            // Skips the second column covered by the span, and the loop's own
                            // increment then moves on to column 2.
                            col++;
                        }
                        else {
                            percent = 20;
                            bgColor = R.color.tableBackground;

                            // Player blocks start at columns 2, 5, 8 and so on, so (col - 2) / 3
                            // gives players 0, 1, 2.
                            final Player player = game.getPlayer((col - 2) / 3);

                            if (player != null) {
                                // Spaces become line breaks, so long names wrap inside the
                                // three-column cell.
                                view.setText(player.name.replace(' ', '\n'));

                                final int size = player.rounds.size();
                                boolean mark = false;

                                // The name turns to the enabled color only when every earlier
                                // round with the same phase (1 to 3) and the same clamped index
                                // has nothing taken yet or took its order.
                                if (game.maxCards == game.getCardCount(size)) {
                                    final int phase = game.getRoundPhase(size);
                                    if (phase == 1 || phase == 2 || phase == 3) {
                                        int roundNum = size;

                                        mark = true;

                                        // walk back through the rounds of the same phase and index
                                        while (phase == game.getRoundPhase(roundNum)
                                                         && game.maxCards
                                                            == game.getCardCount(roundNum)) {
                                            final RoundEntry
                                              round = player.getRound(roundNum);

                                            if (round == null) break;

                                            if (round.taken != -1 && round.order != round.taken) {
                                                mark = false;
                                                break;
                                            }

                                            if (--roundNum < 0) break;
                                        }
                                    }
                                }

                                view.setTextColor(resources.getColor(mark ? R.color.bonus_enabled :
                                                                             R.color.bonus_disabled));
                            }

                            params.columnSpec = spanThree;
                            // Together with the loop increment, this jumps three columns to the
                            // next player block.
                            col += 2;
                        }

                        // header text follows the square root of the scale
                        percent = (float) (percent / Math.sqrt(scale));
                        horizPadding = 0;
                    }
                    else if (row == 1) {
                        // Row 1 holds a two-column gain label, then for each player a two-column
                        // bonus cell (rem 0) and a one-column total cell (rem 2). Its children
                        // start at index 1 + playerCount, and each player adds two.
                        if (col == 0) {
                            percent = 16;
                            labelId = R.string.gain;
                            params.columnSpec = spanTwo;
                            col++;
                            // large text stops growing above scale 1
                            if (scale > 1) percent /= scale;

                            horizPadding = 0;
                        }
                        else {
                            percent = 20;

                            if (rem == 0) {
                                labelId = R.string.gain_null;
                                params.columnSpec = spanTwo;
                                col++;
                                bgColor = R.color.money;
                            }
                            else {
                                labelId = R.string.gain_zero;
                                bgColor = R.color.tableBackground;
                                horizPadding = 0;
                            }
                        }
                    }
                    else if (row == 2) {
                        // Row 2 has one single-column title per grid column, columnSize children
                        // in all, starting at child index 2 + 3 * playerCount.
                        percent = 16;

                        if (col == 0)
                            labelId = R.string.capillarySymbol;
                        else if (col == 1)
                            labelId = R.string.round;
                        else {
                            percent = 12;

                            if (rem == 0)
                                labelId = R.string.order;
                            else if (rem == 1)
                                labelId = R.string.taken;
                            else
                                labelId = R.string.points;
                        }
                        // small text stops growing above scale 1
                        if (scale > 1) percent /= scale;

                        horizPadding = 0;
                    }
                    else {
                        // Rows 3 and up are round rows with one child per column, and row r shows
                        // round r - 2. The first two cells are tagged with that round number for
                        // the long-press and delete handlers.
                        if (col < 2) {
                            final int round = row - 2;
                            bgColor = R.color.tableBackground;
                            percent = 20;
                            horizPadding = 0;
                            view.setTag(round);
                            view.setOnLongClickListener(this);
                            // This field is assigned by its initializer before the constructor
                            // body runs, so it is already set when the constructor's calls reach
                            // this point.
                            view.setOnClickListener(deleteRoundClickListener);
                            view.setNextFocusLeftId(R.id.header);
                            view.setNextFocusRightId(R.id.fab);

                            if (col == 0) {
                                if (isTvMode)
                                    view.setFocusable(false);

                                view.setTextColor(resources.getColor(R.color.column_1));
                                percent = 16;
                            }
                            else if (col == 1) {
                                // Example with maxCards 9, 4 players and a boundary index of 21.
                                // Rounds 1 to 8 use numberNames[1..8], rounds 9 to 12 use
                                // numberNames[9] in the bonus color, and rounds 13 to 20 count
                                // down from numberNames[8] to numberNames[1]. Rounds 21 to 24 use
                                // variant 0 and rounds 25 to 28 use variant 1.
                                final int casinoRound = game.getBoundaryIndex();
                                final int maxCards = game.maxCards;

                                // Rounds before maxCards and rounds from the casino boundary on
                                // are labeled from different tables. The computed index must fit
                                // numberNames, variantNames and variantColors.
                                if (round < maxCards) {
                                    labelId = PokerStore.numberNames[round];
                                    bgColor = R.color.basic;
                                }
                                else if (round < maxCards + playerCount) {
                                    labelId = PokerStore.numberNames[maxCards];
                                    bgColor = R.color.bonus;
                                }
                                else if (round < casinoRound) {
                                    labelId = PokerStore.numberNames[casinoRound - round];
                                    bgColor = R.color.basic;
                                }
                                else {
                                    // Each variant covers playerCount rounds in a row.
                                    final int index = (round - casinoRound) / playerCount;

                                    labelId = PokerStore.variantNames[index];
                                    bgColor = PokerStore.variantColors[index];
                                }
                            }

                            // On TV the first column stays unfocusable, so focus lands only on the
                            // round-label column.
                            if (col != 0 || !isTvMode) view.setFocusable(true);
                            view.setOnFocusChangeListener(new FocusBackgroundListener(bgColor));
                        }
                        else {
                            // Player cells in round rows start out empty, and updateTable fills
                            // their text.
                            bgColor = R.color.edit;
                            percent = 20;
                        }
                    }

                    // labelId stays 0 for cells whose text was set directly or is filled in later.
                    if (labelId != 0)
                        view.setText(labelId);

                    // The final size is percent times scale. At scale 2.25 a name cell gets 20 /
                    // 1.5 * 2.25 = 30, a row-2 player title gets 12 / 2.25 * 2.25 = 12, and a
                    // round label gets 20 * 2.25 = 45.
                    view.setTextSize(percent * scale);
                    view.setBackgroundResource(bgColor);
                    view.setPadding(horizPadding, 0, horizPadding, 0);
                    params.setGravity(Gravity.FILL);
                    view.setLayoutParams(params);
                    view.setGravity(Gravity.CENTER);
                    table.addView(view);
                }
            }
        }

        // Called even when there is no game, and updateTable then returns without touching any
        // view.
        updateTable();
    }

    /**
     * Writes the current game's values into the cells that rebuildTable created, finding each by
     * child index, and then draws the top three rows into a bitmap for the header. It expects a
     * grid built for the same game and player count.
     */
    @Override
    public void updateTable() {
        final GameSession game = controller.currentGame;

        if (game != null) {
            final Resources resources = context.getResources();
            // A finished game hides the round counter, shows the game-over label and highlights no
            // dealer.
            final boolean isFinished = game.isCompleteAtStart();
            final int currentRound = game.getCurrentRound();
            final int playerCount = game.getPlayerCount();
            // Rounds count from 1, so with 4 players round 6 gives dealer 1. A game with no
            // players falls back to 0.
            final int dealerIndex = playerCount > 0 ? (currentRound - 1) % playerCount : 0;
            final int columnSize = table.getColumnCount();
            // Number of round rows, which equals getEndIndex when the grid was built for this
            // game.
            final int rowSize = table.getRowCount() - 3;

            dateView.setText(game.date);
	        roundView.setText(String.format(locale, "%d / %d", currentRound, game.getEndIndex()));
            roundView.setVisibility(isFinished ? View.INVISIBLE : View.VISIBLE);
            roundLabelView.setText(isFinished ? R.string.game_over : R.string.round);
            durationView.setText(game.getElapsedText());

            for (int playerId = 0; playerId < playerCount; ++playerId) {
                final Player player = game.getPlayer(playerId);
                final int dealerBgColor = dealerIndex == playerId && !isFinished ? R.color.dealer :
                        R.color.tableBackground;
                // A null name cell means the grid has not been built, and the player loop ends.
                final TextView nameView = (TextView) table.getChildAt(1 + playerId);

                if (nameView == null) break;

                nameView.setBackgroundResource(dealerBgColor);

                // Row 1 starts at child 1 + playerCount with the gain label, so player p's bonus
                // cell is 2 + playerCount + 2p and the total cell follows it. With 4 players,
                // player 1's bonus cell is child 8.
                final int scoreCol = 2 + playerCount + playerId * 2;
                final TextView gameScoreView = (TextView) table.getChildAt(scoreCol);
                final int gamePoints = player.bonusPoints;

                gameScoreView.setTextColor(
                        resources.getColor(gamePoints >= 0 ? R.color.gain_plus : R.color.gain_minus));
                gameScoreView.setBackgroundResource(goldEnabled ? R.color.gold : R.color.money);
                gameScoreView.setText(showRawGains ? String.format(locale, "%d", gamePoints) :
                        romanNumerals[player.place]);

                final int totalPoints = player.points;
                final TextView totalView = (TextView) table.getChildAt(scoreCol + 1);

                totalView.setText(String.format(locale, "%d", totalPoints));
                totalView.setTextColor(
                        resources.getColor(totalPoints >= 0 ? R.color.total_plus : R.color.total_minus));

                // Round r sits in grid row r + 2. Rounds with no entry for this player are left as
                // rebuildTable made them.
                for (int roundId = 1; roundId <= rowSize; ++roundId) {
                    final RoundEntry round = player.getRound(roundId);

                    if (round == null) continue;

                    // Row 2 starts at child 2 + 3 * playerCount, and adding roundId full rows
                    // reaches that round's row. With 4 players, round 1 starts at child 14 + 14 =
                    // 28, and that first child is the trump symbol cell.
                    final int rowStart = 2 + playerCount * 3 + roundId * columnSize;
                    final boolean capillary = round.capillary;
                    // The symbol cell belongs to the row, not to a player, so it is rewritten on
                    // each player's pass.
                    final TextView utilityView =
                            (TextView) table.getChildAt(rowStart);
                    final int textColor;
                    final CharSequence trumpText;

                    // 30sp on API 23 and lower, 20sp above.
                    utilityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ?
                            30 : 20);

                    if (capillary) {
                        trumpText = context.getText(R.string.capillaryLabel);
                        textColor = R.color.capillary;
                    }
                    else {
                        // round.trump must be a valid index into both suit arrays.
                        trumpText = RoundEntry.suitSymbols[round.trump];
                        textColor = RoundEntry.suitColors[round.trump];
                    }

                    utilityView.setText(trumpText);
                    utilityView.setTextColor(resources.getColor(textColor));

                    // Player p's order cell is rowStart + 2 + 3p, darkCol is the taken cell and
                    // the points cell comes after it. For player 1 in round 1 with 4 players these
                    // are children 33, 34 and 35.
                    final int phase = game.getRoundPhase(roundId), darkCol =
                            rowStart + playerId * 3 + 2 + 1;
                    final TextView darkView = (TextView) table.getChildAt(darkCol - 1);

                    // The order cell is never written for rounds in phase 4 or 5.
                    if (darkView != null && phase != 4 && phase != 5) {
                        boolean hasDark = round.dark;
                        final String darkText;

                        // An order of 0 shows the pass label. A dark order of 3 shows darkLabel
                        // followed by 3.
                        if (round.order == 0) {
                            darkText = passLabel;
                        }
                        else {
                            if (hasDark)
                                darkText = darkLabel + round.order;
                            else
                                darkText = "" + round.order;
                        }

                        darkView.setText(darkText);
                        darkView.setTextColor(
                                resources.getColor(hasDark ? R.color.dark_enabled :
                                        R.color.dark_disabled));
                    }

                    final int taken = round.taken;

                    // A taken value of -1 leaves the taken and points cells unwritten.
                    if (taken != -1) {
                        final TextView winView = (TextView) table.getChildAt(darkCol);

                        // A missing taken cell ends the whole method here, so later rounds, later
                        // players and the header snapshot are all skipped.
                        if (winView == null) return;

                        // taken is used as an index into numberNames, so it must stay inside that
                        // table's range.
                        winView.setText(PokerStore.numberNames[taken]);
                        // score() only sets the text color, while the shown text comes from the
                        // notes.
                        final int points = round.score();
                        final TextView pointsView = (TextView) table.getChildAt(darkCol + 1);

                        round.notes.setLength(0);
                        round.notes.append(round.units);
                        if (round.tens > 0) round.notes.append("\n+").append(round.tens * 10);
                        if (round.penalty) round.notes.append("\n-").append(50);
                        pointsView.setText(round.notes);
                        pointsView.setTextColor(
                                resources.getColor(points >= 0 ? R.color.points_plus :
                                        R.color.points_minus));
                    }
                }

                // While a round is in progress, focus goes to the round-label cell of the next
                // round's row, if that cell exists. A ChildFocusRunnable is then posted with the
                // current round's label cell index. This repeats for every player.
                if (!game.isAtStart()) {
                    final int activeRow = currentRound + 1;
                    final int rowStart = 2 + playerCount * 3 + activeRow * columnSize;
                    final int zoomCol = rowStart + 1;

                    if (zoomCol < table.getChildCount())
                        table.getChildAt(zoomCol).requestFocus();

                    handler.post(new ChildFocusRunnable(this, zoomCol - columnSize));
                }
            }

            final Header header = this.header;
            final GridLayout table = this.table;

            // measure(0, 0) passes unspecified specs, so the table takes its full natural size.
            table.measure(0, 0);

            int tableWidth = table.getMeasuredWidth();

            // Bitmap.createBitmap rejects a zero width, so a table with no measured width still
            // gets a 1-pixel bitmap.
            if (tableWidth == 0) tableWidth = 1;

            // Child 2 + 3 * playerCount is the first title in row 2, and child 3 + playerCount is
            // player 0's total cell in row 1. Each one adds 2 for its top and bottom margins, and
            // the height stays 1 when row 2 is missing.
            final int[] relatedPos =
                    {
                            2 + playerCount * 3, 3 + playerCount
                    };
            int tableHeight = 1;
            if (table.getChildAt(relatedPos[0]) != null) {
                tableHeight = 0;

                for (final int viewId : relatedPos) {
                    final View view = table.getChildAt(viewId);
                    final int height = 2 + view.getMeasuredHeight();

                    tableHeight += height;
                }

                int namesHeight = 0;

                // The tallest name cell decides row 0's height, because names can wrap over
                // several lines.
                for (int i = 1; i <= playerCount; ++i) {
                    final View thatView = table.getChildAt(i);
                    final int height = thatView.getMeasuredHeight();

                    if (namesHeight < height) namesHeight = height;
                }

                // Example: a row-2 cell 25 px tall, a row-1 cell 30 and names 60 give 27 + 32 + 62
                // = 121 pixels.
                tableHeight += namesHeight + 2;
            }

            final Bitmap b = Bitmap.createBitmap(tableWidth, tableHeight, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(b);

            // The bitmap is only tableHeight tall, so drawing the table into it keeps just the top
            // title rows.
            table.layout(0, 0, tableWidth, tableHeight);
            table.draw(c);
            // Offsets the table's content by the same height, so the rows now copied into the
            // header scroll out of the table's own view.
            table.scrollTo(0, tableHeight);
            
            header.set(b);
            // Posted after any ChildFocusRunnable from the player loop, so it runs later. When an
            // activity is set, the floating action button is the last view to request focus.
            handler.post(focusHeaderRunnable);
        }
    }

    /**
     * A tap on the table edits the current round, or reports game over. Without a game it does
     * nothing.
     */
    @Override
    public void onClick(final View view) {
        final GameSession game = controller.currentGame;

        if (game == null) return;
        if (!game.isCompleteAtStart())  // edit last round functionality
            actions.updateRound(game.getCurrentRound());
        else
            Logger.show(context.getString(R.string.game_over));
    }

    /**
     * Opens the round dialog for a long-pressed round cell, but only when the game is at its
     * start, and clamps the round to the current one. Pressing round 7 while the current round is
     * 5 opens round 5. It always returns true, which consumes the press so no click follows.
     */
    @Override
    public boolean onLongClick(View view) {
        final GameSession game = controller.currentGame;

        if (game == null) return true;
        if (game.isAtStart()) {
            // The tag is the round number that rebuildTable stored on round cells.
            int clickedRound          = (int) view.getTag();
            final int currentRoundId  = game.getCurrentRound();
            final int roundId         = clickedRound > currentRoundId ?
                                        currentRoundId : clickedRound;
            actions.updateRound(roundId);
        }
        else
            Logger.show(context.getString(R.string.complete_round));

        return true;
    }

    /** @noinspection FieldCanBeLocal*/
    public final View.OnClickListener deleteRoundClickListener = new View.OnClickListener() {
        /** delete last round */
        @Override
        public void onClick(final View view) {
            final GameSession game = controller.currentGame;
            if (game == null) return;
            final int currentRound = game.getCurrentRound();

            // Deletion is refused for round 1 or lower. While a round is in progress it is also
            // refused unless the current round is in phase 4 or 5. For example, current round 6 in
            // phase 2, not at start, shows the complete-round message.
            if (currentRound <= 1
                  || !game.isAtStart() && game.getRoundPhase(currentRound) != 4
                  && game.getRoundPhase(currentRound) != 5) {
                Logger.show(Application.createSnackbarFromResource(header, R.string.complete_round,
                        Snackbar.LENGTH_SHORT), false);
                return;
            }

            // on TV, older rounds are edited instead of deleted
            final boolean confirmDelete = !isTvMode || (int) view.getTag() >= currentRound - 1;

            // With current round 6 on TV, tapping round 5 or later asks to delete, while tapping
            // round 3 is passed to onLongClick.
            if (confirmDelete) {
                // The positive button hands the deletion to DeleteRoundDialogListener, and the
                // negative button with a null listener just dismisses the dialog.
                new AlertDialog.Builder(context).setCancelable(true).setTitle(R.string.delete_last_round)
                                                .setIcon(android.R.drawable.ic_menu_delete).setPositiveButton(
                        R.string.ok,
                        new DeleteRoundDialogListener(ScoreTable.this)).setNegativeButton(R.string.cancel, null)
                                                .show();
            }
            else
                onLongClick(view);
        }
    };

    @Override
    public void onScrollChanged() {
        // Copies only the horizontal offset, so header columns stay above their table columns
        // while the header's vertical position stays fixed.
        header.scrollTo(scrollView.getScrollX(), 0);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false so the header's own touch handling, clicks included, still runs.
        scaleDetector.onTouchEvent(event);
        return false;
    }

    /**
     * An inner class, so it can change the outer table's scale and rebuild it.
     */
    public class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: a scale of 2.8 times a factor of 1.2 gives 3.36, which is clamped to 3.0
            // and saved under the key the constructor reads.
            scale *= detector.getScaleFactor();
            scale = Math.max(0.5f, Math.min(scale, 3.0f));
            controller.context.getSharedPreferences("BASE", Context.MODE_PRIVATE).edit()
                              .putFloat("scale", scale).apply();
            // Every scale event rebuilds all cells, because each cell's text size is set only when
            // the cell is created.
            rebuildTable();
            return true;
        }
    }
}
