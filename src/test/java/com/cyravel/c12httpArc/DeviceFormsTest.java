/*
 * Exercises the app's exchanges with the device over HTTP. forms() seeds the device with two items
 * and one page. throughDevice drives a list menu action through its confirmation and optional code
 * dialog, follows into ReceiveMessageActivity and waits until that activity starts the next
 * screen. Other tests cover a refused log-in, meter values read on refresh, a confirmation that
 * arrives after a swipe, and HTTP error replies from a local HttpServer reaching
 * ArchiveClient.dispatch listeners.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Forms read from and written to the device, log-in on demand, values read from the meter. */
public class DeviceFormsTest extends AppTestBase {
    @Override
    String forms() {
        // Names use "name|subname" form, stored as separate ITEMS columns, as the read test shows.
        return "[{'id':1,'name':'Подстанция|ТП-12','type':0,'parent':0,'columns':[]},"
                + "{'id':2,'name':'Ввод|Счётчик 7','type':1,'parent':1,'columns':["
                + "{'name':'Часовые','pp_ri':17,'pk_ri':117,'tar':2,'num':3,'type':1,'kf':2,'power':1,'obj':4,'dev':9}]}]";
    }

    /** Runs the menu action of the list, confirmed, and waits for the list the device's reply opens. */
    void throughDevice(int menu, String code) {
        CreateMessageActivity list = start(CreateMessageActivity.class, new Intent());
        // The menu action first asks for confirmation.
        shadowOf(list).clickMenuItem(menu);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A code, when given, goes into a second dialog's UserPass field.
        if (code != null) {
            ((EditText) dialog().findViewById(R.id.UserPass)).setText(code);
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        ReceiveMessageActivity exchange = follow(list, ReceiveMessageActivity.class).get();
        // peekNextStartedActivity leaves the intent in place for later checks.
        waitFor("the reply", () -> shadowOf(exchange).peekNextStartedActivity() != null);
    }

    @Test
    public void readFormsFromDeviceAfterLogIn() {
        configure(0);
        // This item exists before the read, and afterwards appears only in ITEMS_PREV.
        ItemDatabase.insertItem(app, "Старый", "", 1, 0);
        throughDevice(R.id.action_read_forms_config, null);
        assertEquals("1,Подстанция,ТП-12,0,0;2,Ввод,Счётчик 7,1,1;", query("SELECT _id,name,subname,type,parent FROM ITEMS"));
        assertEquals("Часовые,2,17,117,2,3,1,2,1,4,9;",
                query("SELECT name,item,pp_ri,pk_ri,tar,num,type,kf,power,obj,dev FROM COLUMNS"));
        assertEquals("Старый;", query("SELECT name FROM ITEMS_PREV"));
    }

    @Test
    public void writeFormsToDevice() {
        configure(0);
        // ids with a gap, and a name without subname
        ItemDatabase.insertItem(app, "Удалённый", "", 1, 0);
        ItemDatabase.insertItem(app, "Новый", "", 1, 0);
        // Deleting the first item leaves "Новый" at id 2, with a gap at 1.
        ItemDatabase.deleteItem(app, "Удалённый");
        // The page has item 2, ppRi 117, type 2 and power 3.
        ItemDatabase.insertColumn(app, 2, "Сутки", 117, 117, 1, 0, 2, 1, 3, 0, 0);
        // The code is built from the device's control port, so it differs on each run.
        throughDevice(R.id.action_save_forms_config, "terces" + (device.controlPort() + 1));
        assertTrue(toasted("Настройки форм отправлены в УСПД"));
        // reading them back gives what was written, each page under its own item
        ItemDatabase.deleteItem(app, "Новый");
        throughDevice(R.id.action_read_forms_config, null);
        // The device keeps the gapped id 2 and the empty subname.
        assertEquals("2,Новый,;", query("SELECT _id,name,subname FROM ITEMS"));
        assertEquals("Сутки,2,117,2,3;", query("SELECT name,item,pp_ri,type,power FROM COLUMNS"));
    }

    @Test
    public void wrongDevicePasswordIsNotLoggedIn() {
        ItemDatabase.getInstance(app);
        // The password differs from the device's, so log-in fails.
        ItemDatabase.saveConfig(start(android.app.Activity.class, new Intent()), "127.0.0.1", device.httpPort(), USER, "wrong", 0, 0, 5150);
        meter("Ввод 1", 0, 17, 117, 0, 0);
        ReceiveMessageActivity pages = openPagesNoWait("Ввод 1");
        waitFor("the refusal", () -> "Ошибка приема данных: Вход в систему не выполнен".equals(ShadowToast.getTextOfLatestToast()));
        // No serial number is stored after the refusal.
        assertEquals(0, ArchiveClient.serialNumber);
        // Nothing was drawn but the progress bar.
        assertTrue(table(pageTable(pages)).isEmpty()); // only the progress bar
    }

    @Test
    public void valuesReadFromTheMeterOnRefresh() {
        configure(0);
        // Type 3 takes no tags.
        meter("Ввод 1", 3, 0, 0, 0, 0);
        ReceiveMessageActivity pages = openPagesNoWait("Ввод 1");
        // The fragment must exist before its subtitle view can be looked up.
        android.widget.TextView subtitle = page(pagesWhenReady(pages)).rootView.findViewById(R.id.dateSubTitle);
        // The first request gets "no data", which also shows that log-in is done.
        waitFor("no data yet", () -> subtitle.getText().toString().startsWith("Нет данных на запрос"));
        // The refresh asks the meter for its values.
        pages.onRefreshClickDone(null);
        waitFor("the meter's values", () -> pageTable(pages).getChildCount() >= 4);
        assertEquals("U:|221.7", table(pageTable(pages)).get(1));
        assertEquals("I:|6.75", table(pageTable(pages)).get(2));
    }

    @Test
    public void confirmationArrivingAfterASwipeIsDropped() throws Exception {
        configure(0);
        int id = meter("Ввод 1", 3, 0, 0, 0, 0);
        // A second page of the same type lets the pager swipe to it.
        ItemDatabase.insertColumn(app, id, "Вторая", 0, 0, 2, 0, 3, 1, 0, 1, 8);
        ReceiveMessageActivity pages = pagesWhenReady(openPagesNoWait("Ввод 1"));
        android.widget.TextView subtitle = page(pages).rootView.findViewById(R.id.dateSubTitle);
        waitFor("the first page, logged in", () -> subtitle.getText().toString().startsWith("Нет данных на запрос"));
        pages.onRefreshClickDone(null);
        // Swipes right after the refresh, so the first page's confirmation arrives after the page
        // changed.
        pages.pager.setCurrentItem(1);
        // waitingResponse is private and is read by reflection.
        Field waiting = ReceiveMessageActivity.class.getDeclaredField("waitingResponse");
        waiting.setAccessible(true);
        // Passes once the flag clears, meaning the late confirmation still ended the wait.
        waitFor("the first page's confirmation", () -> {
            try {
                return !waiting.getBoolean(pages);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void errorStatusRepliesReachTheListener() throws Exception {
        // a server that answers with 500 and no body, except to the paths in "answered"
        Set<String> answered = java.util.concurrent.ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", e -> {
            byte[] sert = "{\"sert\":\"ab\"}".getBytes(StandardCharsets.UTF_8);
            // The path without slashes, so "/get_sert" matches "get_sert".
            boolean ok = answered.contains(e.getRequestURI().getPath().replace("/", ""));
            // A length of -1 tells HttpServer to send no body.
            e.sendResponseHeaders(ok ? 200 : 500, ok ? sert.length : -1);
            if (ok) e.getResponseBody().write(sert);
            e.close();
        });
        server.start();
        try {
            ItemDatabase.getInstance(app);
            ItemDatabase.saveConfig(start(android.app.Activity.class, new Intent()), "127.0.0.1", server.getAddress().getPort(), USER, PASS, 0, 0, 5150);
            List<String> results = new ArrayList<>();
            // Eight actions, each with a tag parameter. Every callback records position and text.
            for (int action : new int[] {0, 1, 2, 4, 6, 7, 101, 102})
                ArchiveClient.dispatch(action, "&tag=17", r -> results.add(r.position + " " + r.text), 0);
            // All eight must fail, each reporting its failure to the listener.
            waitFor("every failure", () -> results.size() == 8);
            // From here get_sert answers 200, so action 1 gets past it and fails at the next
            // request, reported with label "usr_chk".
            answered.add("get_sert");
            ArchiveClient.dispatch(1, "", r -> results.add(r.position + " " + r.label), 0);
            waitFor("the log-in's failure", () -> results.size() == 9);
            // Each failure has position -1 and text that starts with the status.
            for (String result : results.subList(0, 8)) assertTrue(result, result.startsWith("-1 HTTP 500"));
            assertEquals("-1 usr_chk", results.get(8));
        } finally {
            server.stop(0);
        }
    }

    static ReceiveMessageActivity pagesWhenReady(ReceiveMessageActivity pages) {
        // Fragments appear only after the activity lays out its pager.
        waitFor("the page", () -> !pages.getSupportFragmentManager().getFragments().isEmpty());
        return pages;
    }
}
