/*
 * Shows the rules text with pinch-to-zoom and, while the screen is visible, turns the FAB into a
 * support action. onViewCreated builds a ScaleGestureDetector that rescales the text. A
 * RulesTouchListener built with this fragment is attached to the same text view. The detector and
 * the running scale are kept in public fields on the fragment.
 */
package su.privovex.android.poker;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.players.RulesClickListener;
import app.players.RulesTouchListener;

public class RulesFragment extends Fragment {
    public static final int NONE_INDEX = 0;

    public final OnClickListener supportClickListener = RulesClickListener.INSTANCE;

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        Application.setFabAction(activity, android.R.drawable.ic_dialog_email, R.string.support, supportClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rules, container, false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The same TV-only padding as the other screens: 48 dp at the sides, 27 dp at the bottom
        // and half of that on top.
        UiModeManager uiManager = (UiModeManager)view.getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int padding48 = (int)(48 * metrics.density + 0.5f);
            int padding27 = (int)(27 * metrics.density + 0.5f);
            view.setPadding(padding48, padding27 / 2, padding48, padding27);
        }

        final TextView textView = view.findViewById(R.id.text);
        scaleDetector = new ScaleGestureDetector(textView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                // Each scale factor multiplies into a running value clamped to 1..3, and the text
                // size is 20 sp times that value. For example, 2.5 × 1.5 = 3.75 clamps to 3,
                // giving 60 sp. Returning true marks the event handled, so the next factor is
                // measured from here.
                textScale *= scaleGestureDetector.getScaleFactor();
                textScale = Math.max(1, Math.min(textScale, 3));
                textView.setTextSize(20 * textScale);
                return true;
            }
        });
        textView.setOnTouchListener(new RulesTouchListener(this));
    }

    public ScaleGestureDetector scaleDetector;
    /**
     * Starts at 1, which maps to 20 sp. It lives on the fragment rather than the view.
     */
    public float textScale = 1.0f;
}
