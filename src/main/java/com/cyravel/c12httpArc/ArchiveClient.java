/*
 * Static, process-wide client for an HTTP device server: it keeps the connection settings and the
 * session number csn, and turns integer labels given to dispatch into asynchronous Retrofit POSTs
 * made through one shared instance. Most request bodies are csn=<serialNumber> followed by caller
 * data. Logging in through requestCertificate, SertCallback and UserCheckCallback stores the csn
 * that later requests send; until then they send csn=0. Every reply or failure reaches the caller
 * only through ResultListener.onResult, as an ArcResult whose start is the label, end is the
 * caller's position and position is -1 on failure.
 */
package com.cyravel.c12httpArc;

import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * All settings and the session number are static and shared by every caller and callback; an
 * instance holds only the Retrofit object, so replacing it through reset changes only which base
 * URL new calls use.
 */
public class ArchiveClient
{

    /**
     * Login name sent in the usr_chk body and included in getConfigSummary; only applyConfig
     * replaces it.
     */
    static String user      = "admin01";
    /**
     * The password never goes into a request body on its own: SertCallback and saveConfig append
     * it to the server certificate and send only the md5 of the result, and the logs in this class
     * mask it.
     */
    static String password  = "admin";
    /**
     * Session number sent as csn; 0 until UserCheckCallback stores the number from an accepted
     * check, and put back to 0 by a rejected check or by applyConfig when any setting differs.
     */
    static int serialNumber = 0;

    /**
     * Read only in the constructor, so a value written by applyConfig is used only after reset
     * builds a new instance; applyConfig always rebuilds it from host and port.
     */
    static String baseUrl   = "http://10.0.2.2:3000";
    /**
     * Host and port are kept as text so applyConfig can compare them with the split fields
     * directly and getConfigSummary can emit them unchanged.
     */
    static String host      = "10.0.2.2";
    static String port      = "3000";

    /**
     * Channel, group and controlPort are compared in applyConfig by their decimal text, e.g.
     * channel 0 matches the field "0" but not "00", which counts as a change and clears
     * serialNumber even though it parses back to 0.
     */
    static private int channel          = 0;
    static private int controlPort      = 5150;
    static private int group            = 0;


    /**
     * Set to -1 at the start of each dispatch and assigned nowhere else, so dispatch always
     * returns -1; the real outcome arrives later through the listener.
     */
    static private int lastResult       = 0;
    /**
     * Empty until a get_c12name reply or setC12Name fills it; getC12Name returns whichever wrote
     * last.
     */
    static private String c12Name       = "";

    /**
     * Built once per instance with the baseUrl current at construction; getService creates the
     * service proxies from it.
     */
    private Retrofit retrofit;
    /**
     * Shared instance, created lazily by getInstance or replaced by reset; every request method
     * and callback reaches the network through it.
     */
    private static ArchiveClient instance;

    // конструктор класса ArchiveClient
    private ArchiveClient()
    {
        // создание нового объекта retrofitBuilder класса Retrofit.Builder
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // добавление базового url
        retrofitBuilder.baseUrl(baseUrl);
        // добавление фабрики конвертера
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // создание retrofit на базе retrofitBuilder
        retrofit = retrofitBuilder.build();
    }

    // статический метод getPassword, возвращающий пароль
    public static String getPassword()
    {
        // возвращение переменной password
        return password;
    }

    // статический метод getUser, возвращающий имя пользователя
    public static String getUser()
    {
        // возвращение переменной user
        return user;
    }

    // статический метод getC12Name, возвращающий имя устройства
    public static String getC12Name()
    {
        // возвращение переменной c12Name
        return c12Name;
    }

    // статический метод md5, принимающий строку на вход и возвращающий ее хеш по алгоритму MD5
    public static String md5(String certificate)
    {
        // объявление переменной для хранения хеша
        String md5 = null;
        // обработка исключений при помощи блока try-catch
        try {
            // попытка создания экземпляра MessageDigest для алгоритма MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A new MessageDigest holds no data yet, so this reset does not change the result. The
            // hash covers the string's bytes in the platform default charset, and %032x below
            // zero-pads, so a digest starting with a zero byte still gives 32 hex digits; if MD5
            // is missing the method returns null.
            digest.reset();
            // обновление хеша при помощи переданного в метод certificate
            digest.update(certificate.getBytes());
            // вычисление итогового хеша и приведение его к шестнадцатеричной системе счисления
            md5 = String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException exc) {
            // трассировка исключения в случае, если не удалось найти алгоритм MD5
            exc.printStackTrace();
        }
        // возвращение полученного хеша
        return md5;
    }

