/*
 * Tests the georeference form and the survey map of Actividades. In the MapView used here, child 0
 * holds one view per marker, and a marker's view is set selected when its info window is shown. A
 * ShadowLocationManager decides whether the GPS provider is on and what its last known fix is, so
 * each message of btnUbicar can be reached in turn. Saved positions are read back through
 * DBsql.tieneGeo, and the map's dialogs through ShadowDialog.getLatestDialog.
 */
package com.raldevan.csa.raldevan;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The position of a survey: georeference by map tap or GPS, and the map of the surveys. */
@RunWith(RobolectricTestRunner.class)
public class UbicacionTest {

    private Actividades actividades;
    /**
     * Lets the tests switch the GPS provider on and off, set its last known location, and inspect
     * the registered listeners.
     */
    private ShadowLocationManager gps;

    @Before
    public void preparar() throws Exception {
        Apoyo.prepararDispositivo();
        actividades = Apoyo.sesion();
        gps = shadowOf((LocationManager) actividades.getSystemService(Context.LOCATION_SERVICE));
    }

    private String texto(int id) {
        return ((EditText) actividades.findViewById(id)).getText().toString();
    }

    /**
     * The list has to be opened with bt2Act, and waited for, before Apoyo.elegir can pick an
     * entry.
     */
    private void abrirLista() throws Exception {
        actividades.findViewById(R.id.bt2Act).performClick();
        Apoyo.esperar();
    }

    private List<View> marcadores() {
        // Child 0 of the MapView is the layout of marker views, so its children are the markers in
        // the order they were added.
        ViewGroup capa = (ViewGroup) ((MapView) actividades.findViewById(R.id.mapView)).getChildAt(0);
        List<View> marcadores = new ArrayList<>();
        for (int i = 0; i < capa.getChildCount(); i++) marcadores.add(capa.getChildAt(i));
        return marcadores;
    }

    /**
     * Collects the text of every TextView in the tree depth-first. The checks use contains, so
     * nesting and order do not matter.
     */
    private static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista instanceof TextView) textos.add(((TextView) vista).getText().toString());
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
        }
        return textos;
    }

    @Test
    public void laGeoreferenciaSeTomaDelMapaODelGpsYSeGuarda() throws Exception {
        int numero = Apoyo.guardarEncuesta(0, null, null);
        // GPS is off first, so btnUbicar gives the disabled message before the other cases.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        abrirLista();
        Apoyo.elegir(actividades, 0, "Georeferencia");

        actividades.findViewById(R.id.btnConfirmar).performClick();
        // Confirming before any position is chosen is refused.
        assertEquals("Debe Seleccionar una Ubicación ", ShadowToast.getTextOfLatestToast());

        // A tap on the mapa view fills both fields from the point the map reports.
        actividades.findViewById(R.id.mapa).performClick();
        assertEquals("-0.1807", texto(R.id.latitud));
        assertEquals("-78.4678", texto(R.id.longitud));

        actividades.findViewById(R.id.btnUbicar).performClick();
        assertEquals("El GPS esta desactivado.", ShadowToast.getTextOfLatestToast());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        actividades.findViewById(R.id.btnUbicar).performClick();
        // The provider is on but has no last known fix, so there is nothing to use.
        assertEquals("Sin Datos de Referencia.", ShadowToast.getTextOfLatestToast());

        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(-0.2105);
        fijo.setLongitude(-78.4912);
        // With a last known fix, btnUbicar copies its latitude and longitude into the fields.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fijo);
        actividades.findViewById(R.id.btnUbicar).performClick();
        assertEquals(" Ubicación Aproximada.", ShadowToast.getTextOfLatestToast());
        assertEquals("-0.2105", texto(R.id.latitud));
        assertEquals("-78.4912", texto(R.id.longitud));

        actividades.findViewById(R.id.btnConfirmar).performClick();
        Apoyo.esperar();

        DBsql db = new DBsql(actividades);
        db.CrearBD();
        // The cursor's column 0 is the latitude and column 1 the longitude, both read as strings.
        Cursor posicion = db.tieneGeo(numero);
        posicion.moveToFirst();
        assertEquals("-0.2105", posicion.getString(0));
        assertEquals("-78.4912", posicion.getString(1));
        posicion.close();
        db.cerrarBd();

        abrirLista();
        // Leaving the form must leave no location listener registered on the LocationManager.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void elMapaMuestraLasEncuestasYAbreCadaUna() throws Exception {
        int numero = Apoyo.guardarEncuesta(0, "-0.18", "-78.46");
        // Two surveys with coordinates give two markers on the map.
        Apoyo.guardarEncuesta(0, "-0.2", "-78.5");
        DBsql db = new DBsql(actividades);
        db.CrearBD();
        // The base64 image is stored as a photo of the first survey, so its detail view ends with
        // an ImageView.
        db.guardarFoto(numero, "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);
        db.cerrarBd();

        actividades.findViewById(R.id.btnMapa).performClick();
        Apoyo.esperar();
        assertEquals(2, marcadores().size());

        marcadores().get(0).performClick();
        Dialog marcador = ShadowDialog.getLatestDialog();
        // Tapping the first marker opens a dialog, and its verEncuesta button opens the survey
        // detail.
        assertEquals("2026-12-17 10:00:00", ((TextView) marcador.findViewById(R.id.direccion)).getText().toString());
        marcador.findViewById(R.id.verEncuesta).performClick();
        View contenido = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        List<String> textos = textos(contenido);
        // Passing the collected texts as the message shows what was found if the check fails.
        assertTrue(textos.toString(), textos.contains("1. Nombre del jefe de hogar *"));
        assertTrue(textos.toString(), textos.contains(" Rpta: Ana Pérez . "));
        assertTrue(textos.toString(), textos.contains(" Rpta: Red pública . "));
        assertTrue(textos.toString(), textos.contains("Latitud: -0.18"));
        assertTrue(textos.toString(), textos.contains("Longitud: -78.46"));
        ViewGroup grupo = (ViewGroup) contenido;
        assertTrue(grupo.getChildAt(grupo.getChildCount() - 1) instanceof ImageView);

        abrirLista();
        // Ver Mapa on list entry 1 must select exactly one marker view.
        Apoyo.elegir(actividades, 1, "Ver Mapa");
        int elegida = 0;
        for (View vista : marcadores()) if (vista.isSelected()) elegida++;
        assertEquals(1, elegida);
    }
}
