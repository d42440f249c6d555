/*
 * The main menu: its buttons open other screens through MenuClickListener codes 0 to 4, with a
 * support button, a version label and a read-only UUID field. While resumed it observes
 * DatabaseHelper.databaseChanged, queues a database download and a refresh on the shared executor,
 * and shows a send-database button once games exist. Purchase state of the two send_db products
 * picks that button's icon and decides whether the UUID row is visible. showPurchaseDialog looks
 * up a product's price for the confirmation dialog.
 */
package su.privovex.android.poker;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

import util.RefreshTask;
import util.ViewObserver;

import app.players.BuyClickListener;
import app.players.DatabaseHelper;
import app.players.FragmentUpdateTask;
import app.players.MenuClickListener;
import app.players.PokerStore;
import app.players.SupportClickListener;
import app.players.UuidEditorActionListener;
import app.players.UuidFocusListener;

import payments.BillingListener;
import payments.BillingManager;

import java.util.List;

public class MenuFragment extends Fragment {
    public static final int DEFAULT_CODE = 0;
    public Button gamesButton;
    public Button continueButton;

    public final View.OnClickListener supportClickListener = SupportClickListener.INSTANCE;
    /**
     * Posts a FragmentUpdateTask to the main looper, so the update runs on the UI thread whatever
     * thread calls onChanged. Purchase callbacks are ignored here.
     */
    public final BillingListener billingListener = new BillingListener() {
        @Override
        public void onChanged(String skuType) {
            new Handler(Looper.getMainLooper()).post(new FragmentUpdateTask(MenuFragment.this));
        }

        @Override
        public void onPurchased(String sku, String token) {}
    };

    /**
     * Code 5 is the send-database action used by the floating action button.
     */
    public final View.OnClickListener sendDbClickListener = new MenuClickListener(this, 5);

    @Override
    public void onResume() {
        super.onResume();
        LiveData databaseChanged = DatabaseHelper.databaseChanged;
        LifecycleOwner owner = getViewLifecycleOwner();
        // Needs the view's lifecycle owner, so this throws when no view exists. onPause removes the
        // observers again.
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // The observer is tied to the view's lifecycle and is removed again in onPause.
        databaseChanged.observe(owner, new ViewObserver(this));
        // With the flag order used by submitTask, this reaches DbDownloadTask as force=false,
        // notifyChange=true.
        Application.submitTask(Application.uuid, true, false);
        // The executor has one thread, so this refresh runs after the download queued just above.
        Application.executor.execute(RefreshTask.INSTANCE);
        if (Application.store.getGameCount() >= 1) {
            BillingManager billing = Application.instance.billing;
            // The payment icon shows while neither send_db product is purchased; otherwise the
            // share icon is used. The listener is the same either way.
            Application.setFabAction(getActivity(), (billing.findPurchase("send_db") == null && billing.findPurchase("send_db_") == null) ? R.drawable.ic_baseline_payment_24 : android.R.drawable.ic_menu_share, R.string.send_db, sendDbClickListener);
            return;
        }
        // With no games the send button stays hidden.
        Application.hideFab(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        LiveData databaseChanged = DatabaseHelper.databaseChanged;
        LifecycleOwner owner = getViewLifecycleOwner();
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        databaseChanged.removeObservers(owner);
    }

    /**
     * Scans the loaded product details for the first one whose id matches. price stays null when
     * no details are loaded or none match.
     */
    public final void showPurchaseDialog(String product) {
        BillingManager billing = Application.instance.billing;
        String price = null;
        List<SkuDetails> details = billing.skuDetails;
        if (details != null) {
            for (SkuDetails info : details) {
                if (info.a().equals(product)) {
                    price = info.b.optString("price");
                    break;
                }
            }
        }
        // With a price, the pay button shows it through a format string. Otherwise it shows the
        // not-available text, but BuyClickListener still gets the null price.
        String yes = price != null ? getResources().getString(R.string.pay, price) : getString(R.string.payment_not_available);
        new AlertDialog.Builder(getContext()).setCancelable(true)
                .setTitle(R.string.purchase_action_warning_title)
                .setIcon(R.mipmap.ic_launcher_round)
                .setMessage(R.string.purchase_action_warning_message)
                .setPositiveButton(yes, new BuyClickListener(MenuFragment.this, price, billing, product))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.version);
        title.setText(view.getContext().getString(R.string.version, "1.8.6", "release"));
        PokerStore store = Application.store;
        view.findViewById(R.id.button_new_game).setOnClickListener(new MenuClickListener(this, DEFAULT_CODE));
        continueButton = view.findViewById(R.id.button_continue_game);
        // Continue is enabled only with a current game, and the games list only when at least one
        // game is stored. Both are set once, when the view is created.
        continueButton.setEnabled(store.currentGame != null);
        continueButton.setOnClickListener(new MenuClickListener(this, 1));
        gamesButton = view.findViewById(R.id.button_games);
        gamesButton.setEnabled(store.getGameCount() > 0);
        gamesButton.setOnClickListener(new MenuClickListener(this, 2));
        view.findViewById(R.id.button_players).setOnClickListener(new MenuClickListener(this, 3));
        view.findViewById(R.id.button_rules).setOnClickListener(new MenuClickListener(this, 4));
        view.findViewById(R.id.button_support).setOnClickListener(supportClickListener);
        EditText uuid = view.findViewById(R.id.uuid);
        uuid.setText(Application.uuid);
        // TYPE_NULL stops the soft keyboard from opening for the field; focus and editor actions
        // go to the listeners below.
        uuid.setInputType(InputType.TYPE_NULL);
        uuid.setOnFocusChangeListener(new UuidFocusListener(MenuFragment.this, uuid));
        uuid.setOnEditorActionListener(new UuidEditorActionListener(MenuFragment.this, uuid));
        BillingManager billing = Application.instance.billing;
        
        // Hide the UUID unless a payment succeeded.
        if (billing.findPurchase("send_db") != null || billing.findPurchase("send_db_") != null) {
            return;
        }
        
        final View layout = view.findViewById(R.id.layout_uuid);
        // INVISIBLE keeps the row's space in the layout, so showing it later does not shift the
        // other views.
        layout.setVisibility(View.INVISIBLE);
        // onChanged re-checks both products and can hide the row again. onPurchased only reveals
        // the row, and only for the two send_db ids.
        BillingListener listener = new BillingListener() {
            @Override
            public void onChanged(String skuType) {
                layout.setVisibility((billing.findPurchase("send_db") != null || billing.findPurchase("send_db_") != null) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPurchased(String productId, String result) {
                if (productId.equals("send_db") || productId.equals("send_db_")) {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        };
        if (!billing.listeners.contains(listener)) {
            billing.listeners.add(listener);
        }
    }
}
