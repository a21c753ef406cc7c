package com.raldevan.csa.raldevan;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    /**
     * Starts the stand-in once per JVM and points the app's setting at it, before ConexionRed
     * loads; gives the device its Android id and the permissions that the login screen asks for.
     */
    static synchronized void prepararDispositivo() throws Exception {
        if (System.getProperty("raldevan.servidor") == null) {
            System.setProperty("raldevan.servidor", ServidorEncuestas.iniciar().direccion());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    /** Logs in against the server's stand-in, which stores the survey, and opens Actividades. */
    static Actividades sesion() throws Exception {
        return siguiente(ingresar(CODIGO, PASSWORD), Actividades.class);
    }

    /** Stores a survey the way the form does, with one radio and one text answer; returns its number. */
    static int guardarEncuesta(int finalizar, String latitud, String longitud) {
        DBsql db = new DBsql(RuntimeEnvironment.getApplication());
        db.CrearBD();
        ModeloEncuesta encuesta = new ModeloEncuesta();
        encuesta.setFecha("2026-12-17 10:00:00");
        db.guardarEncuesta(encuesta, finalizar);
        int numero = db.DatoUltimo("encuestas");
        db.actualizarEncuesta(numero);
        db.guardarRespuestas(numero, Arrays.asList(1061), new ArrayList<>(), Arrays.asList(1011), new ArrayList<>(),
                Arrays.asList("Ana Pérez"), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), Arrays.asList(""));
        db.cerrarBd();
        if (latitud != null) db.actualizarGeoreferencia(latitud, longitud, numero);
        db.close();
        return numero;
    }

    /** Long-presses the survey list's row and returns the labels its menu offers. */
    static List<String> menuDeFila(Activity actividad, int fila) {
        ListView lista = (ListView) actividad.findViewById(R.id.listaArboles);
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(fila, null, lista), fila, 0);
        ListView opciones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listaOpciones);
        List<String> etiquetas = new ArrayList<>();
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) etiquetas.add((String) opciones.getAdapter().getItem(i));
        return etiquetas;
    }

    /** Chooses an item of the survey list's long-press menu for the given row. */
    static void elegir(Activity actividad, int fila, String opcion) throws Exception {
        int posicion = menuDeFila(actividad, fila).indexOf(opcion);
        if (posicion < 0) throw new AssertionError("el menú no ofrece " + opcion);
        ListView opciones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listaOpciones);
        opciones.performItemClick(opciones.getAdapter().getView(posicion, null, opciones), posicion, 0);
        esperar();
    }

    /** Presses OK in the confirmation dialog shown last. */
    static void confirmar() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        esperar();
    }
}
