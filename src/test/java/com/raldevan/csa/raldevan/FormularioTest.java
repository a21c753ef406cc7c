/*
 * Drives the survey form of Actividades under Robolectric and checks what DBsql stores. Views are
 * found by walking the tree under R.id.content and matching an id or content description written
 * as a decimal string; "1041", for instance, finds four date spinners. respuestas reads stored
 * answers into a map keyed by option id and fails on a repeated option. One test saves a new
 * survey in progress, then finalizes another after a toast about a mandatory question. The other
 * opens a stored survey for editing, checks each view shows its answer, and saves a change.
 */
package com.raldevan.csa.raldevan;

import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The survey form: a new survey, saved in progress or finalized, and editing a stored one. */
@RunWith(RobolectricTestRunner.class)
public class FormularioTest {

    private Actividades actividades;
    private DBsql db;

    @Before
    public void preparar() throws Exception {
        Apoyo.prepararDispositivo();
        actividades = Apoyo.sesion();
        // Shared by respuestas and ultima, which open and close the database around each read.
        db = new DBsql(actividades);
    }

    private void nuevaEncuesta() throws Exception {
        actividades.findViewById(R.id.BtnNuevoArbol).performClick();
        Apoyo.esperar();
    }

    /** The form's views of one class, in screen order, whose id or content description is given. */
    private <T extends View> List<T> vistas(Class<T> clase, String clave) {
        List<T> encontradas = new ArrayList<>();
        buscar(actividades.findViewById(R.id.content), clase, clave, encontradas);
        return encontradas;
    }

