/*
 * Tests, under Robolectric, the survey list of Actividades after a login against the test server.
 * Each test stores surveys through DBsql, opens the list with bt2Act, then checks rows, the
 * long-press menu, the delete confirmation or the fragment container. Rows are found either by the
 * number shown in them or by the local sequence number the adapter holds. Icon colours are read
 * from the centre pixel of their bitmaps.
 */
package com.raldevan.csa.raldevan;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The survey list, its long-press menu and deleting one survey. */
@RunWith(RobolectricTestRunner.class)
public class EncuestasTest {

    /**
     * Opened afresh by preparar for each test; laListaMuestraCadaEncuestaYLasPendientes replaces
     * it with the Actividades that the upload starts.
     */
    private Actividades actividades;

    @Before
    public void preparar() throws Exception {
        Apoyo.prepararDispositivo();
        actividades = Apoyo.sesion();
    }

    private void verLista() throws Exception {
        actividades.findViewById(R.id.bt2Act).performClick();
        Apoyo.esperar();
    }

    /**
     * Matches the text of R.id.id, which for an uploaded survey is the server's id rather than the
     * local number; fails the test when no row matches.
     */
    private View fila(int numero) {
        ListView lista = (ListView) actividades.findViewById(R.id.listaArboles);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (texto(fila, R.id.id).equals("" + numero)) return fila;
        }
        throw new AssertionError("sin fila para la encuesta " + numero);
    }

    /**
     * Unlike fila, compares the local sequence number of the adapter's ModeloEncuesta, giving the
     * position that Apoyo.menuDeFila and Apoyo.elegir take.
     */
    private int posicion(int numero) {
        ListView lista = (ListView) actividades.findViewById(R.id.listaArboles);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((ModeloEncuesta) lista.getAdapter().getItem(i)).getNumeroSecuencia() == numero) return i;
        }
        throw new AssertionError("sin fila para la encuesta " + numero);
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** The fragments that the screen's container holds. */
    private static int pantallas(Actividades actividad) {
        int pantallas = 0;
        // Only fragments placed in R.id.contenido count, so a screen left stacked there shows up
        // as 2.
        for (Fragment fragmento : actividad.getFragmentManager().getFragments()) if (fragmento.getId() == R.id.contenido) pantallas++;
        return pantallas;
    }

    /**
     * Samples the middle pixel, e.g. (24, 24) for a 48×48 icon; the cast fails if the drawable is
     * not a BitmapDrawable.
     */
    private static int color(Drawable icono) {
        Bitmap imagen = ((BitmapDrawable) icono).getBitmap();
        return imagen.getPixel(imagen.getWidth() / 2, imagen.getHeight() / 2);
    }

    @Test
    public void laListaMuestraCadaEncuestaYLasPendientes() throws Exception {
        // Passing 1 leaves the survey in progress with a location; 0 stores one without location
        // that the upload can take.
        int enProceso = Apoyo.guardarEncuesta(1, "-0.18", "-78.46");
        int sincronizada = Apoyo.guardarEncuesta(0, null, null);
        // bt4Act uploads; the screen then starts a new Actividades, which siguiente opens.
        actividades.findViewById(R.id.bt4Act).performClick();
        Apoyo.esperar();
        actividades = Apoyo.siguiente(actividades, Actividades.class);
        DBsql db = new DBsql(actividades);
        db.CrearBD();
        // Added after the upload, so only the in-progress survey has a photo and its row shows
        // "1".
        db.guardarFoto(enProceso, "iVBORw0KGgo=", 0);
        db.cerrarBd();
        verLista();

        View fila = fila(enProceso);
        assertEquals("2026-12-17 10:00:00", texto(fila, R.id.nombre_punto));
        assertEquals(Color.rgb(211, 47, 47), color(((ImageView) fila.findViewById(R.id.estado)).getDrawable()));
        assertEquals("PROCESO", texto(fila, R.id.estadoEncuesta));
        // barrio_punto tells whether the survey has a location: "Si" here, "No" for the one stored
        // without.
        assertEquals("Si", texto(fila, R.id.barrio_punto));
        assertEquals("1", texto(fila, R.id.numFotos));

        db.CrearBD();
        // After the upload the stored survey carries the server's id, and that is the number its
        // row shows.
        String idServidor = db.consultarEncuesta(sincronizada).getIdEncuesta();
        db.cerrarBd();
        fila = fila(Integer.parseInt(idServidor));
        assertEquals(Color.rgb(56, 142, 60), color(((ImageView) fila.findViewById(R.id.estado)).getDrawable()));
        assertEquals("FINALIZADA", texto(fila, R.id.estadoEncuesta));
        assertEquals("No", texto(fila, R.id.barrio_punto));
        assertEquals("0", texto(fila, R.id.numFotos));

        Button cargar = (Button) actividades.findViewById(R.id.bt4Act);
        // The in-progress survey still counts as pending, so the button reads "CARGAR (1)" with a
        // red icon.
        assertEquals("CARGAR (1)", cargar.getText().toString());
        assertEquals(Color.rgb(211, 47, 47), color(cargar.getCompoundDrawables()[0]));
    }

    @Test
    public void elMenuOfreceLoQuePermitenSusEstados() throws Exception {
        int sinUbicar = Apoyo.guardarEncuesta(0, null, null);
        int cercaDelEcuador = Apoyo.guardarEncuesta(0, "-0.18", "0.5");
        int enProceso = Apoyo.guardarEncuesta(1, null, null);
        verLista();

        // "Ver Mapa" appears only for the survey with a location. "Sincronizar Encuesta" appears
        // only for the two stored with 0, not for the one in progress.
        assertEquals(Arrays.asList("Editar Encuesta", "Fotos", "Georeferencia", "Eliminar Encuesta", "Sincronizar Encuesta"),
                Apoyo.menuDeFila(actividades, posicion(sinUbicar)));
        assertEquals(Arrays.asList("Editar Encuesta", "Fotos", "Georeferencia", "Ver Mapa", "Eliminar Encuesta", "Sincronizar Encuesta"),
                Apoyo.menuDeFila(actividades, posicion(cercaDelEcuador)));
        assertEquals(Arrays.asList("Editar Encuesta", "Fotos", "Georeferencia", "Eliminar Encuesta"),
                Apoyo.menuDeFila(actividades, posicion(enProceso)));

        // Once synchronized, the survey no longer offers "Sincronizar Encuesta" after the list
        // reloads.
        Apoyo.elegir(actividades, posicion(sinUbicar), "Sincronizar Encuesta");
        verLista();
        assertEquals(Arrays.asList("Editar Encuesta", "Fotos", "Georeferencia", "Eliminar Encuesta"),
                Apoyo.menuDeFila(actividades, posicion(sinUbicar)));
    }

    @Test
    public void eliminarEncuestaBorraSusRespuestasYFotos() throws Exception {
        int numero = Apoyo.guardarEncuesta(0, null, null);
        // Each survey gets two answers from Apoyo.guardarEncuesta; only the first gets a photo.
        int otra = Apoyo.guardarEncuesta(0, null, null);
        DBsql db = new DBsql(actividades);
        db.CrearBD();
        db.guardarFoto(numero, "iVBORw0KGgo=", 0);
        db.cerrarBd();
        verLista();

        Apoyo.elegir(actividades, posicion(numero), "Eliminar Encuesta");
        Apoyo.confirmar();

        db.CrearBD();
        assertEquals(0, db.ConsultarEncuesta(numero).getCount());
        assertEquals(0, db.leerRespuestasEncuesta(numero).getCount());
        assertTrue(db.consultarFotos("" + numero).isEmpty());
        // The other survey keeps both answers, so deleting touches one survey number only.
        assertEquals(2, db.leerRespuestasEncuesta(otra).getCount());
        db.cerrarBd();
        // The reloaded list leaves the single remaining survey.
        assertEquals(1, ((ListView) actividades.findViewById(R.id.listaArboles)).getAdapter().getCount());
    }

    @Test
    public void laListaQuedaSolaTrasElMapaYAlGirarLaPantalla() throws Exception {
        Apoyo.guardarEncuesta(0, null, null);
        // Switching from the map to the list twice must still leave one fragment in the container.
        actividades.findViewById(R.id.btnMapa).performClick();
        verLista();
        verLista();
        assertEquals(1, pantallas(actividades));

        // recreate plays a screen rotation; after the restore there must be one fragment and one
        // row, not duplicates.
        ActivityController<Actividades> pantalla = Robolectric.buildActivity(Actividades.class).setup();
        Apoyo.esperar();
        pantalla.recreate();
        Apoyo.esperar();
        assertEquals(1, pantallas(pantalla.get()));
        assertEquals(1, ((ListView) pantalla.get().findViewById(R.id.listaArboles)).getAdapter().getCount());
    }
}
