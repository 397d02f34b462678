/*
 * Lets the user enter server address, port, user name and password, optionally prefilled from the
 * "mobile" query parameter of the launching Uri. saveConfig checks these fields and takes the
 * protocol position, device address and second port from ArchiveClient's stored configuration
 * summary. It then writes all of them through ItemDatabase.saveConfig. Both buttons lead to
 * CreateMessageActivity, but the save button does so only after a successful save.
 */
package com.cyravel.c12httpArc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MainActivity extends AppCompatActivity {
    private String configText="";

    private void showPortError() {
        Toast toast = Toast.makeText(getApplicationContext(),
                "Получен неверный номер порта!", Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showAddressError() {
        Toast toast = Toast.makeText(getApplicationContext(),
                "Не верный адрес УСПД (0-255)", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns true only when every value passed its checks and was handed to
     * ItemDatabase.saveConfig. The summary is split on commas and needs at least seven fields;
     * fields 4, 5 and 6 are reused as the protocol position, device address and second port, while
     * the first four come from the form instead.
     */
    public boolean saveConfig() {
        configText=ArchiveClient.getConfigSummary();
        String[] parts = configText.split(",");
        if (parts.length < 7) {
            Toast.makeText(getApplicationContext(), "Ошибка получения конфигурации!", Toast.LENGTH_SHORT).show();
            return false;
        }
        /** Адрес и порт **/
        String address = ((TextView) findViewById(R.id.deep_IP_address)).getText().toString();
        String strPort = ((TextView) findViewById(R.id.deep_IP_port)).getText().toString();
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
        String userName = ((TextView) findViewById(R.id.deep_user_name)).getText().toString();
        int len = userName.length();
        if (len < 1) {
            Toast.makeText(getApplicationContext(), "Не получно имя пользователя!", Toast.LENGTH_SHORT).show();
            return false;
        }
        /** Пароль **/
        String password = ((TextView) findViewById(R.id.edit_deep_user_pass)).getText().toString();
        len = password.length();
        if (len < 1) {
            Toast.makeText(getApplicationContext(), "Не задан пароль!", Toast.LENGTH_SHORT).show();
            return false;
        }
        /** Тип протокола **/
        int position = Integer.parseInt(parts[4], 10);

        // Страый адрес для актуализации
        int SUSPD;
        try {
            SUSPD = Integer.parseInt(parts[5], 10);
        } catch (NumberFormatException e) {
            showAddressError();
            return false;
        }
        // The stored device address must be 0..255; for example "17" passes and "300" shows the
        // address toast.
        if ((SUSPD < 0) || (SUSPD > 255)) {
            showAddressError();
            return false;
        }
        String strC12Port = parts[6];
        int C12Port;
        try {
            C12Port = Integer.parseInt(strC12Port, 10);
        } catch (NumberFormatException e) {
            showPortError();
            return false;
        }
        if ((C12Port < 1) || (C12Port > 65535)) {
            showPortError();
            return false;
        }
        ItemDatabase.getInstance(this);
        ItemDatabase.saveConfig(this, address, port, userName, password, position, SUSPD, C12Port);
        // After saving, the device name kept by ArchiveClient is set to an empty string.
        ArchiveClient.setC12Name("");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar();
        Uri uri = getIntent().getData();
        // Without a Uri or without the parameter, param stays empty and no field is prefilled.
        String data = uri == null ? null : uri.getQueryParameter("mobile");
        // The value is split on "-" into address, port, user and password in that order;
        // "host-8080" fills only the first two fields, and a dash inside a value shifts the later
        // fields.
        String[] param = data == null ? new String[0] : data.split("-");
        if(param.length>0){
            TextView tx =(TextView)findViewById(R.id.deep_IP_address);
            tx.setText(param[0]);
        }
        if(param.length>1){
            TextView tx =(TextView)findViewById(R.id.deep_IP_port);
            tx.setText(param[1]);
        }
        if(param.length>2){
            TextView tx =(TextView)findViewById(R.id.deep_user_name);
            tx.setText(param[2]);
        }
        if(param.length>3){
            TextView tx =(TextView)findViewById(R.id.edit_deep_user_pass);
            tx.setText(param[3]);
        }
    }

    public void onMainViewClick(View v) {
 /* Переход в главное окно */
        Intent i = new Intent(getApplicationContext(),CreateMessageActivity.class);
        startActivity(i);
    }

    /**
     * Unlike onMainViewClick, this moves on only when saveConfig succeeded; otherwise its toast
     * explains the failure.
     */
    public void onSaveClick(View v) {
/* Переход в главное окно */
        if(saveConfig()) {
            Intent i = new Intent(getApplicationContext(),CreateMessageActivity.class);
            startActivity(i);
        }
    }

}