    private static <T extends View> void buscar(View vista, Class<T> clase, String clave, List<T> encontradas) {
        // A view with no content description yields "null" here. The walk is depth-first, so
        // matches come back in layout order.
        if (clase.isInstance(vista) && (clave.equals("" + vista.getId()) || clave.equals("" + vista.getContentDescription()))) {
            encontradas.add(clase.cast(vista));
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) buscar(((ViewGroup) vista).getChildAt(i), clase, clave, encontradas);
        }
    }

    private EditText campo(int id) {
        // Takes the first match; throws IndexOutOfBoundsException when no EditText carries that
        // id.
        return vistas(EditText.class, "" + id).get(0);
    }

    private void elegir(Spinner spinner, String valor) {
        // When no item matches, the selection stays as it was; when several match, the last one
        // wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(valor)) spinner.setSelection(i);
        }
    }

    /** The stored answers of a survey, as option id to information. */
    private Map<Integer, String> respuestas(int numero) {
        Map<Integer, String> respuestas = new HashMap<>();
        db.CrearBD();
        Cursor cursor = db.leerRespuestasEncuesta(numero);
        while (cursor.moveToNext()) {
            int opcion = cursor.getInt(cursor.getColumnIndex("_id"));
            // Each option may appear once per survey; editing must replace rows rather than add
            // new ones beside them.
            if (respuestas.containsKey(opcion)) throw new AssertionError("respuesta repetida " + opcion);
            respuestas.put(opcion, cursor.getString(cursor.getColumnIndex("informacion")));
        }
        cursor.close();
        db.cerrarBd();
        return respuestas;
    }

    private int ultima() {
        db.CrearBD();
        // The number of the last row in "encuestas", i.e. the survey saved most recently.
        int numero = db.DatoUltimo("encuestas");
        db.cerrarBd();
        return numero;
    }

    @Test
    public void unaEncuestaNuevaSeGuardaEnProcesoYSeFinalizaConLasObligatorias() throws Exception {
        nuevaEncuesta();
        // The input type follows the question: plain text, integer, and decimal number.
        assertEquals(InputType.TYPE_CLASS_TEXT, campo(1011).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, campo(1021).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, campo(1031).getInputType());
        assertEquals(4, vistas(Spinner.class, "1041").size());
        campo(1011).setText("Ana Pérez");
        // guardar saves in progress without checking mandatory questions.
        actividades.findViewById(R.id.guardar).performClick();
        Apoyo.esperar();

        assertEquals("Datos Guardados Correctamente", ShadowToast.getTextOfLatestToast());
        int enProceso = ultima();
        assertEquals("Ana Pérez", respuestas(enProceso).get(1011));
        db.CrearBD();
        // No survey comes back for 0, while NoSincronizados counts the in-progress one.
        assertEquals(0, db.consultarEncuestas(0).length());
        assertEquals(1, db.NoSincronizados());
        db.cerrarBd();

        nuevaEncuesta();
        campo(1021).setText("4");
        elegir(vistas(Spinner.class, "105").get(0), "Casa");
        vistas(RadioButton.class, "1061").get(0).setChecked(true);
        vistas(CheckBox.class, "1071").get(0).setChecked(true);
        List<Spinner> fecha = vistas(Spinner.class, "1041");
        elegir(fecha.get(0), "05");
        elegir(fecha.get(1), "MAR");
        elegir(fecha.get(2), "20");
        elegir(fecha.get(3), "17");
        // With question 1 empty, btnConfirmar shows the toast and stores nothing, so the last
        // number stays the same.
        actividades.findViewById(R.id.btnConfirmar).performClick();
        Apoyo.esperar();

        assertEquals("La pregunta número: '1' es Obligatoria!.", ShadowToast.getTextOfLatestToast());
        assertEquals(enProceso, ultima());

        campo(1011).setText("Luis Mora");
        // 1063 belongs to the same radio group as 1061 and unchecks it; its text field then takes
        // "Lluvia".
        vistas(RadioButton.class, "1063").get(0).setChecked(true);
        campo(1063).setText("Lluvia");
        vistas(CheckBox.class, "1073").get(0).setChecked(true);
        campo(1073).setText("Solar");
        actividades.findViewById(R.id.btnConfirmar).performClick();
        Apoyo.esperar();

        assertEquals("Datos Guardados Correctamente", ShadowToast.getTextOfLatestToast());
        // Spinner "Casa" is stored as option 1051, and checkbox 1071 with empty text. The date
        // spinners 05, MAR, 20 and 17 combine into "2017-03-05" under 1041. 1061 is absent because
        // checking 1063 cleared it.
        Map<Integer, String> esperadas = new HashMap<>();
        esperadas.put(1011, "Luis Mora");
        esperadas.put(1021, "4");
        esperadas.put(1051, "");
        esperadas.put(1063, "Lluvia");
        esperadas.put(1071, "");
        esperadas.put(1073, "Solar");
        esperadas.put(1041, "2017-03-05");
        int finalizada = ultima();
        assertEquals(esperadas, respuestas(finalizada));
        db.CrearBD();
        // consultarEncuestas returns the finalized survey with its own numero_secuencia.
        assertEquals(finalizada, db.consultarEncuestas(finalizada).getJSONObject(0).getInt("numero_secuencia"));
        db.cerrarBd();
    }

    @Test
    public void editarMuestraLasRespuestasGuardadasYLasReemplaza() throws Exception {
        db.CrearBD();
        ModeloEncuesta encuesta = new ModeloEncuesta();
        encuesta.setFecha("2026-12-17 10:00:00");
        db.guardarEncuesta(encuesta, 0);
        int numero = db.DatoUltimo("encuestas");
        db.actualizarEncuesta(numero);
        // Stores five answers directly, among them 1052 for spinner 105 and "2017-03-05" for the
        // date question 1041.
        db.guardarRespuestas(numero, Arrays.asList(1063), Arrays.asList(1073), Arrays.asList(1011), Arrays.asList(1052),
                Arrays.asList("Ana"), Arrays.asList("Solar"), Arrays.asList("2017-03-05"), Arrays.asList(1041), Arrays.asList("Lluvia"));
        db.cerrarBd();
        actividades.findViewById(R.id.bt2Act).performClick();
        Apoyo.esperar();

        // The only stored survey is row 0 of the list.
        Apoyo.elegir(actividades, 0, "Editar Encuesta");

        assertEquals("Ana", campo(1011).getText().toString());
        assertEquals("Departamento", vistas(Spinner.class, "105").get(0).getSelectedItem().toString());
        assertTrue(vistas(RadioButton.class, "1063").get(0).isChecked());
        assertEquals("Lluvia", campo(1063).getText().toString());
        assertTrue(vistas(CheckBox.class, "1073").get(0).isChecked());
        assertEquals("Solar", campo(1073).getText().toString());
        List<String> fecha = new ArrayList<>();
        for (Spinner spinner : vistas(Spinner.class, "1041")) fecha.add(spinner.getSelectedItem().toString());
        // The stored "2017-03-05" comes back split into day, month abbreviation and the two halves
        // of the year.
        assertEquals(Arrays.asList("05", "MAR", "20", "17"), fecha);

        campo(1011).setText("Beatriz");
        // Choosing "Casa" must replace option 1052 with 1051.
        elegir(vistas(Spinner.class, "105").get(0), "Casa");
        actividades.findViewById(R.id.guardar).performClick();
        Apoyo.esperar();

        Map<Integer, String> respuestas = respuestas(numero);
        assertEquals("Beatriz", respuestas.get(1011));
        assertEquals("", respuestas.get(1051));
        assertEquals("2017-03-05", respuestas.get(1041));
        // 1011, 1041, 1051, 1063 and 1073 remain, so the old 1052 row is gone and nothing is
        // doubled.
        assertEquals(5, respuestas.size());
    }
}
