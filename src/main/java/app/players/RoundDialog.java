/*
 * Dialog for entering, for one round, a number of tricks ordered or taken, with capillary, dark
 * and penalty switches and a four-suit picker. updateRound reads the GameSession in store to
 * choose the title, which card buttons and switches appear, then shows the dialog; cancel resets
 * the session's state for the round. Voice entry: speak sets a "speak" flag in the "DialogRound"
 * preferences and posts a BackgroundTask that opens the recognizer, and onResult matches the
 * recognized text against the switches and visible buttons, clicking a match or asking again. The
 * flag persists, so after one voice entry each later updateRound starts recognition itself until a
 * recognition ends without a result.
 */
package app.players;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Arrays;

import su.privovex.android.poker.R;

/*
 * Диалоговое окно для ввода заказа или взятки
 */

public final class RoundDialog extends Dialog implements ResultListener {

  /**
   * The three arrays run in parallel with 15 entries each: index i is card button i, and
   * cardNames[i] is the text speech matching looks for.
   */
  public static final int[] cardIds = {R.id.card_0, R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6, R.id.card_7, R.id.card_8, R.id.card_9, R.id.card_10, R.id.card_11, R.id.card_12, R.id.card_13, R.id.card_14};
  /**
   * Identity map; updateRound copies a prefix of it and may shift it to skip one value.
   */
  public static final int[] cardIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
  public static final String[] cardNames = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"};
  public final boolean isTelevision;
  public final PokerStore store;
  public final TextView titleView, roundTitleView, playerView;
  public final LinearLayout suitsLayout;
  public final SwitchCompat capillarySwitch, darkSwitch, penaltySwitch;
  public final TextView[] suitViews = new TextView[4];
  public final Button[] cardButtons = new Button[cardIds.length];
  /**
   * Built by splitting comma-separated string resources without trimming, so a space beside a
   * comma becomes part of the word matched.
   */
  public final String[] noTrumpWords, blindWords, penaltyWords, passWords;
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * playerView is first painted R.color.gold; this switches it to R.color.colorGold 500 ms later.
   */
  public final Runnable highlightRunnable = new Runnable() {
    @Override
    public void run() {
      playerView.setBackgroundResource(R.color.colorGold);
    }
  };
  /**
   * round is the position last passed to updateRound; trump is reset to 0 at the start of each
   * round.
   */
  public int round, trump;

