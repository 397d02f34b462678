/*
 * Shows the stored connection settings for editing and saves them back. onCreate sets the title
 * from the device name and calls loadConfig, which spreads the seven comma-separated fields of
 * ArchiveClient's configuration summary over the form. The save menu item runs validateAndSave,
 * which checks every field, writes the values through ItemDatabase.saveConfig and then moves to
 * CreateMessageActivity.
 */
package com.cyravel.c12httpArc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MainConfig extends AppCompatActivity {
    /**
     * Set only by loadConfig, from the raw summary string.
     */
    private String savedConfig="";

    /** Сохранение данных в БД **/
    private boolean validateAndSave() {
/** Адрес и порт **/
        String address = ((TextView) findViewById(R.id.edit_IP_address)).getText().toString();
        // The address is taken as typed with no format check; only the port is parsed.
        String strPort = ((TextView) findViewById(R.id.edit_IP_port)).getText().toString();
        int port;
        try {
            port = Integer.parseInt(strPort, 10);
        } catch (NumberFormatException e) {
            showPortError();
            return false;
        }
        // Ports must lie in 1..65535, so "0" or "70000" fail with the same toast as a non-number.
        if ((port < 1) || (port > 65535)) {
            showPortError();
            return false;
        }
/** имя пользователя **/
        String userName = ((TextView) findViewById(R.id.edit_user_name)).getText().toString();
        int len=userName.length();
        if (len < 1) {
            Toast.makeText(getApplicationContext(),
                    "Не задано имя пользователя!", Toast.LENGTH_SHORT).show();
            return false;
        }
/** Пароль **/
        String password = ((TextView) findViewById(R.id.edit_user_pass)).getText().toString();
        len=password.length();
        if (len < 1) {
            Toast.makeText(getApplicationContext(), "Не задан пароль!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
/** Тип протокола **/
        Spinner spin = (Spinner)findViewById(R.id.edit_protocol_type);
        // The spinner index itself is stored as the protocol type, and loadConfig restores it with
        // setSelection, so the order of the spinner's entries must stay fixed.
        int position = spin.getSelectedItemPosition();
        String strSUSPD = ((TextView) findViewById(R.id.edit_C12Plus_adr)).getText().toString();
        int SUSPD=0;
        // An empty device address defaults to 0, while text that does not parse becomes -1 so the
        // range check rejects it; for example "" saves 0 and "255" saves 255, while "abc" and
        // "256" show the address toast.
        if(strSUSPD.length()!=0) {
            try {
                SUSPD=Integer.parseInt(strSUSPD,10);
            } catch (NumberFormatException e) {
                SUSPD=-1; // refused by the range check below
            }
        }
        if((SUSPD < 0)||(SUSPD>255)) {
            Toast.makeText(getApplicationContext(), "Не верный адрес УСПД (0-255)",Toast.LENGTH_SHORT) .show();
            return false;
        }
        String strC12Port = ((TextView) findViewById(R.id.edit_C12Plus_port)).getText().toString();
        int C12Port;
        try {
            C12Port = Integer.parseInt(strC12Port, 10);
        } catch (NumberFormatException e) {
            showPortError();
            return false;
        }
        // Unlike the device address, the second port has no default: an empty field fails parseInt
        // and shows the port toast.
        if ((C12Port < 1) || (C12Port > 65535)) {
            showPortError();
            return false;
        }
        ItemDatabase.getInstance(this);
        ItemDatabase.saveConfig(this, address,port,userName,password,position,SUSPD,C12Port);
        // Clears the device name kept by ArchiveClient; the title branch in onCreate falls back to
        // the app name whenever getC12Name returns an empty string.
        ArchiveClient.setC12Name("");
        return true;
    }

    private void showPortError(){
        Toast toast = Toast.makeText(getApplicationContext(),
                "Неверно задан номер порта!", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Fills the form from the summary, whose fields are address, port, user, password, protocol
     * position, device address and second port in that order. With fewer than seven fields it
     * shows a toast and leaves the form as the layout built it.
     */
    private void loadConfig(){
        savedConfig=ArchiveClient.getConfigSummary();
        String[] parts = savedConfig.split(",");
        if (parts.length < 7) {
            Toast.makeText(getApplicationContext(), "Ошибка получения конфигурации!", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView tx =(TextView)findViewById(R.id.edit_IP_address);
        tx.setText(parts[0]);
        tx = (TextView) findViewById(R.id.edit_IP_port);
        tx.setText(parts[1]);
        tx = (TextView) findViewById(R.id.edit_user_name);
        tx.setText(parts[2]);
        tx=(TextView)findViewById(R.id.edit_user_pass);
        tx.setText(parts[3]);
        int position = Integer.parseInt(parts[4]);
        Spinner spin = (Spinner)findViewById(R.id.edit_protocol_type);
        spin.setSelection(position);
        tx=(TextView)findViewById(R.id.edit_C12Plus_adr);
        tx.setText(parts[5]);
        tx=(TextView)findViewById(R.id.edit_C12Plus_port);
        tx.setText(parts[6]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_config);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        String c12Name = ArchiveClient.getC12Name();
        // A non-empty device name is quoted in the title; otherwise the app name is used.
        if(c12Name.length() > 0) {
            ab.setTitle("УСПД \""+c12Name+"\" ");
        } else {
            ab.setTitle(R.string.app_name);
        }
        loadConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_config_save:
                // The screen is left only after a successful save; a failed check has already
                // shown its own toast, and the item counts as handled either way.
                if(validateAndSave()) {
                    setContentView(R.layout.activity_create_message);
                    Intent i = new Intent(this,CreateMessageActivity.class);
                    startActivity(i);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
