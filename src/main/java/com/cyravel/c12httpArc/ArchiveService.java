package com.cyravel.c12httpArc;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

// объявление интерфейса ArchiveService
public interface ArchiveService
{
    // объявление функции c() для отправки запроса на сервер для получения конфигурации
    @POST("/read_cfg?")
    Call<ConfigResponse> c(@Body String string);

    // объявление функции e() для получения сертификата
    @POST("/get_sert?")
    Call<DeviceSettings> e();

    // объявление функции f() для получения строковых текущих значений
    @POST("/read_inst_vals_str?")
    Call<InstValues> f(@Body String string);

    // объявление функции g() для отправки запроса на сервер и получения архива с параметром arc.4
    @POST("/get_arc.4?")
    Call<ArcData> g(@Body String string);

    // объявление функции h() для получения имени устройства
    @POST("/get_c12name?")
    Call<DeviceSettings> h();

    // объявление функции i() для отправки запроса на сервер и получения архива с параметром arc.2
    @POST("/get_arc.2?")
    Call<ArcData> i(@Body String string);

    // объявление функции j() для отправки имени пользователя и хеша пароля на сервер
    @POST("/usr_chk?")
    Call<DeviceSettings> j(@Body String string);

    // объявление функции a() для получения текущих значений
    @POST("/get_inst_vals?")
    Call<InstValues> a(@Body String string);

    // объявление функции b() для получения сертификата по серийному номеру
    @POST("/csn_sert?")
    Call<DeviceSettings> b(@Body String string);

    // объявление функции d() для сохранения настроек на сервере
    @POST("/save_cfg?")
    Call<DeviceSettings> d(@Body String string);
}
