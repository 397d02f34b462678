/*
 * Handles the certificate reply of the login chain started by requestCertificate: on success it
 * hashes the certificate together with the shared password and posts the user and that hash to
 * usr_chk, handing itself to UserCheckCallback. It never reports success itself; the listener
 * hears either a get_sert failure from here or the usr_chk outcome from UserCheckCallback, which
 * reads start, end and listener from this object.
 */
package com.cyravel.c12httpArc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.util.Log;

// описание класса SertCallback, реализующего интерфейс retrofit2.Callback
final class SertCallback implements Callback<DeviceSettings>
{

    // значения, переданные из requestCertificate
    final int end;
    final int start;
    /**
     * Shared with UserCheckCallback, which delivers the final login result through it.
     */
    final ResultListener listener;

    // конструктор класса SertCallback
    SertCallback(int end, int start, ResultListener listener)
    {
        // The constructor takes end first: requestCertificate passes the dispatch position as end
        // and the label as start, the same meaning these fields have in ArchiveClient's results.
        this.end = end;
        this.start = start;
        this.listener = listener;
    }

    @Override
    // переопределение метода onFailure(Call<DeviceSettings> call, Throwable throwable)
    public void onFailure(Call<DeviceSettings> call, Throwable throwable)
    {
        // трассировка исключения, вызванного ошибкой в сети
        throwable.printStackTrace();
        // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
        ArcResult arcRet = new ArcResult();
        arcRet.position = -1;
        arcRet.start = start;
        arcRet.end = end;
        arcRet.label = "get_sert";
        arcRet.text = throwable.getMessage();
        // получение результатов
        listener.onResult(arcRet);
    }

    // переопределение метода onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response), которое хеширует полученный с сервера сертификат вместе с паролем
    @Override
    public void onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response)
    {
        // извлечение ответа с сервера
        DeviceSettings devSettings = response.body();
        // A null body ends login as a get_sert failure. Otherwise the usr_chk body is
        // user=<user>&chk=<32 hex digits>, the only request in this code without csn.
        if (ArchiveClient.reportedWithoutBody(this, call, response)) return;
        // вывод отладочных данных (пароль скрыт)
        Log.d("C12_Logs", "CHECK_USER=" + ArchiveClient.baseUrl + " " + ArchiveClient.host + " " + ArchiveClient.port + " " + ArchiveClient.user + " " + "***");
        // хеширование сертификата вместе с паролем
        String md5certificatePswd = ArchiveClient.md5(devSettings.getCertificate() + ArchiveClient.password);
        // формирование строки запроса и запись ее в переменную request_body
        String request_body = "user=" + ArchiveClient.user + "&chk=" + md5certificatePswd;
        // вызов метода getService(), проверка пользователя
        ArchiveClient.getInstance().getService().checkUser(request_body).enqueue(new UserCheckCallback(this));
    }
}
