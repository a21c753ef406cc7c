/*
 * Robolectric tests that drive Principal through the Apoyo helpers and then check three things:
 * the latest toast, the activity started next, and the rows DBsql leaves behind. Every test begins
 * from Apoyo.prepararDispositivo. The tests that need a survey already stored call Apoyo.sesion
 * before Principal is started. Each direct DBsql use is opened with CrearBD and closed with
 * cerrarBd before the test goes on.
 */
package com.raldevan.csa.raldevan;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs: server login, local login and closing the session. */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    @Before
    public void preparar() throws Exception {
        // @Before runs this ahead of each test method.
        Apoyo.prepararDispositivo();
    }

    private static String texto(android.app.Activity actividad, int id) {
        // The cast works for any TextView subclass, such as EditText or Button, and throws
        // ClassCastException for other view types.
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    @Test
    public void elIngresoAlServidorGuardaLaEncuestaYAbreActividades() throws Exception {
        Principal principal = Apoyo.ingresar(Apoyo.CODIGO, Apoyo.PASSWORD);

        assertEquals("Bienvenido", ShadowToast.getTextOfLatestToast());
        // The login must have started Actividades. The returned instance is then used both for its
        // name label and as the database context.
        Actividades actividades = Apoyo.siguiente(principal, Actividades.class);
        assertEquals("[ CENSO01 ] Censo de Viviendas", texto(actividades, R.id.nombre));
        DBsql db = new DBsql(actividades);
        db.CrearBD();
        // Password() is compared with the String "4321", so the stored password comes back as
        // text, not as a number.
        assertEquals(4321 + "", db.Password());
        assertEquals(Apoyo.ANDROID_ID, db.idDispositivo());
        db.actualizarUsuario("3", 1);
        // longForQuery reads the first column of the first row. After actualizarUsuario("3", 1),
        // that sincronizacion value must be 1.
        assertEquals(1, DatabaseUtils.longForQuery(db.db, "SELECT sincronizacion FROM encuesta_usuario", null));
        db.cerrarBd();
    }

    @Test
    public void unPasswordConCerosALaIzquierdaSirveParaElIngresoLocal() throws Exception {
        DBsql db = new DBsql(RuntimeEnvironment.getApplication());
        db.CrearBD();
        // The pass is written as the JSON string "0123", so the leading zero survives into the
        // stored row for CENSO02.
        db.insertarFilaEncuestaUsuario(new JSONArray("[{\"pass\": \"0123\", \"id\": \"8\", \"dispositivo\": \"" + Apoyo.ANDROID_ID
                + "\", \"nombre_encuesta\": \"Censo\", \"latitud\": \"-0.18\", \"longitud\": \"-78.46\", \"zoom\": 12,"
                + " \"cod_usuario\": \"4\", \"georeferencia\": \"t\", \"fotografias\": \"t\", \"id_comunidad\": 5}]"), "CENSO02");
        db.cerrarBd();

        // Reaching Actividades with "0123" shows that the local check matches the password as
        // text. Compared as the number 123, it would not match.
        Apoyo.siguiente(Apoyo.ingresar("CENSO02", "0123"), Actividades.class);
    }

    @Test
    public void elServidorRechazaUnPasswordIncorrecto() throws Exception {
        Principal principal = Apoyo.ingresar(Apoyo.CODIGO, "1111");

        assertEquals("Usuario o Password Incorrecto", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity gives null when nothing was started, so a refused login stays on
        // Principal.
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void sinConexionNoSeIngresa() throws Exception {
        ConnectivityManager conectividad = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the info for both mobile and wifi leaves no network, so the connectivity check
        // fails.
        shadowOf(conectividad).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(conectividad).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        Principal principal = Apoyo.ingresar(Apoyo.CODIGO, Apoyo.PASSWORD);

        assertEquals("Compruebe Su Conexión a Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void conLaEncuestaGuardadaElIngresoEsLocal() throws Exception {
        // With CENSO01 already stored, Principal opens with the user field filled in and disabled.
        // The test then sets its text directly to reach the other branches.
        Apoyo.sesion();
        Principal principal = Apoyo.iniciarPrincipal();
        EditText usuario = (EditText) principal.findViewById(R.id.usuario);
        assertEquals("Encuesta Activa:  CENSO01", texto(principal, R.id.encuesta));
        assertEquals("CENSO01", usuario.getText().toString());
        assertFalse(usuario.isEnabled());
        assertEquals("Cambiar Encuesta", texto(principal, R.id.cerrarSesion));

        ((EditText) principal.findViewById(R.id.password)).setText("9999");
        principal.findViewById(R.id.buttonIngresar).performClick();
        // The right code with a wrong password is refused locally with its own message.
        assertEquals("Password Incorrecto!", ShadowToast.getTextOfLatestToast());

        usuario.setText("OTRO02");
        principal.findViewById(R.id.buttonIngresar).performClick();
        // A different code while a session is stored shows a support-library AlertDialog instead
        // of a toast, so the cast uses the v7 class.
        android.support.v7.app.AlertDialog alerta = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hay una sesion iniciada con otro usuario.", ((TextView) alerta.findViewById(android.R.id.message)).getText().toString());

        usuario.setText(Apoyo.CODIGO);
        ((EditText) principal.findViewById(R.id.password)).setText(Apoyo.PASSWORD);
        principal.findViewById(R.id.buttonIngresar).performClick();
        // Only the stored code together with the stored password reaches Actividades.
        Apoyo.siguiente(principal, Actividades.class);
    }

    @Test
    public void cerrarSesionDesdeElIngresoCargaLoPendienteYBorraLaBase() throws Exception {
        Apoyo.sesion();
        // Stores one survey with no coordinates, so the session being closed still has a survey
        // pending.
        Apoyo.guardarEncuesta(0, null, null);
        Principal principal = Apoyo.iniciarPrincipal();

        principal.findViewById(R.id.cerrarSesion).performClick();
        // cerrarSesion asks for confirmation first; Apoyo.confirmar answers it, and only then does
        // the result toast appear.
        Apoyo.confirmar();

        assertEquals("Cierre de Sesión Correcto", ShadowToast.getTextOfLatestToast());
        Principal nueva = Apoyo.siguiente(principal, Principal.class);
        // The new Principal shows no active survey, with the trailing space, so the stored survey
        // data was removed.
        assertEquals("Encuesta Activa: Ninguna ", texto(nueva, R.id.encuesta));
    }
}
