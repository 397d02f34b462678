/*
 * Final step of login: it receives the usr_chk reply and decides from the returned code whether
 * the session number is stored in ArchiveClient or reset to 0, then reports to the listener kept
 * in the SertCallback. Later requests send whatever serialNumber this leaves, so a rejected check
 * makes them send csn=0.
 */
package com.cyravel.c12httpArc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// описание класса UserCheckCallback, реализующего интерфейс retrofit2.Callback
class UserCheckCallback implements Callback<DeviceSettings>
{
    /**
     * Source of start, end and listener, so the results of both login steps are labelled alike.
     */
    final SertCallback sertCallback;

    UserCheckCallback(SertCallback sertCallback)
    {
        this.sertCallback = sertCallback;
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
        arcRet.start = this.sertCallback.start;
        arcRet.end = this.sertCallback.end;
        arcRet.label = "usr_chk";
        arcRet.text = throwable.getMessage();
        // передача результата обработчику
        this.sertCallback.listener.onResult(arcRet);
    }

    // переопределение метода onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response), которое получает полученные с сервера данные и обновляет серийный номер
    @Override
    public void onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response)
    {
        // извлечение ответа с сервера
        DeviceSettings devSettings = response.body();
        // A null body is reported as a usr_chk failure and leaves serialNumber unchanged.
        if (ArchiveClient.reportedWithoutBody(this, call, response)) return;
        // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
        ArcResult arcRet = new ArcResult();
        arcRet.label = "usr_chk";
        // This text is replaced in both branches below, so it never reaches the listener.
        arcRet.text = "CheckUser=" + devSettings.getCode() + " csn=" + devSettings.getSerialNumber();
        // проверка кода ответа: 3131 и 3000 означают успешный вход
        if (Integer.valueOf(devSettings.getCode()).intValue() == 3131 || Integer.valueOf(devSettings.getCode()).intValue() == 3000) {
            // вход выполнен: сохранение серийного номера
            arcRet.text = "CheckUser=" + devSettings.getCode() + " csn=" + devSettings.getSerialNumber();
            // Position 0 marks success; network failures and rejection use -1, so a listener can
            // tell the outcome from position alone.
            arcRet.position = 0;
            arcRet.end = this.sertCallback.end;
            ArchiveClient.serialNumber = devSettings.getSerialNumber();
        } else {
            // вход не выполнен: сброс серийного номера
            arcRet.text = "Вход в систему не выполнен";
            arcRet.position = -1;
            arcRet.end = this.sertCallback.end;
            // Any other code, e.g. 3001, clears the session, so later requests send csn=0.
            ArchiveClient.serialNumber = 0;
        }
        // start is set after the branch so both outcomes carry the dispatch label.
        arcRet.start = this.sertCallback.start;
        // передача результата обработчику
        this.sertCallback.listener.onResult(arcRet);
    }
}
