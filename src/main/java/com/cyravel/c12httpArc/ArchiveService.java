package com.cyravel.c12httpArc;

import f.b_2;
import f.q.a_2;
import f.q.l;

// объявление интерфейса ArchiveService
public interface ArchiveService
{
    // объявление функции c() для отправки запроса на сервер для получения конфигурации
    @l("/read_cfg?")
    b_2<ConfigResponse> c(@a_2 String string);

    // объявление функции e() для получения сертификата
    @l("/get_sert?")
    b_2<DeviceSettings> e();

    // объявление функции f() для получения строковых текущих значений
    @l("/read_inst_vals_str?")
    b_2<InstValues> f(@a_2 String string);

    // объявление функции g() для отправки запроса на сервер и получения архива с параметром arc.4
    @l("/get_arc.4?")
    b_2<ArcData> g(@a_2 String string);

    // объявление функции h() для получения имени устройства
    @l("/get_c12name?")
    b_2<DeviceSettings> h();

    // объявление функции i() для отправки запроса на сервер и получения архива с параметром arc.2
    @l("/get_arc.2?")
    b_2<ArcData> i(@a_2 String string);

    // объявление функции j() для отправки имени пользователя и хеша пароля на сервер
    @l("/usr_chk?")
    b_2<DeviceSettings> j(@a_2 String string);

    // объявление функции a() для получения текущих значений
    @l("/get_inst_vals?")
    b_2<InstValues> a(@a_2 String string);

    // объявление функции b() для получения сертификата по серийному номеру
    @l("/csn_sert?")
    b_2<DeviceSettings> b(@a_2 String string);

    // объявление функции d() для сохранения настроек на сервере
    @l("/save_cfg?")
    b_2<DeviceSettings> d(@a_2 String string);
}
