/*
 * Tests the Actividades actions that exchange data with the survey server: upload one survey,
 * upload all, download the structure, close the session and delete synced surveys. Each test
 * starts from Apoyo.sesion, with the survey already stored and Actividades open. Buttons bt2Act
 * and bt4Act and the menu items descargar, cierre_caja and eliminar trigger the actions.
 * Apoyo.esperar follows the actions whose results are checked afterwards. The database is then
 * read through a DBsql that is opened with CrearBD and closed with cerrarBd.
 */
package com.raldevan.csa.raldevan;

import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs that talk to the survey server. */
@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {

    private Actividades actividades;
    /**
     * Built on the activity's context, so it reads the same tables the screen writes.
     */
    private DBsql db;

    @Before
    public void preparar() throws Exception {
        Apoyo.prepararDispositivo();
        actividades = Apoyo.sesion();
        db = new DBsql(actividades);
    }

    @Test
    public void sincronizarUnaEncuestaEscribeElIdDelServidor() throws Exception {
        Apoyo.guardarEncuesta(0, null, null);
        // Two stored surveys give the list entries 0 and 1; only entry 1 is synced.
        Apoyo.guardarEncuesta(0, null, null);
        actividades.findViewById(R.id.bt2Act).performClick();
        Apoyo.esperar();
        ListView lista = (ListView) actividades.findViewById(R.id.listaArboles);
        // The sequence number is taken before syncing because the survey's id changes, while this
        // number still finds it afterwards.
        int numero = ((ModeloEncuesta) lista.getAdapter().getItem(1)).getNumeroSecuencia();

        Apoyo.elegir(actividades, 1, "Sincronizar Encuesta");

        assertEquals("Carga Completa", ShadowToast.getTextOfLatestToast());
        db.CrearBD();
        ModeloEncuesta encuesta = db.consultarEncuesta(numero);
        // The test expects a server-assigned id, which is above 100000.
        assertTrue(Integer.parseInt(encuesta.getIdEncuesta()) > 100000);
        assertEquals(0, db.estadoEliminar(encuesta.getIdEncuesta()));
        // Only the second of the two surveys is still unsynced.
        assertEquals(1, db.NoSincronizados());
        db.cerrarBd();
    }

    @Test
    public void cargarTodoEnviaCadaEncuestaPendiente() throws Exception {
        Apoyo.guardarEncuesta(0, "-0.18", "-78.46");
        Apoyo.guardarEncuesta(0, null, null);

        actividades.findViewById(R.id.bt4Act).performClick();
        Apoyo.esperar();

        assertEquals("Proceso Terminado", ShadowToast.getTextOfLatestToast());
        Actividades nueva = Apoyo.siguiente(actividades, Actividades.class);
        // After the reload, the counter on bt4Act must show that no survey is left pending.
        assertEquals("CARGAR (0)", ((Button) nueva.findViewById(R.id.bt4Act)).getText().toString());
    }

    @Test
    public void descargarReemplazaLaEstructuraGuardada() throws Exception {
        db.CrearBD();
        // An old section row, id_seccion 99, is stored so the download can be seen replacing it.
        // Afterwards there are exactly 2 sections, and the first is DATOS GENERALES.
        db.insertarSecciones(new JSONArray().put(new JSONObject().put("id_seccion", 99).put("id_encuesta", "7")
                .put("numero_seccion", "9").put("nombre_seccion", "VIEJA")));
        db.cerrarBd();

        shadowOf(actividades).clickMenuItem(R.id.descargar);
        Apoyo.esperar();

        assertEquals("Estructura Descargada", ShadowToast.getTextOfLatestToast());
        db.CrearBD();
        Cursor secciones = db.leerSecciones();
        assertEquals(2, secciones.getCount());
        secciones.moveToFirst();
        assertEquals("DATOS GENERALES", secciones.getString(secciones.getColumnIndex("nombre_seccion")));
        secciones.close();
        assertEquals(Apoyo.CODIGO, db.NombreEncuesta());
        db.cerrarBd();
    }

    @Test
    public void cerrarSesionCargaYVuelveAlIngreso() throws Exception {
        Apoyo.guardarEncuesta(0, null, null);

        shadowOf(actividades).clickMenuItem(R.id.cierre_caja);
        Apoyo.confirmar();

        assertEquals("Cierre de Sesión Correcto", ShadowToast.getTextOfLatestToast());
        Principal principal = Apoyo.siguiente(actividades, Principal.class);
        assertTrue(((android.widget.TextView) principal.findViewById(R.id.encuesta)).getText().toString().contains("Ninguna"));
    }

    @Test
    public void eliminarSincronizadasBorraSoloLasQueElServidorRecibio() throws Exception {
        Apoyo.guardarEncuesta(0, null, null);
        actividades.findViewById(R.id.bt4Act).performClick();
        Apoyo.esperar();
        // The first survey was already uploaded by bt4Act; this second one is stored afterwards,
        // so eliminar must keep exactly 1 row.
        Apoyo.guardarEncuesta(1, null, null);

        shadowOf(actividades).clickMenuItem(R.id.eliminar);
        Apoyo.confirmar();

        assertEquals("Ok", ShadowToast.getTextOfLatestToast());
        db.CrearBD();
        Cursor encuestas = db.ConsultarEncuestas();
        assertEquals(1, encuestas.getCount());
        encuestas.close();
        db.cerrarBd();
    }

    @Test
    public void siElServidorRechazaLaCargaNadaSeBorraNiSeDescarga() throws Exception {
        int numero = Apoyo.guardarEncuesta(0, null, null);
        // Changing cod_encuesta on every encuesta_usuario row makes the upload refused. db.close
        // releases the handle that getWritableDatabase opened.
        db.getWritableDatabase().execSQL("UPDATE encuesta_usuario SET cod_encuesta = '99'");
        db.close();
        actividades.findViewById(R.id.bt2Act).performClick();
        Apoyo.esperar();

        Apoyo.elegir(actividades, 0, "Sincronizar Encuesta");
        assertEquals("Encuesta Desconocida", ShadowToast.getTextOfLatestToast());

        shadowOf(actividades).clickMenuItem(R.id.descargar);
        Apoyo.esperar();
        // The download is refused as well with the changed code.
        assertEquals("Error al Cargar", ShadowToast.getTextOfLatestToast());

        shadowOf(actividades).clickMenuItem(R.id.cierre_caja);
        Apoyo.confirmar();
        assertEquals("Cierre de Sesión Incorrecto", ShadowToast.getTextOfLatestToast());
        // A refused close restarts Actividades instead of going to Principal.
        Apoyo.siguiente(actividades, Actividades.class);
        db.CrearBD();
        assertEquals(1, db.NoSincronizados());
        // consultarEncuestas(0) returns a JSONArray. Its first item must still be the survey
        // stored at the start, so nothing was deleted.
        assertEquals(numero, db.consultarEncuestas(0).getJSONObject(0).getInt("numero_secuencia"));
        db.cerrarBd();
    }
}
