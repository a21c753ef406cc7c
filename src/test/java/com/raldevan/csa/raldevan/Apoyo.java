package com.raldevan.csa.raldevan;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import servidor.ServidorEncuestas;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the device Robolectric plays, the server's stand-in and the AsyncTasks. */
final class Apoyo {

    static final String ANDROID_ID = "9774d56d682e549c";
    static final String CODIGO = "CENSO01";
    static final String PASSWORD = "4321";

    private static ExecutorService tareas;

    private Apoyo() {
    }

    /** Starts the stand-in once per JVM and points the app's setting at it, before ConexionRed loads. */
    static synchronized void prepararDispositivo() throws Exception {
        if (System.getProperty("raldevan.servidor") == null) {
            System.setProperty("raldevan.servidor", ServidorEncuestas.iniciar().direccion());
        }
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        tareas = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tareas);
    }

    /** Runs the main looper and the AsyncTasks until both are idle. */
    static void esperar() throws Exception {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            tareas.submit(() -> { }).get();
        }
        ShadowLooper.idleMainLooper();
    }

    static Principal iniciarPrincipal() {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Principal.class, lanzador).setup().get();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        if (intent == null || !clase.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no se abrió " + clase.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Logs in on the login screen with the given code and password. */
    static Principal ingresar(String codigo, String password) throws Exception {
        Principal principal = iniciarPrincipal();
        ((android.widget.EditText) principal.findViewById(R.id.usuario)).setText(codigo);
        ((android.widget.EditText) principal.findViewById(R.id.password)).setText(password);
        principal.findViewById(R.id.buttonIngresar).performClick();
        esperar();
        return principal;
    }
}