    // an error status has no body: it is reported to the callback as a failure
    static <T> boolean reportedWithoutBody(Callback<T> callback, Call<T> call, Response<T> response)
    {
        // Retrofit gives a null body for non-2xx statuses and for 204 or 205 replies, so all of
        // these end up here.
        if (response.body() != null) return false;
        // The failure is routed to the same callback's onFailure, so it yields the usual -1 result
        // with the HttpException message, which names the status code.
        callback.onFailure(call, new HttpException(response));
        // Callers return as soon as this is true, so their success code never dereferences a null
        // body.
        return true;
    }

    // статический метод reset, инициализирующий поле instance
    public static ArchiveClient reset()
    {
        // инициализация поля instance
        instance = new ArchiveClient();
        // возвращение созданного объекта
        return instance;
    }

    // статический метод setC12Name, принимающий имя устройства и сохраняющий его
    public static void setC12Name(String name)
    {
        // сохранение имени устройства
        c12Name = name;
    }

    // статический метод dispatch, принимающий коды запросов, данные для передачи, обработчик результатов и номер полученных данных
    public static synchronized int dispatch(int label, String data, ResultListener listener, int position)
    {
        // установка значения последнего полученного результата в -1 (неуспешное выполнение)
        lastResult = -1;
        // выбор действий в зависимости от кода запроса
        switch (label) {
            // The switch has no default, so an unknown label starts no request, calls no listener
            // and returns -1; every known label except 3 answers later through the listener.
            case 0: // получение имени устройства
                requestC12Name(label, listener, position);
                break;
            case 1: // получение сертификата и проверка пользователя
                // Starts the login chain; the listener hears only the usr_chk outcome or a failure
                // of either step, never the certificate reply itself.
                requestCertificate(label, listener, position);
                break;
            case 2: // запрос на получение архива
            // Labels 2 and 5 both request arc.2 and differ only in the label echoed back as start.
            case 5:
                requestArchive2(label, listener, data, position);
                break;
            case 3: // применение настроек подключения
                // Runs synchronously and never calls the listener; a data string with fewer than
                // seven fields changes nothing.
                applyConfig(label, data);
                break;
            case 4: // запрос для получения архива с параметром arc.4
                requestArchive4(label, listener, data, position);
                break;
            case 6: // запрос на получение строковых текущих значений
                requestInstValuesStr(label, listener, data, position);
                break;
            case 7: // запрос на получение текущих значений
                requestInstValues(label, listener, data, position);
                break;
            case 101: // получение настроек устройства (конфигурации)
                // Neither data nor position is passed here, so the result's end is always 0.
                requestConfig(label, listener);
                break;
            case 102: // сохранение настроек устройства (конфигурации)
                // Position is not passed, so both steps of the save report end 0.
                saveConfig(label, data, listener);
                break;
        }
        // возвращение результата выполнения
        return lastResult;
    }

    // статический метод requestCertificate, принимающий код запроса, обработчик результатов и номер полученных данных
    public static void requestCertificate(final int label, final ResultListener listener, final int position)
    {
        // вызов метода getService(), получение сертификата
        getInstance().getService().getCertificate().enqueue(new SertCallback(position, label, listener));
    }

