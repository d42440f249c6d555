package su.privovex.android.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import billingflow.BuyResult;
import payments.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Stores a game as New game does, then starts the app so RefreshTask loads it. */
    private static MainActivity startWithGame() throws Exception {
        // Without a game row the menu hides the FAB, because it is only set when the game count is
        // at least 1.
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("duration", 0L);
        values.put("cards", 1);
        Application.store.insertRow("game", values);
        return AppTestSupport.start();
    }

    private static int fabIcon(Activity activity) {
        ImageView fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Asserts the FAB is visible, then returns the drawable resource it was created from, to
        // compare with the payment and share icons.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    private static boolean shows(View view, String text) {
        // A TextView counts only if its text matches exactly and it is shown; ViewGroups are
        // searched depth-first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Confirms the purchase dialog; answers what BillingManager logged of the result. */
    private static String buy(MainActivity activity) throws Exception {
        activity.findViewById(R.id.fab).performClick();
        AppTestSupport.drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button pay = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pay $0.99", pay.getText().toString());
        // System.err is swapped for a buffer around the click so the failure line BillingManager
        // prints can be returned; finally restores it even if the click throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            pay.performClick();
            AppTestSupport.drain();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    public void unpaidSendDbOffersPurchaseThatIsRefused() throws Exception {
        MainActivity activity = startWithGame();
        assertEquals(R.drawable.ic_baseline_payment_24, fabIcon(activity));
        // Code 3 means onPurchasesUpdated took its failure branch: the message is shown and, as 3
        // is not 7, purchases are not reloaded.
        assertTrue(buy(activity).contains("purchase failed: 3 "));
        assertTrue(shows(activity.getWindow().getDecorView(), "Purchase failed"));
        // layout_uuid stays invisible while send_db is unowned and turns visible once it is owned,
        // as the later tests check.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_uuid).getVisibility());
        assertFalse(Application.instance.billing.isPurchased("send_db"));
    }

    @Test
    public void buyWhileDisconnectedReportsFailure() throws Exception {
        MainActivity activity = startWithGame();
        // With the connection ended the flow fails with code -1, which takes the same failure
        // branch.
        BillingClientImpl.instance.endConnection();
        assertTrue(buy(activity).contains("purchase failed: -1 "));
        assertTrue(shows(activity.getWindow().getDecorView(), "Purchase failed"));
    }

    @Test
    public void ownedSendDbSharesDatabaseZip() throws Exception {
        // Owned and reloaded before start, so the menu finds the purchase and shows the share
        // icon.
        BillingClientImpl.ownForTest("send_db");
        Application.instance.billing.loadPurchases();
        MainActivity activity = startWithGame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_uuid).getVisibility());
        assertEquals(android.R.drawable.ic_menu_share, fabIcon(activity));
        activity.findViewById(R.id.fab).performClick();
        AppTestSupport.drain();
        Intent intent = shadowOf(Application.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("su.privovex.android.poker.cache_provider", uri.getAuthority());
        // Left open: Robolectric's ParcelFileDescriptor.close needs java.io opened to it.
        InputStream shared = activity.getContentResolver().openInputStream(uri);
        // The shared file is a zip whose first entry, poker, starts with the SQLite file header.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(shared.readAllBytes()));
        assertEquals("poker", zip.getNextEntry().getName());
        assertEquals("SQLite format 3", new String(zip.readNBytes(15)));
    }

    /** Answers one purchase check: reads the purchase's JSON, then sends reply. */
    private static Thread answer(ServerSocket server, String reply) {
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                // Reads until the braces of the first JSON object balance or the stream ends; the
                // app keeps its output open, so waiting for end of stream would block.
                int depth = 0;
                int c;
                do {
                    c = in.read();
                    depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                } while (c >= 0 && depth > 0);
                // Closing the socket at the end of the try ends the answer, which the app reads
                // until close.
                socket.getOutputStream().write(reply.getBytes());
            } catch (IOException e) {
                // Thrown on the server thread, so it does not fail the test itself; the assertions
                // on the outcome do.
                throw new UncheckedIOException(e);
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void purchaseCheckServerDecides() throws Exception {
        MainActivity activity = startWithGame();
        BillingManager billing = Application.instance.billing;
        Purchase purchase = new Purchase("{\"productId\":\"send_db\",\"purchaseToken\":\"tok-1\",\"developerPayload\":\"x\"}");
        // Backlog 1 and one accepted connection per answer call, so each check needs its own
        // answer call before onPurchasesUpdated.
        try (ServerSocket server = new ServerSocket(3236, 1, InetAddress.getByName("127.0.0.1"))) {
            answer(server, "REFUSED");
            // Code 0 with send_db unowned sends the purchase to the check server in a
            // BackgroundTask on the executor; drain waits for it and for the posted answer.
            billing.onPurchasesUpdated(new BuyResult(0, ""), Collections.singletonList(purchase));
            AppTestSupport.drain();
            assertFalse(billing.isPurchased("send_db"));
            // REFUSED is not the token tok-1, so the not-confirmed message is shown and no
            // purchase is added.
            assertTrue(shows(activity.getWindow().getDecorView(), "The purchase could not be confirmed"));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_uuid).getVisibility());

            answer(server, "tok-1");
            // The purchase is still unowned, so it is checked again; the trimmed answer now equals
            // tok-1, and the purchase is added and the listeners are told.
            billing.onPurchasesUpdated(new BuyResult(0, ""), Collections.singletonList(purchase));
            AppTestSupport.drain();
            assertTrue(billing.isPurchased("send_db"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_uuid).getVisibility());
        }
    }
}
