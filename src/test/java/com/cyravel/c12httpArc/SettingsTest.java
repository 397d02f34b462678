/*
 * These tests cover setup from a c12arc link, the connection form, the access code that guards the
 * protected menu actions, and the archive date. They run against the device that the test base
 * starts. The checks look at toasts, the next started activity, the dialogs that appear, and the
 * static state of ArchiveClient and ItemDatabase.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Link setup, connection settings, access code and the archive date. */
public class SettingsTest extends AppTestBase {
    @Test
    public void linkFillsFieldsAndSaveStoresConf() {
        // opened without a link, the fields stay empty
        assertEquals("", ((TextView) start(MainActivity.class, new Intent()).findViewById(R.id.deep_IP_address)).getText().toString());
        configure(1);
        // The mobile parameter packs address, port, user and password, joined by '-'.
        Uri link = Uri.parse("c12arc://setup?mobile=127.0.0.1-" + device.httpPort() + "-" + USER + "-" + PASS);
        MainActivity setup = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, link));
        assertEquals("127.0.0.1", ((TextView) setup.findViewById(R.id.deep_IP_address)).getText().toString());
        assertEquals(PASS, ((TextView) setup.findViewById(R.id.edit_deep_user_pass)).getText().toString());
        // Port 0 is refused with a toast, and no activity is started.
        type(setup, R.id.deep_IP_port, "0");
        setup.onSaveClick(null);
        assertTrue(toasted("Получен неверный номер порта!"));
        assertNull(shadowOf(setup).getNextStartedActivity());
        type(setup, R.id.deep_IP_port, String.valueOf(device.httpPort()));
        setup.onSaveClick(null);
        // address, port, user and password from the link; the protocol and the rest as the client had it
        assertTrue(ArchiveClient.getConfigSummary().startsWith("127.0.0.1," + device.httpPort() + "," + USER + "," + PASS + ",1,"));
        assertEquals(CreateMessageActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainConfigSavesAndClientTakesNewAddress() {
        configure(0);
        MainConfig config = start(MainConfig.class, new Intent());
        assertEquals(String.valueOf(device.httpPort()), ((TextView) config.findViewById(R.id.edit_IP_port)).getText().toString());
        // Both 300 (above 255) and 3000000000 (beyond int range) give the same address toast.
        for (String address : new String[] {"300", "3000000000"}) {
            type(config, R.id.edit_C12Plus_adr, address);
            shadowOf(config).clickMenuItem(R.id.action_config_save);
            assertTrue(toasted("Не верный адрес УСПД (0-255)"));
        }
        type(config, R.id.edit_C12Plus_adr, "5");
        type(config, R.id.edit_IP_address, "localhost");
        shadowOf(config).clickMenuItem(R.id.action_config_save);
        // The base URL is built as http, the host and the device's port. The group comes from the
        // saved address 5.
        assertEquals("http://localhost:" + device.httpPort(), ArchiveClient.getBaseUrl());
        assertEquals(5, ArchiveClient.getGroup());
        assertTrue(config.isFinishing());
        // the new address answers
        String[] name = {null};
        // The reply comes back through the callback, so the test polls until the name is set.
        ArchiveClient.dispatch(0, "", r -> name[0] = r.text, 0);
        waitFor("the device's name", () -> name[0] != null);
        assertEquals("УСПД-7", name[0]);
    }

    @Test
    public void accessCodeGuardsProtectedActions() {
        configure(0);
        CreateMessageActivity list = start(CreateMessageActivity.class, new Intent());
        // The accepted code is derived here from the running device's control port.
        String code = "terces" + (device.controlPort() + 1);
        shadowOf(list).clickMenuItem(R.id.action_create_table);
        // A wrong code gives a toast and starts nothing.
        answerCode("1234");
        assertTrue(toasted("Неверный код доступа!"));
        assertNull(shadowOf(list).getNextStartedActivity());
        shadowOf(list).clickMenuItem(R.id.action_create_table);
        answerCode(code);
        assertEquals(NewMeter.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // accepted once: no question until the code is erased
        ShadowDialog.reset();
        shadowOf(list).clickMenuItem(R.id.action_delete_table);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(DeleteItem.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // After the code is erased, the next protected action asks for it again, and nothing is
        // started yet.
        shadowOf(list).clickMenuItem(R.id.action_erase_password);
        shadowOf(list).clickMenuItem(R.id.action_edit_table);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Fills the code dialog's UserPass field and confirms it, then lets the check run.
     */
    static void answerCode(String code) {
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.UserPass)).setText(code);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void datePickerStoresDateAndInvalidDatesAreRefused() {
        configure(0);
        CreateMessageActivity list = start(CreateMessageActivity.class, new Intent());
        list.onClickDone(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0, so 1 is February. The toast shows 29.02.2024.
        picker.updateDate(2024, 1, 29);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(toasted("Выбрана дата: 29.02.2024"));
        // setDate counts months from 1 and refuses 29.2.2023 (not a leap year), 31 April and month
        // 13. A refused call leaves the earlier day, 29, in place.
        assertFalse(ItemDatabase.setDate(2023, 2, 29));
        assertFalse(ItemDatabase.setDate(2024, 4, 31));
        assertFalse(ItemDatabase.setDate(2024, 13, 1));
        assertEquals(29, ItemDatabase.getSelectedDay());
        // A two-digit year is read as 2000 plus that year.
        assertTrue(ItemDatabase.setDate(24, 12, 31));
        assertEquals(2024, ItemDatabase.getSelectedYear());
    }
}
