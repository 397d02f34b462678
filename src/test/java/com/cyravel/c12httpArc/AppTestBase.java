/*
 * Base class for the Robolectric tests. Before each test it clears the app's static state and
 * starts a C12Device, and after the test it stops the device. Tests call configure to save the
 * device's ports into the app's config, meter to store an item with one page, and openPages to
 * launch the pages activity and poll until its table fills. table, rowText and query turn the
 * drawn UI and database rows into plain strings for assertions. waitFor is how replies from
 * network threads reach the UI: it drains the main looper repeatedly for up to 25 seconds.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import c12.C12Device;

/** Runs the app under Robolectric against the C12 device stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The device starts with these credentials and configure saves them, so log-in succeeds unless
     * a test changes one side.
     */
    static final String USER = "admin", PASS = "secret";
    C12Device device;
    Application app;

    @Before
    public void startDevice() throws Exception {
        // the app keeps its state in statics, which outlive one test's application
        setStatic(ItemDatabase.class, "instance", null);
        // Dropping the singletons makes each test open the database of its own Application. A zero
        // serialNumber is what the tests read as "not logged in".
        setStatic(ArchiveClient.class, "instance", null);
        setStatic(ArchiveClient.class, "serialNumber", 0);
        setStatic(ReceiveMessageActivity.class, "reAuthPending", false);
        ArchiveClient.setC12Name("");
        CreateMessageActivity.parentId = 0;
        CreateMessageActivity.parentName = "";
        CreateMessageActivity.listMode = true;
        app = RuntimeEnvironment.getApplication();
        // The device's actual ports are read back later through httpPort and controlPort and are
        // never fixed here.
        device = new C12Device("УСПД-7", USER, PASS, forms()).start(0, 0);
    }

    @After
    public void stopDevice() throws Exception {
        device.stop();
    }

    /** Forms the device holds at start. */
    String forms() {
        // Subclasses override this to seed the device with forms. This base class passes null.
        return null;
    }

    /** Points the app at the stand-in through its own CONF row, as MainConfig saves it. */
    void configure(int deviceType) {
        // A bare activity serves as the context, because saveConfig starts the list screen from
        // it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // deviceType 0 talks HTTP and 1 uses the control port, whose number is passed last.
        ItemDatabase.saveConfig(screen, "127.0.0.1", device.httpPort(), USER, PASS, deviceType, 0, device.controlPort());
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the list that saveConfig opened
    }

    /** A meter with one page, as NewMeter and NewColumn store them. */
    int meter(String name, int type, int ppRi, int pkRi, int tar, int power) {
        // getItemByName makes the new item current, and AppState.getItemId then reads its id, so
        // these two calls must stay in this order.
        ItemDatabase.insertItem(app, name, "", 1, 0);
        ItemDatabase.getItemByName(app, name);
        int id = AppState.getItemId();
        // Arguments after the name are ppRi, pkRi, num 1, tar, type, kf 1, power, then two fixed
        // values.
        ItemDatabase.insertColumn(app, id, "Страница", ppRi, pkRi, 1, tar, type, 1, power, 1, 7);
        return id;
    }

    /** Opens the meter's pages as a tap in the list does, and waits for the first page's table. */
    ReceiveMessageActivity openPages(String name, int minRows) {
        ReceiveMessageActivity pages = openPagesNoWait(name);
        // Rows arrive only after the reply, so the test polls rather than checking once.
        waitFor("the page's table", () -> pageTable(pages).getChildCount() >= minRows);
        return pages;
    }

    ReceiveMessageActivity openPagesNoWait(String name) {
        // Same extras as a tap on the first list row.
        Intent intent = new Intent(app, ReceiveMessageActivity.class)
                .putExtra("Item_name", name).putExtra("Item_position", "0");
        // laid out before onResume sends the first request, as a phone draws its first frame
        // before a reply comes back
        ReceiveMessageActivity pages = Robolectric.buildActivity(ReceiveMessageActivity.class, intent)
                .create().start().postCreate(null).visible().resume().postResume().get();
        return pages;
    }

    static DataFragment page(ReceiveMessageActivity pages) {
        // Assumes the fragment manager lists fragments in pager order, so the current item's index
        // picks the visible page.
        return (DataFragment) pages.getSupportFragmentManager().getFragments().get(pages.pager.getCurrentItem());
    }

    static TableLayout pageTable(ReceiveMessageActivity pages) {
        // Before any fragment exists, an empty table lets polls see zero rows instead of failing.
        if (pages.getSupportFragmentManager().getFragments().isEmpty()) return new TableLayout(pages);
        return page(pages).tableView;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String query(String sql) {
        // Columns are joined by ',' and each row ends with ';'. Rows (1,a) and (2,b) give
        // "1,a;2,b;", and no rows give "".
        android.database.Cursor c = ItemDatabase.getDatabase().rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "," : "").append(c.getString(i));
            out.append(";");
        }
        c.close();
        return out.toString();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class. A null target works because
        // the fields are static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts the activity that the given one asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // Consumes the next started intent, so calling follow twice moves to the following one.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
            fail("expected " + expected.getSimpleName() + ", got " + next);
        // setup runs the full lifecycle through resume.
        return Robolectric.buildActivity(expected, next).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (replies arrive from other threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        // A 25-second deadline, with idle passes about 20 ms apart.
        long end = System.currentTimeMillis() + 25000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickRow(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row for each call.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The drawn table as text: one line per row, cells separated by '|'. */
    static List<String> table(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            // Non-row children, such as a progress bar, are skipped, so a table holding only those
            // reads as empty.
            if (!(table.getChildAt(r) instanceof TableRow)) continue;
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                if (c > 0) line.append('|');
                // A cell that is not a TextView still gets its separator but adds no text, which
                // keeps column positions aligned.
                if (row.getChildAt(c) instanceof TextView)
                    line.append(((TextView) row.getChildAt(c)).getText().toString().trim());
            }
            rows.add(line.toString());
        }
        return rows;
    }
}