  public RoundDialog(Context context, PokerStore store, ScoreTableUpdater adapter) {
    super(context);
    this.store = store;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_round);
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    // On a television the first visible card button receives focus in updateRound.
    isTelevision = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    titleView = findViewById(R.id.title);
    roundTitleView = findViewById(R.id.round_title);
    suitsLayout = findViewById(R.id.suits);
    bindSuit(0, R.id.suit_hearts);
    bindSuit(1, R.id.suit_booba);
    bindSuit(2, R.id.suit_blame);
    bindSuit(3, R.id.suit_clubs);
    capillarySwitch = findViewById(R.id.capillary);
    capillarySwitch.setOnCheckedChangeListener(new VisibilityToggleListener(this));
    darkSwitch = findViewById(R.id.dark);
    penaltySwitch = findViewById(R.id.penalty);
    playerView = findViewById(R.id.player);
    // One listener serves all card buttons, telling them apart by the index stored as each
    // button's tag.
    ActionButtonListener actionButtonListener = new ActionButtonListener(this, adapter, 0);
    for (int i = 0; i < cardButtons.length; i++) {
      cardButtons[i] = findViewById(cardIds[i]);
      cardButtons[i].setTag(i);
      cardButtons[i].setOnClickListener(actionButtonListener);
    }
    findViewById(R.id.button_cancel).setOnClickListener(new ActionButtonListener(this, adapter, 1));
    findViewById(R.id.button_speak).setOnClickListener(new ToggleClickListener(this));
    noTrumpWords = context.getString(R.string.speak_no_trump).split(",");
    blindWords = context.getString(R.string.speak_blind).split(",");
    penaltyWords = context.getString(R.string.speak_penalty).split(",");
    passWords = context.getString(R.string.speak_pass).split(",");
  }

  @Override
  public void cancel() {
    // The dark switch is visible exactly while ordering is in progress (see updateRound), so this
    // picks the reset by phase: resetMoves while ordering, resetIndex while entering tricks taken.
    GameSession currentGame = store.currentGame;
    if (darkSwitch.getVisibility() == View.VISIBLE) {
      currentGame.resetMoves(round);
    } else {
      currentGame.resetIndex(round);
    }
    super.cancel();
  }

  @Override
  public void onResult(int resultCode, Intent data) {
    // Only the first, most likely hypothesis is used, lower-cased before substring matching.
    if (resultCode == Activity.RESULT_OK && data != null) {
      ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      if (list != null && list.size() > 0) {
        String lowerCase = list.get(0).toLowerCase();
        // Speech can only turn a visible switch on, never off.
        if (capillarySwitch.getVisibility() == View.VISIBLE) {
          for (String value : noTrumpWords) {
            if (lowerCase.contains(value)) {
              capillarySwitch.setChecked(true);
              break;
            }
          }
        }
        if (darkSwitch.getVisibility() == View.VISIBLE) {
          for (String value : blindWords) {
            if (lowerCase.contains(value)) {
              darkSwitch.setChecked(true);
              break;
            }
          }
        }
        if (penaltySwitch.getVisibility() == View.VISIBLE) {
          for (String s : penaltyWords) {
            if (lowerCase.contains(s)) {
              penaltySwitch.setChecked(true);
              break;
            }
          }
        }
        boolean result = false;
        // Scans from 14 down so longer names win: for "12" with button 12 visible, 12 is clicked
        // before the "1" or "2" inside it is tested; a matched but hidden number lets the scan
        // continue.
        for (int i = cardNames.length - 1; i >= 0; i--) {
          boolean contains = lowerCase.contains(cardNames[i]);
          // Zero also matches any of the pass words.
          if (i == 0 && !contains) {
            for (String word : passWords) {
              if (lowerCase.contains(word)) {
                contains = true;
                break;
              }
            }
          }
          if (contains && (cardButtons[i].getVisibility() == View.VISIBLE)) {
            cardButtons[i].performClick();
            result = true;
            break;
          }
        }
        // Nothing usable was heard, so recognition is started again.
        if (!result) speak();
      }
    } else {
      // A cancelled or empty recognition clears the flag, ending automatic voice input.
      getContext().getSharedPreferences("DialogRound", Context.MODE_PRIVATE).edit().putBoolean("speak", false).apply();
    }
  }

  public void updateRound(int position) {
    GameSession currentGame = store.currentGame;
    round = position;
    // At the start of a round the order and taken counters reset and tricksLeft starts at the
    // round's card count.
    if (currentGame.isAtStart()) {
      currentGame.orderCount = 0;
      currentGame.tricksLeft = currentGame.getCardCount(position);
      currentGame.takenCount = 0;
    }
    int roundPhase = currentGame.getRoundPhase(position);
    // Phases 4 and 5 place a zero order once for every player before the buttons are set up.
    if (roundPhase == 4 || roundPhase == 5) {
      for (int i = currentGame.getPlayerCount(); i > 0; --i) {
        currentGame.placeOrder(position, 0, 0, false);
      }
    }
    boolean inProgress = currentGame.isInProgress();
    boolean atStart = currentGame.isAtStart();
    boolean isCapillaryPhase = (roundPhase == 2);
    boolean isDarkPlay = (roundPhase == 3);
    // One more than the round's card count, the number of choices 0..n: 5 cards gives 6 buttons.
    int playerCount = currentGame.getCardCount(position) + 1;
    int boundaryIndex = currentGame.getBoundaryIndex();
    int maxCards = currentGame.maxCards;
    int playerTotal = currentGame.getPlayerCount();
    // Titles: positions below maxCards use numberNames[position], the next playerTotal positions
    // repeat maxCards, positions up to boundaryIndex count down, and later ones use
    // variantDescriptions with each entry covering playerTotal positions; e.g. boundaryIndex 20, 4
    // players, position 25 gives (25-20)/4 = entry 1.
    int positionIndex = position - maxCards;
    int title;
    if (positionIndex < 0) {
      title = PokerStore.numberNames[position];
    } else if (positionIndex < playerTotal) {
      title = PokerStore.numberNames[maxCards];
    } else if (position < boundaryIndex) {
      title = PokerStore.numberNames[boundaryIndex - position];
    } else {
      title = PokerStore.variantDescriptions[(position - boundaryIndex) / playerTotal];
    }
    titleView.setText(title);
    roundTitleView.setText(inProgress ? R.string.order : R.string.taken);
    // Capillary is cleared at round start, forced on in phase 2, editable only at start outside
    // phase 2, and shown only while ordering outside dark play.
    if (atStart) {
      capillarySwitch.setChecked(false);
    }
    if (isCapillaryPhase) {
      capillarySwitch.setChecked(true);
    }
    capillarySwitch.setEnabled(atStart && !isCapillaryPhase);
    capillarySwitch.setVisibility(inProgress && !isDarkPlay ? View.VISIBLE : View.GONE);
    if (atStart) {
      trump = 0;
      suitsLayout.setVisibility(View.GONE);
    }
    int cardTotal = maxCards * currentGame.getPlayerCount();
    // The suit picker opens only at round start, outside phase 2, in a round dealing maxCards
    // cards, and when maxCards times the player count is 36, 52, 54 or 55, e.g. 9 cards and 4
    // players.
    if (atStart && !isCapillaryPhase && playerCount - 1 == maxCards && (cardTotal == 36 || cardTotal == 52 || cardTotal == 54 || cardTotal == 55)) {
      suitsLayout.setVisibility(View.VISIBLE);
      for (TextView suitView : suitViews) {
        suitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? 26 : 20);
        suitView.setEnabled(true);
        suitView.setFocusable(true);
      }
    } else if (inProgress) {
      for (TextView suitView : suitViews) {
        suitView.setEnabled(false);
        suitView.setFocusable(false);
      }
    } else {
      suitsLayout.setVisibility(View.GONE);
    }
    playerView.setText(currentGame.getRotatedPlayer(position).name);
    playerView.setBackgroundResource(R.color.gold);
    handler.postDelayed(highlightRunnable, 500);
    int[] displayedIndices;
    int minIndex = 0;
    if (inProgress) {
      displayedIndices = Arrays.copyOf(cardIndices, playerCount);
      // the last player to order loses the option at tricksLeft
      if (currentGame.orderCount == currentGame.getPlayerCount() - 1) {
        // Removes the value tricksLeft from the list: with 4 cards and tricksLeft 2, [0,1,2,3,4]
        // becomes [0,1,3,4,4] and only the first 4 entries are shown.
        int tricksLeft = currentGame.tricksLeft;
        if (tricksLeft >= 0) {
          System.arraycopy(displayedIndices, tricksLeft + 1, displayedIndices, tricksLeft, displayedIndices.length - tricksLeft - 1);
          playerCount--;
        }
      }
    } else {
      // While entering tricks taken, a player who is not last sees buttons 0..tricksLeft, and the
      // last player sees only tricksLeft: tricksLeft 3 gives 0-3 or just 3.
      minIndex = currentGame.tricksLeft;
      displayedIndices = Arrays.copyOf(cardIndices, playerCount);
      playerCount = minIndex + 1;
      if (currentGame.takenCount == currentGame.getPlayerCount() - 1) {
        playerCount = 1;
      } else {
        minIndex = 0;
      }
    }
    // INVISIBLE rather than GONE keeps every button's place in the layout, then the chosen range
    // is shown.
    for (Button cardButton : cardButtons) {
      cardButton.setVisibility(View.INVISIBLE);
    }
    for (int i = minIndex; i < playerCount + minIndex; i++) {
      cardButtons[displayedIndices[i]].setVisibility(View.VISIBLE);
    }
    if (isTelevision) {
      cardButtons[displayedIndices[minIndex]].requestFocus();
    }
    // Dark is checked and locked during dark play and shown only while ordering; penalty is always
    // cleared and shown only while entering tricks taken.
    darkSwitch.setChecked(isDarkPlay);
    darkSwitch.setEnabled(!isDarkPlay);
    darkSwitch.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    penaltySwitch.setChecked(false);
    penaltySwitch.setVisibility(inProgress ? View.GONE : View.VISIBLE);
    if (getContext().getSharedPreferences("DialogRound", Context.MODE_PRIVATE).getBoolean("speak", false)) {
      speak();
    }
    // Shown only after every view is set, so the dialog never appears half configured.
    show();
  }

  public final void bindSuit(int index, int id) {
    suitViews[index] = findViewById(id);
    suitViews[index].setOnFocusChangeListener(new FocusHighlightListener(this, index));
    suitViews[index].setOnClickListener(new RowClickListener(this, index));
  }

  public final void speak() {
    Context context = getContext();
    // Setting the flag before launching makes later rounds start recognition automatically.
    context.getSharedPreferences("DialogRound", Context.MODE_PRIVATE).edit().putBoolean("speak", true).apply();
    // Posted to the main looper, so the recognizer opens after the current UI work finishes.
    new Handler(Looper.getMainLooper()).post(new BackgroundTask(this, context));
  }
}
