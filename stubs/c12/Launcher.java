/*
 * Plays the phone's launcher for the README's start command (mvn -q test -Dtest=Launcher): Android is
 * the host, Robolectric plays it. Starts the C12 device stand-in on free loopback ports, sets the app up
 * through its own link (MainActivity, ...?mobile=127.0.0.1-PORT-user-password), launches the activity the
 * manifest names MAIN/LAUNCHER, reads the forms from the device and opens the first meter as a user does,
 * then prints what the screens show: the list (title and rows) and the meter's first page.
 */
package c12;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyravel.c12httpArc.MainActivity;
import com.cyravel.c12httpArc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    // the forms the device holds: a folder with one meter of two pages
    static final String FORMS = "[{'id':1,'name':'Подстанция 1|ТП-12','type':0,'parent':0,'columns':[]},"
            + "{'id':2,'name':'Ввод 1|Счётчик 7','type':1,'parent':1,'columns':["
            + "{'name':'Получасовые','pp_ri':17,'pk_ri':117,'tar':1,'num':1,'type':0,'kf':1,'power':0,'obj':1,'dev':7},"
            + "{'name':'Часовые','pp_ri':17,'pk_ri':117,'tar':0,'num':2,'type':1,'kf':1,'power':0,'obj':1,'dev':7}]}]";

    @Test
    public void start() throws Exception {
        C12Device device = new C12Device("C12-Демо", "admin", "secret", FORMS).start(0, 0);
        Uri link = Uri.parse("c12arc://setup?mobile=127.0.0.1-" + device.httpPort() + "-admin-secret");
        MainActivity setup = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        setup.onSaveClick(null);
        while (shadowOf(setup).getNextStartedActivity() != null) ; // the screens Save opened: the launcher starts the app

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // A real launcher shows every MAIN/LAUNCHER activity as an icon for the user to pick; here
        // the first match is simply taken.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        ActivityController<AppCompatActivity> list = open(launcher, main);
        show(list.get());

        // menu: read the forms from the device, then enter the folder and open the meter
        shadowOf(list.get()).clickMenuItem(R.id.action_read_forms_config);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppCompatActivity reading = open(shadowOf(list.get()).getNextStartedActivity()).get();
        AppCompatActivity forms = null;
        for (long end = System.currentTimeMillis() + 15000; forms == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(reading).getNextStartedActivity();
            if (next != null) list = open(next);
            forms = next != null ? list.get() : null;
        }
        ListView rows = forms.findViewById(R.id.listMeters);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ActivityController<AppCompatActivity> pages = open(shadowOf(forms).getNextStartedActivity());
        TableLayout table = null;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            table = pages.get().findViewById(R.id.tableLayout);
            if (table != null && table.getChildCount() > 48) break;
        }
        System.out.println("== " + pages.get().getSupportActionBar().getTitle() + ": "
                + ((TextView) pages.get().findViewById(R.id.dateSubTitle)).getText());
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) line.append(((TextView) row.getChildAt(c)).getText()).append("  ");
            System.out.println(line.toString().replace('\n', ' ').trim());
        }

        // Back: the list comes to the front again
        pages.pause().stop();
        list.restart().resume();
        list.get().onBackPressed(); // up from the folder to the top of the tree
        show(list.get());
        device.stop();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<AppCompatActivity> open(String name, Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<AppCompatActivity>) Class.forName(name), intent).setup();
    }

    static ActivityController<AppCompatActivity> open(Intent intent) throws Exception {
        return open(intent.getComponent().getClassName(), intent);
    }

    static void show(AppCompatActivity screen) {
        System.out.println("== " + screen.getSupportActionBar().getTitle());
        ListView rows = screen.findViewById(R.id.listMeters);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            System.out.println("  " + ((TextView) row.findViewById(R.id.text_item_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.text_item_subname)).getText());
        }
    }
}
