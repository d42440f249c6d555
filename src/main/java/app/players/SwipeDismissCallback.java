/*
 * ItemTouchHelper callback that allows horizontal swipes but no dragging, and reports a swiped
 * row's adapter position to an ItemRemoveListener. While swiping, onChildDraw moves the row and
 * fades it in proportion to the distance. In other states it lifts the active row above its
 * siblings, saving its elevation in a view tag. clearView undoes every change and notifies
 * Refreshable holders.
 */
package app.players;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import su.privovex.android.poker.R;

/**
 * This callback controls the dismissal of an item by swiping it away horizontally.
 */
public class SwipeDismissCallback extends ItemTouchHelper.Callback {

  public final ItemRemoveListener actions;

  /**
   * Creates an instance of this ItemTouchHelper callback.
   */
  public SwipeDismissCallback(ItemRemoveListener interactionListener) {
    this.actions = interactionListener;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Drag flags are 0, so rows are never dragged; swipes go left or right.
    return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // The position may be RecyclerView.NO_POSITION if the adapter changed since the last layout,
    // so the listener must cope with it.
    actions.onRemoveItem(viewHolder.getAdapterPosition());
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Restores the elevation saved in onChildDraw and clears the tag, so the next lift saves a
    // fresh value; translation and alpha also return to rest.
    View view = viewHolder.itemView;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
      if (tag instanceof Float) {
        ViewCompat.setElevation(view, (float) tag);
      }
      view.setTag(R.id.item_touch_helper_previous_elevation, null);
    }
    view.setTranslationX(0f);
    view.setTranslationY(0f);
    viewHolder.itemView.setAlpha(1f);
    if (viewHolder instanceof Refreshable) {
      ((Refreshable) viewHolder).onRefreshEnd();
    }
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Alpha falls linearly with distance: a swipe of half the row's width gives 0.5.
      float absDX = Math.abs(dX), alpha = 1f - absDX / viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
      viewHolder.itemView.setTranslationX(dX);
    } else {
      View view = viewHolder.itemView;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (isCurrentlyActive) {
          Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
          // The tag is null only on the first active frame, so the original elevation is saved
          // once.
          if (tag == null) {
            float originalElevation = ViewCompat.getElevation(view);
            float maxElevation = 0f;
            for (int i = 0, childCount = recyclerView.getChildCount(); i < childCount; i++) {
              View child = recyclerView.getChildAt(i);
              if (child != view) {
                float elevation = ViewCompat.getElevation(child);
                if (elevation > maxElevation) {
                  maxElevation = elevation;
                }
              }
            }
            // One unit above the highest sibling keeps the moving row drawn on top.
            ViewCompat.setElevation(view, maxElevation + 1.0f);
            view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
          }
        }
      }
      view.setTranslationX(dX);
      view.setTranslationY(dY);
    }
  }
}
