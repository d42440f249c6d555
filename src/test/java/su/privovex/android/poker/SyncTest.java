/*
 * Exercises the app's database sync end to end under Robolectric: a local Server answers the byte
 * protocol from a map of names to a time and a zip, while helpers build backup zips through
 * PokerStore, read back player names, count listed games and drive the UUID field. Most tests fill
 * the server or an intent first, then start or drive MainActivity, let pending work finish with
 * AppTestSupport.drain, and check the stored preference, the UUID and what the Games list shows.
 * backup empties every table after zipping, so the store starts blank and any data seen later came
 * from an import.
 */
package su.privovex.android.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClientImpl;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipOutputStream;

import app.players.PokerStore;
import app.players.ServerConnection;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Name the app asks the server for under the test UUID; as the NEWUUID1 test shows, a UUID
     * sits between "PokerDB." and ".zip".
     */
    static final String DEVICE = "PokerDB.0123456789ABCDEF.zip";

    /** Answers the sync protocol on 127.0.0.1:3239 from names to (time, zip); an unknown name gets no answer. */
    static final class Server implements AutoCloseable {
        /**
         * Port 3239 on loopback with a backlog of 50; the constructor throws when the port is
         * already bound, and close in try-with-resources frees it for the next test.
         */
        final ServerSocket socket = new ServerSocket(3239, 50, InetAddress.getLoopbackAddress());
        /**
         * Filled by put; serve answers only names present in times.
         */
        final Map<String, Long> times = new ConcurrentHashMap<>();
        final Map<String, byte[]> zips = new ConcurrentHashMap<>();
        /**
         * One entry per command served, as the name, a space and the command in lower-case hex,
         * read by saw.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * A count of zero lets serve go on at once; a test swaps in a latch of one to hold every
         * answer until it counts down.
         */
        CountDownLatch gate = new CountDownLatch(0);

        Server() throws IOException {
            // Accept loop: each connection gets its own thread, and the loop ends once close makes
            // accept throw on the closed socket.
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket s = socket.accept();
                        new Thread(() -> serve(s)).start();
                    } catch (IOException ignored) {
                    }
                }
            });
            // Daemon, so a server left open cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Returns this so a test can chain it onto the constructor inside try-with-resources.
         */
        Server put(String name, long time, byte[] zip) {
            times.put(name, time);
            zips.put(name, zip);
            return this;
        }

        void serve(Socket socket) {
            try (socket) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                // Waits before reading anything, so while the gate is closed the client blocks on
                // its first answer.
                gate.await();
                // A different first byte fails the assertion and ends this connection without an
                // answer.
                assertEquals(0xFB, in.read());
                ByteArrayOutputStream name = new ByteArrayOutputStream();
                // Reads the name up to a zero byte or the end of stream; the zero byte is consumed
                // and not kept.
                for (int b; (b = in.read()) > 0; ) name.write(b);
                String key = name.toString("UTF-8");
                // Serves commands until the client closes its side; for a name not in times the
                // loop never runs, so the socket closes with no reply and the client's read fails.
                for (int cmd; (cmd = in.read()) >= 0 && times.containsKey(key); out.flush()) {
                    log.add(key + " " + Integer.toHexString(cmd));
                    // 0xF9 answers the stored time; every other command takes the zip length,
                    // which is written only for 0xFE.
                    long value = cmd == 0xF9 ? times.get(key) : zips.get(key).length;
                    // Little-endian: 0xF9 writes eight bytes, 0xFE four, others none. For example
                    // time 0x2_8000_0001 goes out as 01 00 00 80 02 00 00 00.
                    for (int i = 0; i < (cmd == 0xF9 ? 8 : cmd == 0xFE ? 4 : 0); i++) out.write((int) (value >>> (8 * i)));
                    // After its 4-byte length, 0xFE sends the zip itself; an empty zip sends
                    // length 0 and nothing more.
                    if (cmd == 0xFE) out.write(zips.get(key));
                }
            } catch (Exception ignored) {
            }
        }

        /** Waits up to 5 s for the entry to be logged. */
        boolean saw(String entry) throws InterruptedException {
            for (int i = 0; i < 500 && !log.contains(entry); i++) Thread.sleep(10);
            return log.contains(entry);
        }

        @Override
        public void close() throws IOException {
            // Closing makes accept throw and ends the accept loop; connections already accepted
            // keep their own threads.
            socket.close();
        }
    }

    /** Stores a game of the named players through the app, zips the database as the send-DB path does, then empties it. */
    static byte[] backup(String... names) throws Exception {
        PokerStore store = Application.store;
        ContentValues values = new ContentValues();
        values.put("cards", 2);
        values.put("date", 1L);
        values.put("duration", 0L);
        // One game row; its id links each player below through gamePlayer.
        long game = store.insertRow("game", values);
        for (String name : names) {
            values.put("name", name);
            long player = store.insertRow("player", values);
            values.put("game", game);
            values.put("player", player);
            store.insertRow("gamePlayer", values);
        }
        // backupToZip writes a file; its bytes are copied out before the tables are cleared.
        byte[] zip = Files.readAllBytes(store.backupToZip().toPath());
        // Empties every table so the test starts from a blank store and anything seen afterwards
        // came from importing this zip.
        for (String table : PokerStore.tableNames) store.database.delete(table, null, null);
        return zip;
    }

    static List<String> players() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = Application.store.query("player", null, null, null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        // Natural order, so checks don't depend on the order of rows in the table.
        names.sort(null);
        return names;
    }

    /** Opens the Games list from the menu and returns how many games it shows. */
    static int gamesShown(MainActivity activity) throws Exception {
        activity.findViewById(R.id.button_games).performClick();
        AppTestSupport.drain();
        RecyclerView list = activity.findViewById(R.id.list_games);
        // RecyclerView adds child views only while laid out and Robolectric runs no layout pass by
        // itself, so the list is laid out on a 1080×1920 area; getChildCount then counts the rows
        // that fit, which matches the game count for the few games these tests make.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    /** Owns "send_db" so the UUID field shows, and starts the app. */
    static MainActivity startOwningSendDb() throws Exception {
        // ownForTest adds to the last billing client made and throws when there is none;
        // loadPurchases then has the app read the owned list again before the start.
        BillingClientImpl.ownForTest("send_db");
        Application.instance.billing.loadPurchases();
        return AppTestSupport.start();
    }

    /** Focuses the locked UUID field, unlocks it through the dialog, types the text and ends the edit. */
    static void enterUuid(MainActivity activity, String text) throws Exception {
        EditText uuid = activity.findViewById(R.id.uuid);
        // Focusing the locked field is what opens the unlock dialog; TYPE_NULL shows it takes no
        // typing yet.
        assertTrue(uuid.requestFocus());
        assertEquals(InputType.TYPE_NULL, uuid.getInputType());
        // Confirms the dialog; the drain lets its click handler run before the input type is
        // checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.drain();
        assertEquals(InputType.TYPE_CLASS_TEXT, uuid.getInputType());
        uuid.setText(text);
        // DONE commits the text; the drain then lets the work it starts finish.
        uuid.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.drain();
    }

    @Test
    public void startFetchesZipPlacedForDeviceUuid() throws Exception {
        // Waits for an empty task to run on Application.executor before the server opens, so
        // start-up work queued there gets under way first.
        Application.executor.submit(() -> { }).get();
        try (Server server = new Server().put(DEVICE, 5000L, backup("Ann", "Bob"))) {
            // Holds the server's answer so the updating snackbar stays up long enough to be
            // checked.
            server.gate = new CountDownLatch(1);
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // Polls up to 300 × 10 ms = 3 s, idling the main looper each time so the snackbar can
            // be posted.
            for (int i = 0; i < 300 && Logger.notification == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Snackbar updating = Logger.notification;
            assertEquals(activity.getString(R.string.update_db_from_server),
                    ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
            // Releases the answer; after the drain the snackbar is gone, the stored update time
            // equals the server's 5000 and the zip's single game is listed.
            server.gate.countDown();
            AppTestSupport.drain();
            assertFalse(updating.isShownOrQueued());
            assertEquals(5000L, activity.getSharedPreferences("GLOBAL", 0).getLong("last update", 0));
            assertEquals(1, gamesShown(activity));
        }
    }

    @Test
    public void downloadImportsOnlyWhenForcedOrNewer() throws Exception {
        Application.executor.submit(() -> { }).get();
        try (Server server = new Server().put(DEVICE, 5000L, backup("Ann", "Bob"))) {
            // Stored time equal to the server's, so start-up does not import and the Games button
            // stays disabled.
            Application.instance.getSharedPreferences("GLOBAL", 0).edit().putLong("last update", 5000L).apply();
            MainActivity activity = AppTestSupport.start();
            assertFalse(activity.findViewById(R.id.button_games).isEnabled());
            // The test expects this call, with both flags true, to import the zip despite the
            // equal time.
            Application.submitTask(Application.uuid, true, true);
            AppTestSupport.drain();
            assertEquals(1, gamesShown(activity));
        }
    }

    @Test
    public void uuidFieldSwitchesToAnotherUuid() throws Exception {
        // Zipped before the app starts, since backup clears the store the activity will read.
        byte[] zip = backup("Ann", "Bob");
        MainActivity activity = startOwningSendDb();
        // The server knows only the new UUID's name, so the listed game can only come from it.
        try (Server server = new Server().put("PokerDB.NEWUUID1.zip", 5000L, zip)) {
            enterUuid(activity, "NEWUUID1");
            assertEquals("NEWUUID1", Application.uuid);
            assertEquals("NEWUUID1", activity.getSharedPreferences("GLOBAL", 0).getString("UUID", null));
            assertEquals(1, gamesShown(activity));
        }
    }

    @Test
    public void uuidOfBadSizeShowsMessageAndEmptyOneClears() throws Exception {
        MainActivity activity = startOwningSendDb();
        // An entry for the device name, with time 0 and an empty zip, so the server answers and
        // logs commands for it; it logs nothing for names it lacks.
        try (Server server = new Server().put(DEVICE, 0L, new byte[0])) {
            // Rejected for its length: the message shows and the UUID stays as it was.
            enterUuid(activity, "SHORT");
            assertEquals(activity.getString(R.string.uuid_bad_size),
                    ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
            assertEquals("0123456789ABCDEF", Application.uuid);
            // An empty UUID is accepted; the test expects the server to log command fc under the
            // old device name and the UUID to become empty.
            enterUuid(activity, "");
            assertTrue(server.saw(DEVICE + " fc"));
            assertEquals("", Application.uuid);
        }
    }

    @Test
    public void openedThenSharedBackupZipsAreMerged() throws Exception {
        // Both zips are made before any activity; each backup empties the store, so it is blank at
        // the first start.
        File viewed = new File(Application.instance.getCacheDir(), "viewed.zip");
        Files.write(viewed.toPath(), backup("Ann", "Bob"));
        File shared = new File(Application.instance.getCacheDir(), "shared.zip");
        Files.write(shared.toPath(), backup("Cid", "Dan"));
        // The first zip arrives as ACTION_VIEW on a file Uri.
        MainActivity first = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(viewed))).setup().get();
        AppTestSupport.drain();
        assertEquals(1, gamesShown(first));
        // The second arrives by ACTION_SEND in EXTRA_STREAM; its game and players are added to the
        // first, not put in their place.
        MainActivity second = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))).setup().get();
        AppTestSupport.drain();
        assertEquals(2, gamesShown(second));
        assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Dan"), players());
    }

    @Test
    public void serverConnectionProtocolErrors() throws Exception {
        // The time has 0x80 in its fourth byte and 0x02 in its fifth, so it round-trips only when
        // all eight bytes are combined without sign extension.
        try (Server server = new Server().put("a", 0x2_8000_0001L, new byte[0])) {
            try (ServerConnection connection = new ServerConnection("a")) {
                assertEquals(0x2_8000_0001L, connection.readServerTime());
                // With a zero-length zip openStream returns null, and the test expects a later
                // readServerTime on the same connection to throw.
                assertNull(connection.openStream());
                assertThrows(IOException.class, connection::readServerTime);
            }
            // The server closes an unknown name's socket without a reply, so the read throws
            // IOException.
            try (ServerConnection connection = new ServerConnection("unknown")) {
                assertThrows(IOException.class, connection::readServerTime);
            }
            ServerConnection closed = new ServerConnection("a");
            closed.close();
            // Using a closed connection throws IOException rather than giving a null stream.
            assertThrows(IOException.class, closed::openStream);
        }
    }

    @Test
    public void importZipInsertsReplacesOrFails() throws Exception {
        PokerStore store = Application.store;
        byte[] zip = backup("Ann", "Bob");
        // Restores Ann and Bob into the store that backup just emptied.
        store.importZip(new ByteArrayInputStream(zip), PokerStore.tableNames, true, true);
        ContentValues values = new ContentValues();
        values.put("name", "Eve");
        // Ann becomes Eve and Bob is deleted, so each flag combination below shows its effect.
        store.updateRows("player", "name='Ann'", values);
        store.database.delete("player", "name='Bob'", null);
        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        // A zip with no entries; importing it changes nothing even with both flags on.
        new ZipOutputStream(empty).close();
        store.importZip(new ByteArrayInputStream(empty.toByteArray()), PokerStore.tableNames, true, true);
        assertEquals(Arrays.asList("Eve"), players());
        // Both flags off: nothing is added or changed.
        store.importZip(new ByteArrayInputStream(zip), PokerStore.tableNames, false, false);
        assertEquals(Arrays.asList("Eve"), players());
        // Third flag alone: the missing Bob is added back, while the changed row keeps Eve.
        store.importZip(new ByteArrayInputStream(zip), PokerStore.tableNames, true, false);
        assertEquals(Arrays.asList("Bob", "Eve"), players());
        // Fourth flag alone: Eve is overwritten with Ann from the zip, and Bob, already present,
        // stays.
        store.importZip(new ByteArrayInputStream(zip), PokerStore.tableNames, false, true);
        assertEquals(Arrays.asList("Ann", "Bob"), players());
    }
}
