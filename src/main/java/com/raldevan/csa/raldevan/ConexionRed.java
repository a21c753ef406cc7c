/*
 * Checks whether the device can reach the survey server. isOnline first asks the platform
 * connectivity service whether a Wi-Fi or mobile network is connected, then opens an HTTP
 * connection to SERVIDOR and counts only a 200 reply as online. The probe runs on a new thread
 * while the caller waits for its result, so the request itself never runs on the calling thread.
 * The endpoint and message constants are shared with other classes.
 */
package com.raldevan.csa.raldevan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

public class ConexionRed {
    //server address, set by the system property "raldevan.servidor"
    public static final String SERVIDOR = System.getProperty("raldevan.servidor", "https://www.survey-host.example");
    //urls to our php scripts
    public static final String LOGIN_URL = SERVIDOR + "/archivos_app/login.php";
    /**
     * These URLs are built once, when the class is loaded, so the system property must be set
     * before the class is first used.
     */
    public static final String URL_CARGAR = SERVIDOR + "/archivos_app/cargar.php";
    public static final String URL_DESCARGAR = SERVIDOR + "/archivos_app/descargar_estructura.php";

    //keys for our json object and response
    public static final String TAG_RESPUESTA = "Compruebe Su Conexión a Internet";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_SUCCESS = "success";


    /**
     * Blocks the caller until the probe ends; an interruption or an exception inside the probe
     * yields false.
     */
    public static boolean isOnline(final Context con) {
        RunnableFuture<Boolean> futureRun = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // estaConectado is an instance method, so a new instance is needed inside this
                // static call.
                ConexionRed CONEXION = new ConexionRed();

                if (CONEXION.estaConectado(con)) {
                    HttpURLConnection urlc;
                    try {
                        //dir para test de conexion
                        urlc = (HttpURLConnection) (new URL(SERVIDOR).openConnection());
                        urlc.setRequestProperty("User-Agent", "Test");
                        urlc.setRequestProperty("Connection", "close");
                        // Only the connect step is bounded by this timeout.
                        urlc.setConnectTimeout(1000); // milisegundos
                        urlc.connect();
                        // Only a 200 reply counts as online. Redirects and errors count as
                        // offline. The connection is released once the status is read.
                        try {
                            return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
                        } finally {
                            urlc.disconnect();
                        }
                    } catch (IOException e1) {
                        return false;
                    }
                } else
                    return false;

            }
        });
        // The get call below waits for this thread's result.
        new Thread(futureRun).start();
        try {
            return futureRun.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;

    }

    protected Boolean conectadoWifi(Context con) {
        // When the service is missing or the Wi-Fi info is null, the method reports not connected.
        ConnectivityManager conectividad = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectividad != null) {
            NetworkInfo info = conectividad.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null)
                if (info.isConnected()) {
                    return true;
                }
        }

        return false;
    }

    protected Boolean conectadoRedMovil(Context con) {

        ConnectivityManager conectividad = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectividad != null) {
            NetworkInfo info = conectividad.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null)
                if (info.isConnected()) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Wi-Fi is checked first, and the mobile network only when Wi-Fi is not connected; either one
     * is enough.
     */
    protected Boolean estaConectado(Context context) {

        if (conectadoWifi(context)) {
            return true;
        } else if (conectadoRedMovil(context)) {
            return true;
        }

        return false;
    }
}
