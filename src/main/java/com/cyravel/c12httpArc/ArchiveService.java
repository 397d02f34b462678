package com.cyravel.c12httpArc;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

// объявление интерфейса ArchiveService
public interface ArchiveService
{
    // объявление функции readConfig() для отправки запроса на сервер для получения конфигурации
    @POST("/read_cfg?")
    Call<ConfigResponse> readConfig(@Body String string);

    // объявление функции getCertificate() для получения сертификата
    @POST("/get_sert?")
    Call<DeviceSettings> getCertificate();

    // объявление функции readInstValuesStr() для получения строковых текущих значений
    @POST("/read_inst_vals_str?")
    Call<InstValues> readInstValuesStr(@Body String string);

    // объявление функции getArchive4() для отправки запроса на сервер и получения архива с параметром arc.4
    @POST("/get_arc.4?")
    Call<ArcData> getArchive4(@Body String string);

    // объявление функции getC12Name() для получения имени устройства
    @POST("/get_c12name?")
    Call<DeviceSettings> getC12Name();

    // объявление функции getArchive2() для отправки запроса на сервер и получения архива с параметром arc.2
    @POST("/get_arc.2?")
    Call<ArcData> getArchive2(@Body String string);

    // объявление функции checkUser() для отправки имени пользователя и хеша пароля на сервер
    @POST("/usr_chk?")
    Call<DeviceSettings> checkUser(@Body String string);

    // объявление функции getInstValues() для получения текущих значений
    @POST("/get_inst_vals?")
    Call<InstValues> getInstValues(@Body String string);

    // объявление функции getSerialCertificate() для получения сертификата по серийному номеру
    @POST("/csn_sert?")
    Call<DeviceSettings> getSerialCertificate(@Body String string);

    // объявление функции saveConfig() для сохранения настроек на сервере
    @POST("/save_cfg?")
    Call<DeviceSettings> saveConfig(@Body String string);
}