    // статический метод requestC12Name, принимающий код запроса, обработчик результатов и номер полученных данных
    public static void requestC12Name(final int label, final ResultListener listener, final int position)
    {
        // вызов метода getService(), получение названия устройства
        getInstance().getService().getC12Name().enqueue(new Callback<DeviceSettings>() {
            // переопределение метода onFailure(Call<DeviceSettings> call, Throwable throwable)
            @Override
            public void onFailure(Call<DeviceSettings> call, Throwable throwable) {
                // трассировка исключения, вызванного ошибкой в сети
                throwable.printStackTrace();
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult();
                // Failure results share one layout across this class: position -1, start the
                // dispatch label, end the caller's position, label the endpoint name and text the
                // exception message.
                arcRet.position = -1;
                arcRet.start = label;
                arcRet.end = position;
                arcRet.label = "get_c12name";
                arcRet.text = throwable.getMessage();
                // получение результатов запроса
                listener.onResult(arcRet);
            }
            // переопределение метода onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response), которое извлекает полученный с сервера ответ
            @Override
            public void onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response) {
                // извлечение ответа с сервера
                DeviceSettings devSettings = response.body();
                // A null body goes to onFailure above and is reported as a get_c12name failure.
                if (reportedWithoutBody(this, call, response)) return;
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult(0, "get_c12name");
                // Success always carries code 0 whatever the reply holds; the device name also
                // replaces the shared c12Name, so getC12Name returns it from now on.
                arcRet.start = label;
                arcRet.end = position;
                // сохранение имени устройства
                String c12Name = devSettings.getDeviceName();
                // сохранение названия устройства
                ArchiveClient.c12Name = c12Name;
                // присваивание полученного имени устройства
                arcRet.text = c12Name;
                // получение результата
                listener.onResult(arcRet);
            }
        });

    }

    // метод getConfigSummary, возвращающий строку с информацией из настроек
    public static String getConfigSummary()
    {
        // возвращение строки, сформированной на базе данных из конфигурации
        return host + "," + port + "," + user + "," + password + "," + channel + "," + group + "," + controlPort;
    }

    // статический метод requestInstValues, принимающий код запроса, обработчик результатов, данные и номер полученных данных
    public static void requestInstValues(final int code, final ResultListener resultListener, String dataToSend, final int number) {
        // формирование строки запроса и запись ее в переменную dataString
        String dataString = "csn=" + String.valueOf(serialNumber) + dataToSend;
        // вызов метода getService(), получение текущих значений
        getInstance().getService().getInstValues(dataString).enqueue(new Callback<InstValues>()
        {
            // переопределение метода onResponse(Call<InstValues> call, Response<InstValues> response)
            @Override
            // извлечение полученного ответа
            public void onResponse(Call<InstValues> call, Response<InstValues> response)
            {
                // извлечение ответа с сервера
                InstValues instValues = response.body();
                // A null body goes to onFailure below; otherwise get_inst_vals must be a decimal
                // string, because it becomes the result code and a null or non-numeric value
                // throws NumberFormatException before the listener is called.
                if (reportedWithoutBody(this, call, response)) return;
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult(Integer.valueOf(instValues.getInstValues()).intValue(), "get_inst_vals");
                // The text set below is the request string that was sent, not the reply, e.g.
                // serialNumber 42 and dataToSend "&a=1" give "csn=42&a=1", so dataToSend must
                // bring its own leading separator.
                arcRet.start = code;
                arcRet.end = number;
                // присваивание текстового поля результата строки запроса
                arcRet.text = dataString;
                // обработка результатов полученного ответа
                resultListener.onResult(arcRet);
            }

            // переопределение метода onFailure(Call<InstValues> call, Throwable throwable)
            @Override
            public void onFailure(Call<InstValues> call, Throwable throwable)
            {
                // трассировка исключения, вызванного ошибкой в сети
                throwable.printStackTrace();
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult();
                // Failure keeps start and end from the request so the listener can match it to its
                // call.
                arcRet.position = -1;
                arcRet.start = code;
                arcRet.end = number;
                arcRet.label = "get_inst_vals";
                // присваивание текстового поля сообщения об ошибке
                arcRet.text = throwable.getMessage();
                // обработка результатов
                resultListener.onResult(arcRet);
            }
        });
    }

    // статический метод requestArchive4, принимающий код запроса, обработчик результатов, данные и номер полученных данных
    public static void requestArchive4(final int code, final ResultListener resultListener, String dataToSend, final int number)
    {
        // формирование строки запроса и запись ее в переменную dataString
        String dataString = "csn=" + String.valueOf(serialNumber) + dataToSend;
        // вызов метода getService(), получение архива с параметром arc.4
        getInstance().getService().getArchive4(dataString).enqueue(new Callback<ArcData>() {
            // переопределение метода onFailure(Call<ArcData> call, Throwable throwable)
            @Override
            public void onFailure(Call<ArcData> call, Throwable throwable) {
                // Same failure layout as the other requests, labelled get_arc.4.
                throwable.printStackTrace();
                ArcResult arcRet = new ArcResult();
                arcRet.position = -1;
                arcRet.start = code;
                arcRet.end = number;
                arcRet.label = "get_arc.4";
                arcRet.text = throwable.getMessage();
                resultListener.onResult(arcRet);
            }

            @Override
            public void onResponse(Call<ArcData> call, Response<ArcData> response) {

                ArcData arcData = response.body();
                // A null body is reported through onFailure above as a get_arc.4 failure.
                if (reportedWithoutBody(this, call, response)) return;

                // The archive name must be a decimal string, since it becomes the code, e.g. name
                // "12" with count 30 gives code 12 and text "GetArchive Cod=12 30 count
                // GetValArchive "; a non-numeric name throws NumberFormatException and no result
                // is delivered.
                ArcResult ret = new ArcResult(Integer.valueOf(arcData.getArcName()).intValue(), "get_arc.4");
                ret.start = code;
                ret.end = number;
                ret.text = "GetArchive Cod=" + arcData.getArcName() + " "+arcData.getCount()+" count GetValArchive ";
                // The whole reply is attached to the result, so the listener reads the archive
                // data from it rather than from the text.
                ret.setArcData(arcData);
                resultListener.onResult(ret);
            }
        });
    }

    // статический метод requestArchive2, принимающий код запроса, обработчик результатов, данные и номер полученных данных
    public static void requestArchive2(final int code, final ResultListener resultListener, String dataToSend, final int number)
    {
        // формирование строки запроса и запись ее в переменную dataString
        String dataString = "csn=" + String.valueOf(serialNumber) + dataToSend;
        // вызов метода getService(), получение архива с параметром arc.2
        getInstance().getService().getArchive2(dataString).enqueue(new Callback<ArcData>() {
            // переопределение метода onFailure(Call<ArcData> call, Throwable throwable)
            @Override
            public void onFailure(Call<ArcData> call, Throwable throwable) {
                // Mirrors requestArchive4 against get_arc.2; only the endpoint and the label
                // differ.
                throwable.printStackTrace();
                ArcResult arcRet = new ArcResult();
                arcRet.position = -1;
                arcRet.start = code;
                arcRet.end = number;
                arcRet.label = "get_arc.2";
                arcRet.text = throwable.getMessage();
                resultListener.onResult(arcRet);
            }

            @Override
            public void onResponse(Call<ArcData> call, Response<ArcData> response) {

                ArcData arcData = response.body();
                // A null body is reported as a get_arc.2 failure.
                if (reportedWithoutBody(this, call, response)) return;

                // Parses the archive name as the code, with the same NumberFormatException case
                // and text format as requestArchive4.
                ArcResult ret = new ArcResult(Integer.valueOf(arcData.getArcName()).intValue(), "get_arc.2");
                ret.start = code;
                ret.end = number;
                ret.text = "GetArchive Cod=" + arcData.getArcName() + " "+arcData.getCount()+" count GetValArchive ";
                ret.setArcData(arcData);
                resultListener.onResult(ret);
            }
        });
    }

    // статический метод requestConfig, принимающий код запроса и обработчик результатов
    public static void requestConfig(final int label, final ResultListener listener)
    {
        // формирование строки запроса и запись ее в переменную dataString
        String dataString = "csn=" + String.valueOf(serialNumber) + "&user=-1";
        // вызов метода getService(), получение настроек
        getInstance().getService().readConfig(dataString).enqueue(new Callback<ConfigResponse>() {
            // переопределение метода onFailure(Call<ConfigResponse> call, Throwable throwable)
            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable throwable) {
                // трассировка исключения, вызванного ошибкой в сети
                throwable.printStackTrace();
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult();
                // This method has no position parameter, so failures report end 0.
                arcRet.position = -1;
                arcRet.start = label;
                // для запрос с кодом 101 конечное значение равно 0
                arcRet.end = 0;
                arcRet.label = "read_cfg";
                arcRet.text = throwable.getMessage();
                // получение результатов запроса
                listener.onResult(arcRet);
            }

            // переопределение метода onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response), которое извлекает полученный с сервера ответ
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                // извлечение ответа с сервера
                ConfigResponse config = response.body();
                // A null body is reported as a read_cfg failure.
                if (reportedWithoutBody(this, call, response)) return;
                // создание нового объекта arcRet класса ArcResult с кодом, полученным через Integer.valueOf()
                ArcResult arcRet = new ArcResult(Integer.valueOf(config.getCfg()).intValue(), "read_cfg");
                // The code is read_cfg parsed as an int, e.g. "0" gives code 0 and text "ReadCfg
                // Cod=0"; a reply without read_cfg leaves cfg null and the parse throws
                // NumberFormatException.
                arcRet.start = label;
                // для запроса с кодом 101 конечное значение равно 0
                arcRet.end = 0;
                // присваивание строки "ReadCfg Cod=" с добавленным к ней результатом выполнения getCfg()
                arcRet.text = "ReadCfg Cod=" + config.getCfg();
                // Attaches the full reply, including its items tables and their columns, to the
                // result.
                arcRet.setCall(config);
                // обработка результатов запроса
                listener.onResult(arcRet);
            }
        });
        }

    // статический метод requestInstValuesStr, принимающий код запроса, обработчик результатов, данные и номер полученных данных
    public static void requestInstValuesStr(final int code, final ResultListener resultListener, String dataToSend, final int number)
    {
        // формирование строки запроса и запись ее в переменную dataString
        String dataString = "csn=" + String.valueOf(serialNumber) + dataToSend;
        // вызов метода getService(), получение строковых текущих значений
        getInstance().getService().readInstValuesStr(dataString).enqueue(new Callback<InstValues>()
        {
            // переопределение метода onResponse(Call<InstValues> call, Response<InstValues> response)
            @Override
            // извлечение полученного ответа
            public void onResponse(Call<InstValues> call, Response<InstValues> response)
            {
                // извлечение ответа с сервера
                InstValues instValues = response.body();
                // A null body is reported as a read_inst_vals_str failure; otherwise
                // read_inst_vals_str must be a decimal string, since it becomes the code and a bad
                // value throws NumberFormatException.
                if (reportedWithoutBody(this, call, response)) return;
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult(Integer.valueOf(instValues.getValuesStr()).intValue(), "read_inst_vals_str");
                // The text here is the reply's answer field, whereas requestInstValues puts the
                // request string there.
                arcRet.start = code;
                arcRet.end = number;
                // присваивание текстовому полю результата ответа сервера
                arcRet.text = instValues.getAnswer();
                // обработка результатов полученного ответа
                resultListener.onResult(arcRet);
            }

            // переопределение метода onFailure(Call<InstValues> call, Throwable throwable)
            @Override
            public void onFailure(Call<InstValues> call, Throwable throwable)
            {
                // трассировка исключения, вызванного ошибкой в сети
                throwable.printStackTrace();
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult();
                // Failure keeps start and end from the request.
                arcRet.position = -1;
                arcRet.start = code;
                arcRet.end = number;
                arcRet.label = "read_inst_vals_str";
                // присваивание текстового поля сообщения об ошибке
                arcRet.text = throwable.getMessage();
                // обработка результатов
                resultListener.onResult(arcRet);
            }
        });
        }

    // статический метод saveConfig, принимающий код запроса, строку и обработчик результатов
    public static void saveConfig(final int label, final String data, final ResultListener listener)
    {
        // вызов метода getService(), получение сертификата по серийному номеру
        getInstance().getService().getSerialCertificate("csn="+String.valueOf(serialNumber)).enqueue(new Callback<DeviceSettings>() {
            // First step: fetch the certificate for the current csn; a failure here is reported as
            // get_sert with end 0 and the save request is never sent.
            @Override
            // переопределение метода onFailure(Call<DeviceSettings> call, Throwable throwable)
            public void onFailure(Call<DeviceSettings> call, Throwable throwable) {
                // трассировка исключения, вызванного ошибкой в сети
                throwable.printStackTrace();
                // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                ArcResult arcRet = new ArcResult();
                arcRet.position = -1;
                arcRet.start = label;
                arcRet.end = 0;
                arcRet.label = "get_sert";
                arcRet.text = throwable.getMessage();
                // получение результатов запроса
                listener.onResult(arcRet);
            }

            // переопределение метода onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response), которое хеширует полученный с сервера сертификат вместе с паролем
            @Override
            public void onResponse(Call<DeviceSettings> call, Response<DeviceSettings> response) {
                // извлечение ответа с сервера
                DeviceSettings devSettings = response.body();
                // A null body ends the save as a get_sert failure. Otherwise the certificate is
                // hashed with the password and the save body becomes csn=<serialNumber>&chk=<32
                // hex digits>&user=-1&jtxt=<data>, with data appended as is as the last field.
                if (reportedWithoutBody(this, call, response)) return;
                // вывод отладочных данных (пароль скрыт)
                Log.d("C12_Logs", "CHECK_USER=" + baseUrl + " " + host + " " + port + " " + user + " "+ "***");
                // хеширование сертификата вместе с паролем
                String md5certificatePswd = md5(devSettings.getCertificate()+ password);
                // формирование строки запроса и запись ее в переменную request_body
                String request_body = "csn="+String.valueOf(serialNumber)+"&chk="+md5certificatePswd+"&user=-1&jtxt="+data;
                // вывод отладочных данных
                Log.d("C12_Logs", "Request_Body=" + request_body);
                // вызов метода getService(), сохранение настроек
                getInstance().getService().saveConfig(request_body).enqueue(new Callback<DeviceSettings>() {
                    // A failure of the save request itself is reported as save_cfg with end 0.
                    @Override
                    // переопределение метода onFailure(Call<DeviceSettings> call, Throwable throwable)
                    public void onFailure(Call<DeviceSettings> call, Throwable throwable) {
                        // трассировка исключения, вызванного ошибкой в сети
                        throwable.printStackTrace();
                        // создание нового объекта arcRet класса ArcResult и присваивание ему следующих значений
                        ArcResult arcRet = new ArcResult();
                        arcRet.position = -1;
                        arcRet.start = label;
                        arcRet.end = 0;
                        arcRet.label = "save_cfg";
                        arcRet.text = throwable.getMessage();
                        // получение результатов запроса
                        listener.onResult(arcRet);
                    }

                    // переопределение метода onResponse(Call<DeviceSettings> call, Response<DeviceSettings> saveResponse), которое извлекает полученный с сервера ответ
                    @Override
                    public void onResponse(Call<DeviceSettings> call, Response<DeviceSettings> saveResponse) {
                        // извлечение ответа с сервера
                        DeviceSettings devSettings = saveResponse.body();
                        // A null save reply is reported as a save_cfg failure.
                        if (reportedWithoutBody(this, call, saveResponse)) return;
                        // создание нового объекта arcRet класса ArcResult с кодом ответа getSaveConfig()
                        ArcResult arcRet = new ArcResult(devSettings.getSaveConfig(), "read_cfg");
                        // The code is getSaveConfig as returned; read_cfg is passed to the
                        // constructor, but the assignment below sets label to save_cfg before the
                        // listener sees it.
                        arcRet.start = label;
                        // для запроса с кодом 102 конечное значение равно 0
                        arcRet.end = 0;
                        // запись в текст результата запроса результата вызова функции getSaveConfig()
                        arcRet.text = "SaveCfg Cod=" + devSettings.getSaveConfig();
                        // Gives success the same save_cfg label that the failure of the save
                        // request uses.
                        arcRet.label = "save_cfg";
                        // обработка результатов запроса
                        listener.onResult(arcRet);
                    }
                });
            }
        });
    }

    // статический метод applyConfig, принимающий код запроса и строку настроек подключения
    private static void applyConfig(int label, String data)
    {
        // разделение строки с помощью функции split()
        String[] config = data.split(",");
        // вывод отладочных данных (пароль скрыт)
        String[] maskedConfig = config.clone();
        // Index 3 is the password in the host,port,user,password,channel,group,controlPort order
        // that getConfigSummary also produces; only the log copy is masked, and config keeps the
        // real value.
        if (maskedConfig.length > 3) {
            maskedConfig[3] = "***";
        }
        // TextUtils.join puts the masked fields back together with commas; trailing empty fields
        // are already gone, because String.split drops them.
        Log.d("C12_Logs", "SET CONF=" + TextUtils.join(",", maskedConfig));
        // проверка на соответствие переданных данных текущим настройкам конфигурации
        if (config.length > 6) {
            // Fewer than seven fields apply nothing, and since split drops trailing empty strings,
            // "h,80,u,p,0,0," yields six fields and is ignored; fields past the seventh are
            // ignored. Any field that differs from the current value, compared as text, clears the
            // session number.
            if (!ArchiveClient.host.equals(config[0]) || !ArchiveClient.port.equals(config[1]) || !ArchiveClient.user.equals(config[2]) || !ArchiveClient.password.equals(config[3]) || !String.valueOf(ArchiveClient.channel).equals(config[4]) || !String
                    .valueOf(ArchiveClient.group).equals(config[5]) || !String.valueOf(controlPort).equals(config[6])) {
                // With serialNumber at 0, later requests send csn=0 until a new user check
                // succeeds.
                ArchiveClient.serialNumber = 0;
            }
            // обновление текущих данных конфигурации
            ArchiveClient.baseUrl = "http://" + config[0] + ":" + config[1];
            ArchiveClient.host = config[0];
            ArchiveClient.port = config[1];
            ArchiveClient.user = config[2];
            ArchiveClient.password = config[3];
            // Integer.parseInt with radix 10 throws NumberFormatException on a non-numeric field,
            // after baseUrl, host, port, user and password have already been replaced; the fields
            // after it keep their old values.
            ArchiveClient.channel = Integer.parseInt(config[4], 10);
            ArchiveClient.group = Integer.parseInt(config[5], 10);
            ArchiveClient.controlPort = Integer.parseInt(config[6], 10);
            Log.d("C12_Logs", "SET CONFIG=" + ArchiveClient.baseUrl + " " + ArchiveClient.host + " " + ArchiveClient.port + " " + ArchiveClient.user + " " + "***" + " " + ArchiveClient.channel + " " + ArchiveClient.group + " " + ArchiveClient.controlPort);
        }
        }

    // статический метод getBaseUrl, возвращающий базовый URL
    public static String getBaseUrl()
    {
        // Reflects the latest applyConfig even while the Retrofit instance still uses an older
        // URL.
        return baseUrl;
    }

    // статический метод getChannel, возвращающий канал подключения
    public static int getChannel()
    {
        return channel;
    }

    // статический метод getDeviceType, возвращающий тип протокола (столбец C12Plus): 0 - HTTP, иначе C12Plus
    public static int getDeviceType()
    {
        // Returns the channel field itself, so it always equals getChannel; no separate device
        // type is stored.
        return channel;
    }

    // статический метод getGroup, возвращающий группу подключения
    public static int getGroup()
    {
        return group;
    }

    // статический метод getControlPort, возвращающий порт подключения
    public static int getControlPort()
    {
        return controlPort;
    }

    // статический метод getHost, возвращающий хост
    public static String getHost()
    {
        return host;
    }

    // статический метод getInstance, возвращающий текущий объект класса ArchiveClient
    public static ArchiveClient getInstance()
    {
        // Unlike reset, this keeps an existing instance and the base URL it was built with.
        if (instance == null) {
            // создание нового объекта класса ArchiveClient и сохранение его в instance
            instance = new ArchiveClient();
        }
        return instance;
    }

    // метод getService, возвращающий объект интерфейса ArchiveService
    public ArchiveService getService()
    {
        // Creates a new service proxy on every call; all of them share this instance's Retrofit
        // setup.
        return retrofit.create(ArchiveService.class);
    }
}
