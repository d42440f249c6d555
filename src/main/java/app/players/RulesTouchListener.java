/*
 * Forwards every touch on its view to the RulesFragment's scaleDetector and returns true, so the
 * view's own touch handling never runs.
 */
package app.players;

import android.view.MotionEvent;
import android.view.View;

import su.privovex.android.poker.RulesFragment;

public final class RulesTouchListener implements View.OnTouchListener {

  public final RulesFragment rulesFragment;

  public RulesTouchListener(RulesFragment rulesFragment) {
    this.rulesFragment = rulesFragment;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    rulesFragment.scaleDetector.onTouchEvent(event);
    return true;
  }
}
