/*
 * Builds a survey form at runtime from database rows: for each section a header, then for each
 * question a label and widgets chosen by its type (1 text fields, 2 a spinner, 3 a radio group
 * with optional text fields, 4 checkboxes, 5 day, month and two year spinners). When the "id"
 * argument is nonzero, stored answers are read first and used to pre-fill each widget as it is
 * created. Each widget is kept in a list field and tagged through its view id and content
 * description, so the button handlers and Guardar can find it later by option id or question id.
 * The confirm button checks required questions and stops with a Toast when one fails, while the
 * save button goes straight on. Both set estado, clear the container and run Guardar, which reads
 * the widgets in onPreExecute and writes the survey and its answers in doInBackground.
 */
package com.raldevan.csa.raldevan;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The list fields are filled by onCreateView and read by the click handlers and Guardar. Only
 * check, checkRd, Check and Radios are cleared in this class, so the others keep growing if
 * onCreateView or Guardar run again on the same instance.
 */
public class FrgEncuesta extends Fragment {

    /**
     * cursorSeccion walks the sections and cursor walks the questions of the current section;
     * onCreateView closes each after its loop, before the database is closed.
     */
    Cursor cursorSeccion, cursor,cursorOpcion;
    private ViewGroup layout;
    /**
     * Shared by onCreateView and Guardar; onPreExecute and doInBackground each replace it with a
     * new DBsql before use.
     */
    private DBsql db;
    /**
     * Reused for every label TextView created in onCreateView; after the build it refers only to
     * the last one, and widgets are reached through the lists instead.
     */
    TextView secciones;
    /**
     * Like secciones, sp, ed, lin, linV and ch only point at the most recently built widget; the
     * lists below hold every widget.
     */
    Spinner sp;
    EditText ed;
    LinearLayout lin,linV;
    /**
     * Stored answers of the survey being edited, one ModeloRespuesta per row: infoRespuestas is
     * matched against widgets by option id, infoRespuestasSpn by question id and option text. Both
     * stay empty when id is 0.
     */
    ArrayList<ModeloRespuesta> infoRespuestas,infoRespuestasSpn;
    /**
     * id comes from the "id" argument, and 0 means a new survey. estado is 0 after the confirm
     * button and 1 after the save button, and is passed to the database call that stores the
     * survey state.
     */
    Integer id,estado;
    CheckBox ch;
    private ProgressDialog pDialog;
    /**
     * Text fields of type 1 questions: the view id is the option id stored with the answer, and
     * the content description is the question id used by the required checks.
     */
    List<EditText> allEds = new ArrayList<>();
    /**
     * Text fields beside checkbox options that have indicative text; unlike allEds, their content
     * description is the option id, so Guardar can pair each with the checkbox of the same id.
     */
    List<EditText> allResIn = new ArrayList<>();
    /**
     * Same as allResIn, but beside radio options.
     */
    List<EditText> allResInRad = new ArrayList<>();
    /**
     * allChec, allRad and allSp carry the question id in their content description and, for
     * checkboxes and radios, the option id as view id.
     */
    List<CheckBox> allChec = new ArrayList<>();
    List<RadioButton> allRad = new ArrayList<>();
    List<Spinner> allSp = new ArrayList<>();
    /**
     * Each Obligatorias* list holds ids of required questions of one type, and the
     * NombrePreguntas* list at the same index holds that question's number, which is what the
     * Toast reports. Both lists of a pair are appended together, so their indexes stay aligned.
     */
    List<Integer> Obligatorias = new ArrayList<>();
    /**
     * Option ids of date questions; each id is also the view id of that question's four spinners
     * in dias, meses, años1 and años2.
     */
    List<Integer> Fechas=new ArrayList<>();
    List<Integer> ObligatoriasSp = new ArrayList<>();
    List<Integer> ObligatoriasCh = new ArrayList<>();
    List<Integer> ObligatoriasRd = new ArrayList<>();
    List<Integer> NombrePreguntasFecha = new ArrayList<>();
    List<Integer> NombrePreguntas = new ArrayList<>();
    List<Integer> NombrePreguntasSp = new ArrayList<>();
    List<Integer> NombrePreguntasCh = new ArrayList<>();
    List<Integer> NombrePreguntasRd = new ArrayList<>();
    /**
     * check and checkRd hold question ids of checked controls, and Check and Radios hold the
     * controls themselves. Each button click empties and refills them, and Guardar reads them.
     */
    List<Integer> check = new ArrayList<>();
    List<Integer> checkRd = new ArrayList<>();
    List<CheckBox> Check = new ArrayList<>();
    List<RadioButton> Radios = new ArrayList<>();
    /**
     * Answer lists built by Guardar.onPreExecute and handed to guardarRespuestas:
     * opciones1/informacion1 for radios, opciones2/informacion2 for checkboxes,
     * opciones3/informacion3 for text fields, opciones4 for spinners and opciones5/informacion5
     * for dates.
     */
    List<Integer> opciones1 = new ArrayList<>();
    List<String> informacion1 = new ArrayList<>();
    List<Integer> opciones2 = new ArrayList<>();
    List<String> informacion2 = new ArrayList<>();
    List<Integer> opciones3 = new ArrayList<>();
    List<String> informacion3 = new ArrayList<>();
    List<Integer> opciones4 = new ArrayList<>();
    List<String> informacion5 = new ArrayList<>();
    List<Integer> opciones5 = new ArrayList<>();
    /**
     * Spinners of each date question, found again in Guardar by comparing their view id with an
     * entry of Fechas.
     */
    List<Spinner> dias = new ArrayList<>();
    List<Spinner> meses = new ArrayList<>();
    List<Spinner> años1 = new ArrayList<>();
    List<Spinner> años2 = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.frg_encuesta, container, false);
        // getInt returns 0 when "id" is absent, which is treated as a new survey; the arguments
        // Bundle itself must be set, since b is dereferenced.
        Bundle b = getArguments();
        id = b.getInt("id");
        db = new DBsql(getActivity());
        // The database is opened once here and closed at the end of the build, after every cursor
        // has been closed.
        db.CrearBD();
        infoRespuestas = new ArrayList<>();

        if(id!=0){
            // Answer rows for options; the loop copies each into a ModeloRespuesta so the cursor
            // can be closed right away.
            Cursor Resp = db.leerRespuestasEncuesta(id);
            if (Resp!= null) {
                if (Resp.moveToFirst()) {
                    do {
                        ModeloRespuesta obj = new ModeloRespuesta();
                        obj.setIdOpcion(Resp.getInt(Resp.getColumnIndex("_id")));
                        // Each of these string columns must be non-null, since toString is called
                        // on what getString returns.
                        obj.setInformacion(Resp.getString(Resp.getColumnIndex("informacion")).toString());
                        obj.setIdPregunta(Resp.getString(Resp.getColumnIndex("id_pregunta")).toString());
                        obj.setOpcion(Resp.getString(Resp.getColumnIndex("opcion")).toString());
                        obj.setTextoIndicativo(Resp.getString(Resp.getColumnIndex("texto_indicativo")).toString());
                        infoRespuestas.add(obj);
                    } while (Resp.moveToNext());
                }
                Resp.close();
            }
        }

        infoRespuestasSpn= new ArrayList<>();
        if(id!=0){
            // Spinner answers are read by a separate query and later matched by question id and
            // option text rather than by option id.
            Cursor Resp = db.leerRespuestaspinner(id);
            if (Resp!= null){
                if (Resp.moveToFirst()) {
                    do {
                        ModeloRespuesta obj = new ModeloRespuesta();
                        obj.setIdOpcion(Resp.getInt(Resp.getColumnIndex("_id")));
                        obj.setInformacion(Resp.getString(Resp.getColumnIndex("informacion")).toString());
                        obj.setIdPregunta(Resp.getString(Resp.getColumnIndex("id_pregunta")).toString());
                        obj.setOpcion(Resp.getString(Resp.getColumnIndex("opcion")).toString());
                        obj.setTextoIndicativo(Resp.getString(Resp.getColumnIndex("texto_indicativo")).toString());
                        infoRespuestasSpn.add(obj);

                    } while (Resp.moveToNext());
                }
                Resp.close();
            }

        }
        layout = (ViewGroup) rv.findViewById(R.id.content);
        // Sections come in the cursor's order, and each adds its header before its questions, so
        // the screen order follows the query order.
        cursorSeccion = db.leerSecciones();

        if (cursorSeccion!= null) {

            if (cursorSeccion.moveToFirst()) {

                do {
                    Integer SeccionId = cursorSeccion.getInt(cursorSeccion.getColumnIndex("_id"));
                    String DescripcionSeccion = cursorSeccion.getString(cursorSeccion.getColumnIndex("nombre_seccion"));
                    // A section named "NO ASIGNADO" is shown with the header "FORMULARIO"; the
                    // name is compared exactly, including case.
                    if (DescripcionSeccion.equals("NO ASIGNADO")) {
                        DescripcionSeccion = "FORMULARIO";
                    }

                    secciones = new TextView(getActivity());
                    secciones.setText(DescripcionSeccion);
                    secciones.setBackgroundColor(getResources().getColor(R.color.Secciones));
                    secciones.setTextSize(14);
                    secciones.setPadding(5, 5, 5, 5);
                    secciones.setGravity(Gravity.CENTER);
                    secciones.setTypeface(null, Typeface.BOLD);
                    secciones.setTextColor(Color.BLACK);
                    secciones.setWidth(40);
                    layout.addView(secciones);

                    // Replaces the field on each section; the previous cursor was closed at the
                    // end of the previous pass.
                    cursor = db.leerPreguntas(SeccionId);

                    if (cursor!= null) {

                        if (cursor.moveToFirst()) {

                            do {

                                Integer IdPregunta = cursor.getInt(cursor.getColumnIndex("_id"));
                                Integer NumPregunta = cursor.getInt(cursor.getColumnIndex("numero"));
                                // The ". " prefix ends up between the question number and the
                                // text.
                                String Descripcion = ". " + cursor.getString(cursor.getColumnIndex("pregunta"));
                                String Obligatoria = cursor.getString(cursor.getColumnIndex("obligatoria"));
                                Integer tipoPregunta = cursor.getInt(cursor.getColumnIndex("tipo_pregunta"));
                                Integer tipoDato = cursor.getInt(cursor.getColumnIndex("tipo_dato"));

                                // Only the exact value "t" marks a question as required, and
                                // required questions get " *" after the text. Type 5 questions go
                                // into no required list, so the buttons never block on a date.
                                if(Obligatoria.equals("t")){ Descripcion=Descripcion+" *"; }
                                if (Obligatoria.equals("t") && tipoPregunta == 1) {
                                    Obligatorias.add(IdPregunta);
                                    NombrePreguntas.add(NumPregunta);
                                }

                                if (tipoPregunta == 5) {
                                      NombrePreguntasFecha.add(NumPregunta);
                                }

                                if (Obligatoria.equals("t") && tipoPregunta == 4) {
                                    NombrePreguntasCh.add(NumPregunta);
                                    ObligatoriasCh.add(IdPregunta);
                                }

                                if (Obligatoria.equals("t") && tipoPregunta == 3) {
                                    NombrePreguntasRd.add(NumPregunta);
                                    ObligatoriasRd.add(IdPregunta);
                                }

                                if (Obligatoria.equals("t") && tipoPregunta == 2){
                                    NombrePreguntasSp.add(NumPregunta);
                                    ObligatoriasSp.add(IdPregunta);
                                }

                                // Worked example: numero 3 and pregunta "&iquest;Edad?" marked
                                // required give the label "3 . ¿Edad? *".
                                secciones = new TextView(getActivity());
                                // The "?" makes the semicolon optional, so both "&iquest;" and
                                // "&iquest" become "¿".
                                secciones.setText(NumPregunta+" "+Descripcion.replaceAll("&iquest;?", "¿"));
                                secciones.setTextSize(14);
                                secciones.setTypeface(null, Typeface.BOLD);
                                secciones.setTextColor(Color.BLACK);
                                secciones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                layout.addView(secciones);

                                // Type 2: a spinner whose first item is a placeholder, followed by
                                // one item per option.
                                if (tipoPregunta == 2) {

                                    Cursor cursorOpcionDos = db.leerOpciones(IdPregunta);

                                    if (cursorOpcionDos!= null) {
                                        // Position 0 holds ModeloRespuesta(0, "SELECCIONE"); both
                                        // buttons and Guardar treat a spinner whose selected
                                        // item's toString equals "SELECCIONE" as unanswered.
                                        LinkedList opcionesSpinner = new LinkedList();
                                        opcionesSpinner.add(new ModeloRespuesta(0,"SELECCIONE"));

                                        if (cursorOpcionDos.moveToFirst()) {
                                            do {
                                                 opcionesSpinner.add(new ModeloRespuesta(cursorOpcionDos.getInt(cursorOpcionDos.getColumnIndex("_id")),cursorOpcionDos.getString(cursorOpcionDos.getColumnIndex("opcion"))));
                                            } while (cursorOpcionDos.moveToNext());
                                        }
                                        cursorOpcionDos.close();

                                        ArrayAdapter spinner_adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, opcionesSpinner);
                                        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        sp=new Spinner(getActivity());
                                        sp.setAdapter(spinner_adapter);
                                        // The question id goes into the content description
                                        // because the required check and Guardar parse it back
                                        // with Integer.parseInt.
                                        sp.setContentDescription(IdPregunta+ "");
                                        if(id!=0){
                                              // Only the first stored answer for this question is
                                              // applied, since setting j to the list size ends the
                                              // loop. getIndex returns 0 when the stored text
                                              // matches no option, which leaves the placeholder
                                              // selected.
                                              for(int j=0;j<infoRespuestasSpn.size();j++){
                                                  if(Integer.parseInt(infoRespuestasSpn.get(j).getIdPregunta())==IdPregunta){
                                                      sp.setSelection(getIndex(sp,infoRespuestasSpn.get(j).getOpcion()));
                                                      j=infoRespuestasSpn.size();
                                                  }
                                              }
                                        }
                                        allSp.add(sp);
                                        sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        layout.addView(sp);
                                    }
                                }else if (tipoPregunta == 3) {
                                        // Type 3 reads the options three times: once to count them
                                        // for the array size, once to build the radio buttons, and
                                        // once to add a text field for each option with indicative
                                        // text.
                                        Integer Total = 0;
                                        Cursor cursorOpcion33 = db.leerOpciones(IdPregunta);
                                        if (cursorOpcion33.moveToFirst()) {
                                            do {
                                                Total = Total + 1;
                                            } while (cursorOpcion33.moveToNext());
                                        }
                                        cursorOpcion33.close();

                                        Cursor cursorOpcion3 = db.leerOpciones(IdPregunta);

                                        if (cursorOpcion3!= null) {
                                            // i indexes this array and advances once per row of
                                            // the second query, so both queries must return the
                                            // same number of rows.
                                            RadioButton rb[] = new RadioButton[Total];
                                            // The RadioGroup lets only one button per question
                                            // stay checked.
                                            RadioGroup rg = new RadioGroup(getActivity());
                                            rg.setOrientation(RadioGroup.VERTICAL);
                                            int i = 0;
                                                if (cursorOpcion3.moveToFirst()) {
                                                    do {
                                                        Integer OpcionId = cursorOpcion3.getInt(cursorOpcion3.getColumnIndex("_id"));
                                                        String DescripcionOpcion = cursorOpcion3.getString(cursorOpcion3.getColumnIndex("opcion"));
                                                        String IndicacionOpcion = cursorOpcion3.getString(cursorOpcion3.getColumnIndex("texto_indicativo"));
                                                        String NumeroOpcion=cursorOpcion3.getString(cursorOpcion3.getColumnIndex("numero"));
                                                        rb[i] = new RadioButton(getActivity());
                                                        // An option with indicative text shows its number in
                                                        // brackets, for example "Otro - [ 2 ] ", matching
                                                        // the "[ 2 ]" label of the text field added below.
                                                        if(!IndicacionOpcion.equals("")){
                                                            rb[i].setText(DescripcionOpcion.replaceAll("&iquest;?", "¿")+ " - [ " +NumeroOpcion+ " ] ");
                                                        }else {
                                                            rb[i].setText(DescripcionOpcion.replaceAll("&iquest;?", "¿"));
                                                        }
                                                        // Checks the button when any stored answer has this
                                                        // option id.
                                                        if(id!=0){
                                                            for(int j=0;j<infoRespuestas.size();j++){
                                                                if(infoRespuestas.get(j).getIdOpcion().equals(OpcionId)){
                                                                    rb[i].setChecked(true);
                                                                }
                                                            }
                                                        }
                                                        // The view id carries the option id that Guardar
                                                        // stores, and the content description carries the
                                                        // question id that the required check compares.
                                                        rb[i].setId(OpcionId);
                                                        rb[i].setContentDescription(IdPregunta + "");
                                                        allRad.add(rb[i]);
                                                        rg.addView(rb[i]);
                                                        i++;
                                                    } while (cursorOpcion3.moveToNext());
                                                }
                                                cursorOpcion3.close();

                                            rg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            // The group is added before the text rows, so all text
                                            // fields appear under the last radio button of the
                                            // question.
                                            layout.addView(rg);

                                            Cursor cursorOpcion2 = db.leerOpciones(IdPregunta);

                                            if (cursorOpcion2 != null) {
                                                if (cursorOpcion2.moveToFirst()) {

                                                    do {
                                                        Integer OpcionId = cursorOpcion2.getInt(cursorOpcion2.getColumnIndex("_id"));
                                                        String IndicacionOpcion = cursorOpcion2.getString(cursorOpcion2.getColumnIndex("texto_indicativo"));
                                                        String NumeroOpcion=cursorOpcion2.getString(cursorOpcion2.getColumnIndex("numero"));
                                                        if(!IndicacionOpcion.equals("")) {
                                                                LinearLayout lin2 = new LinearLayout(getActivity());
                                                                lin2.setOrientation(lin2.HORIZONTAL);
                                                                lin2.setGravity(2);

                                                            secciones = new TextView(getActivity());
                                                            secciones.setId(OpcionId);
                                                            // Label example: numero "2" and indicative text
                                                            // "Cual" give "   [ 2 ]  Cual: ".
                                                            secciones.setText("   [ "+NumeroOpcion+" ] "+" "+IndicacionOpcion.replaceAll("&iquest;?", "¿")+": ");
                                                            secciones.setTypeface(null, Typeface.BOLD);
                                                            secciones.setTextColor(Color.BLACK);
                                                            secciones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                            lin2.addView(secciones);

                                                            ed = new EditText(getActivity());
                                                            ed.setId(OpcionId);
                                                            // The content description is the option id, not the
                                                            // question id, so Guardar can match this field with
                                                            // the checked radio button of the same id.
                                                            ed.setContentDescription(OpcionId+"");
                                                            // Pre-fills the text from the last stored answer
                                                            // with this option id, because the loop does not
                                                            // stop at a match.
                                                            if (id != 0) {
                                                                for (int j = 0; j < infoRespuestas.size(); j++) {
                                                                    if (infoRespuestas.get(j).getIdOpcion().equals(OpcionId)) {
                                                                        ed.setText(infoRespuestas.get(j).getInformacion());
                                                                    }
                                                                }
                                                            }
                                                            ed.setLayoutParams(new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                            allResInRad.add(ed);
                                                            lin2.addView(ed);
                                                            lin2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                            layout.addView(lin2);
                                                            }

                                                    } while (cursorOpcion2.moveToNext());
                                                }
                                                cursorOpcion2.close();
                                            }
                                        }
                                } else {
                                    // Types 1, 4 and 5 are built one option row at a time; any
                                    // other type value reaches this loop but matches no branch and
                                    // gets no widget.
                                    Cursor cursorOpcionUlt = db.leerOpciones(IdPregunta);
                                    if (cursorOpcionUlt!= null) {
                                        if (cursorOpcionUlt.moveToFirst()) {
                                            do {
                                                Integer OpcionId = cursorOpcionUlt.getInt(cursorOpcionUlt.getColumnIndex("_id"));
                                                String DescripcionOpcion = cursorOpcionUlt.getString(cursorOpcionUlt.getColumnIndex("opcion"));
                                                String IndicacionOpcion = cursorOpcionUlt.getString(cursorOpcionUlt.getColumnIndex("texto_indicativo"));

                                                // Type 1 makes one text field per option row, with
                                                // the indicative text as hint.
                                                if (tipoPregunta == 1) {
                                                    ed = new EditText(getActivity());
                                                    ed.setId(OpcionId);
                                                    ed.setHint(IndicacionOpcion.replaceAll("&iquest;?", "¿"));
                                                    ed.setContentDescription(IdPregunta + "");
                                                    if (id != 0) {
                                                        for (int j = 0; j < infoRespuestas.size(); j++) {
                                                            if (infoRespuestas.get(j).getIdOpcion().equals(OpcionId)) {
                                                                ed.setText(infoRespuestas.get(j).getInformacion());
                                                            }
                                                        }
                                                    }
                                                    // tipoDato picks the keyboard: 1 for text, 2 for
                                                    // whole numbers, 3 for numbers with a decimal point;
                                                    // other values keep the EditText default.
                                                    if (tipoDato == 1) {
                                                        ed.setInputType(InputType.TYPE_CLASS_TEXT);
                                                    } else if (tipoDato == 2) {
                                                        ed.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                    } else if (tipoDato == 3) {
                                                        ed.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                                    }
                                                    ed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                    allEds.add(ed);
                                                    layout.addView(ed);

                                                } else if (tipoPregunta == 5) {
                                                       // The option id links the four spinners of this
                                                       // date; Guardar builds one date string per entry
                                                       // here.
                                                       Fechas.add(OpcionId);
                                                       // temp starts as a one-element array so it holds a
                                                       // value for a new survey, where the block below is
                                                       // skipped; the prefill reads of temp further down
                                                       // run only when id is nonzero.
                                                       String Respuesta="",a1="",a2="";
                                                       String temp[]={""};
                                                        // For an existing survey, the last stored answer
                                                        // with this option id is split on "-" into year,
                                                        // month and day parts. It must contain at least two
                                                        // "-" and a year part of at least two characters, or
                                                        // the substring and temp[1]/temp[2] reads below
                                                        // throw.
                                                        if (id != 0) {
                                                            for (int j = 0; j < infoRespuestas.size(); j++) {
                                                             if (infoRespuestas.get(j).getIdOpcion().equals(OpcionId)) {
                                                                   Respuesta=infoRespuestas.get(j).getInformacion();
                                                                }
                                                            }
                                                         temp=Respuesta.split("-");
                                                         // the year is stored as the two year spinners joined together
                                                         a1=temp[0].substring(0,2);
                                                         // For a year part "WXYZ", a1 is "WX" and a2 is "YZ".
                                                         a2=temp[0].substring(2);
                                                        }
                                                        // lin.VERTICAL reads the static LinearLayout
                                                        // constant, so it works even when lin is still null
                                                        // on the first date question.
                                                        linV = new LinearLayout(getActivity());
                                                        linV.setOrientation(lin.VERTICAL);
                                                        linV.setGravity(2);
                                                        linV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                                        lin = new LinearLayout(getActivity());
                                                        lin.setOrientation(lin.HORIZONTAL);
                                                        lin.setGravity(2);
                                                        lin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                                        secciones = new TextView(getActivity());
                                                        secciones.setText(" D: ");
                                                        secciones.setTextSize(14);
                                                        secciones.setTypeface(null, Typeface.BOLD);
                                                        secciones.setTextColor(Color.BLACK);
                                                        secciones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        lin.addView(secciones);

                                                        // The day spinner is preselected with temp[2]
                                                        // through getIndex2; a value not in R.array.dia
                                                        // selects position 0.
                                                        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.dia, android.R.layout.simple_spinner_item);
                                                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                        sp = new Spinner(getActivity());
                                                        sp.setAdapter(adapter2);
                                                        // All four spinners of the date take the option id
                                                        // as view id, which is how Guardar finds them again
                                                        // through Fechas.
                                                        sp.setId(OpcionId);
                                                        if(id!=0) {
                                                            sp.setSelection(getIndex2(sp,temp[2]));
                                                        }
                                                        sp.setContentDescription(IdPregunta + "");
                                                        sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        lin.addView(sp);
                                                        dias.add(sp);

                                                        secciones = new TextView(getActivity());
                                                        secciones.setText(" M: ");
                                                        secciones.setTextSize(14);
                                                        secciones.setTypeface(null, Typeface.BOLD);
                                                        secciones.setTextColor(Color.BLACK);
                                                        secciones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        lin.addView(secciones);

                                                        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.mes, android.R.layout.simple_spinner_item);
                                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                        sp = new Spinner(getActivity());
                                                        sp.setAdapter(adapter);
                                                        sp.setId(OpcionId);
                                                        if(id!=0) {
                                                            // Turns the stored month number into the
                                                            // abbreviation used as an item of R.array.mes, and
                                                            // Guardar's onPreExecute maps it back. A value
                                                            // outside "01" to "12" is left as is, and getIndex2
                                                            // then selects position 0.
                                                            if(temp[1].equals("01")){ temp[1]="ENE"; }else if(temp[1].equals("02")){ temp[1]="FEB"; }else if(temp[1].equals("03")){ temp[1]="MAR";
                                                            }else if(temp[1].equals("04")){ temp[1]="ABR"; }else if(temp[1].equals("05")){ temp[1]="MAY"; }else if(temp[1].equals("06")){ temp[1]="JUN";
                                                            }else if(temp[1].equals("07")){ temp[1]="JUL"; }else if(temp[1].equals("08")){ temp[1]="AGO"; }else if(temp[1].equals("09")){ temp[1]="SEP";
                                                            }else if(temp[1].equals("10")){ temp[1]="OCT"; }else if(temp[1].equals("11")){ temp[1]="NOV"; }else if(temp[1].equals("12")){ temp[1]="DIC";}

                                                            sp.setSelection(getIndex2(sp,temp[1]));
                                                        }
                                                        sp.setContentDescription(IdPregunta + "");
                                                        sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        lin.addView(sp);
                                                        meses.add(sp);

                                                        secciones = new TextView(getActivity());
                                                        secciones.setText(" A:");
                                                        secciones.setTextSize(14);
                                                        secciones.setTypeface(null, Typeface.BOLD);
                                                        secciones.setTextColor(Color.BLACK);
                                                        secciones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        lin.addView(secciones);

                                                        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.ano1, android.R.layout.simple_spinner_item);
                                                        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                        sp = new Spinner(getActivity());
                                                        sp.setAdapter(adapter4);
                                                        sp.setId(OpcionId);
                                                        if(id!=0) {
                                                            // The two year spinners are filled from separate
                                                            // arrays and have no label between them; a1 selects
                                                            // in ano1 and a2 in ano2.
                                                            sp.setSelection(getIndex2(sp,a1));
                                                        }
                                                        sp.setContentDescription(IdPregunta + "");
                                                        sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        lin.addView(sp);
                                                        años1.add(sp);

                                                        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.ano2, android.R.layout.simple_spinner_item);
                                                        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                        sp = new Spinner(getActivity());
                                                        sp.setAdapter(adapter5);
                                                        sp.setId(OpcionId);
                                                        if(id!=0) {
                                                            sp.setSelection(getIndex2(sp,a2));
                                                        }
                                                        sp.setContentDescription(IdPregunta + "");
                                                        sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        lin.addView(sp);
                                                        años2.add(sp);

                                                       // linV wraps the single row, so each date question
                                                       // takes one block below its label.
                                                       linV.addView(lin);
                                                         layout.addView(linV);

                                                } else if (tipoPregunta == 4) {

                                                        // An option with indicative text gets a row with the
                                                        // checkbox and a 500-pixel text field; any other
                                                        // option gets a full-width checkbox alone.
                                                        if(!IndicacionOpcion.equals("")) {
                                                            lin = new LinearLayout(getActivity());
                                                            lin.setOrientation(lin.HORIZONTAL);
                                                            lin.setGravity(2);
                                                            lin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                                            ch = new CheckBox(getActivity());
                                                            // The checkbox text shows the option and its
                                                            // indicative text, for example "Otro - Cual".
                                                            ch.setText(DescripcionOpcion.replaceAll("&iquest;?", "¿") + " - " + IndicacionOpcion.replaceAll("&iquest;?", "¿"));
                                                            if (id != 0) {
                                                                for (int j = 0; j < infoRespuestas.size(); j++) {
                                                                    if (infoRespuestas.get(j).getIdOpcion().equals(OpcionId)) {
                                                                        ch.setChecked(true);
                                                                    }
                                                                }
                                                            }
                                                            ch.setId(OpcionId);
                                                            ch.setContentDescription(IdPregunta + "");
                                                            allChec.add(ch);
                                                            ch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                            lin.addView(ch);

                                                            ed = new EditText(getActivity());
                                                            ed.setId(OpcionId);
                                                            // As with radio text fields, the content description
                                                            // is the option id, so Guardar pairs the field with
                                                            // the checkbox of the same id.
                                                            ed.setContentDescription(OpcionId+"");
                                                            if (id != 0) {
                                                                for (int j = 0; j < infoRespuestas.size(); j++) {
                                                                    if (infoRespuestas.get(j).getIdOpcion().equals(OpcionId)) {
                                                                        ed.setText(infoRespuestas.get(j).getInformacion());
                                                                    }
                                                                }
                                                            }
                                                            ed.setLayoutParams(new ViewGroup.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                            lin.addView(ed);
                                                            allResIn.add(ed);

                                                            layout.addView(lin);
                                                            }else{
                                                            ch = new CheckBox(getActivity());
                                                            ch.setText(DescripcionOpcion.replaceAll("&iquest;?", "¿"));
                                                            ch.setId(OpcionId);
                                                            ch.setContentDescription(IdPregunta + "");
                                                            // The prefill step runs in a different order here
                                                            // than in the row above, with the same effect: the
                                                            // box is checked when any stored answer has this
                                                            // option id.
                                                            if (id != 0) {
                                                                for (int j = 0; j < infoRespuestas.size(); j++) {
                                                                    if (infoRespuestas.get(j).getIdOpcion().equals(OpcionId)) {
                                                                        ch.setChecked(true);
                                                                    }
                                                                }
                                                            }
                                                            allChec.add(ch);
                                                            ch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                            layout.addView(ch);
                                                        }
                                                    }
                                            } while (cursorOpcionUlt.moveToNext());
                                         }
                                         cursorOpcionUlt.close();
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } while (cursorSeccion.moveToNext());
            }
            cursorSeccion.close();
        }
        // Every cursor is closed by now; Guardar reopens the database for its own work.
        db.cerrarBd();

        final Button btnRetornar = (Button) rv.findViewById(R.id.btnRetornar);
        btnRetornar.setOnClickListener(new View.OnClickListener() {
            // Removes all views from the activity's content container and adds the survey list
            // fragment there; nothing is saved.
            public void onClick(View v) {
                limpiarFragmento();
                FrgEncuestas frag = new FrgEncuestas();
                getFragmentManager().beginTransaction().add(R.id.contenido, frag).commit();
            }
        });

       final Button btnFinal = (Button) rv.findViewById(R.id.btnConfirmar);
        btnFinal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button passes estado 0 to Guardar; it is read in doInBackground, so it must
                // be set before execute.
                estado=0;
                // These four lists are rebuilt on every click; without clearing, a second click
                // would add the same checked controls again and Guardar would see them twice.
                checkRd.clear(); Radios.clear(); check.clear(); Check.clear();
                // Each flag marks a failed check for one kind of question, and the matching texto*
                // holds the number of the question to report.
                int i, j, h=0,h2=0;boolean obligatorio=false,obligatorioSp=false,obligatorioRd=false,obligatorioCh=false;
                Integer texto=null,textoSp=null,textoRd=null,textoCh=null;

                // For each required spinner question, every spinner with that question id in its
                // content description is tested, and a placeholder selection flags it. The loop
                // keeps going, so the last failing question in ObligatoriasSp is the one reported.
                for(j=0;j<ObligatoriasSp.size();j++) {
                    for (i = 0; i < allSp.size(); i++) {
                        // The Integer from the list is unboxed and compared numerically with the
                        // parsed int.
                        if (ObligatoriasSp.get(j)==Integer.parseInt(allSp.get(i).getContentDescription().toString())){

                            if (allSp.get(i).getSelectedItem().toString().equals("SELECCIONE")) {
                                obligatorioSp=true;
                                textoSp=NombrePreguntasSp.get(j);
                            }
                        }
                    }
                }

                // A required type 1 question fails when any of its text fields is empty, and as
                // with spinners the last failing question is reported. Example: required question
                // 4 with two fields, one left blank, sets texto to 4.
                for(j=0;j<Obligatorias.size();j++) {
                    for (i = 0; i < allEds.size(); i++) {
                        if (Obligatorias.get(j)==Integer.parseInt(allEds.get(i).getContentDescription().toString())){
                            if (!allEds.get(i).getText().toString().isEmpty()) {
                             }else{
                                obligatorio=true;
                                texto = NombrePreguntas.get(j);
                              }
                        }
                    }
                }

                // Collects the question id of every checked radio button, and the button itself
                // for Guardar.
                for(i=0;i<allRad.size();i++){
                    if(allRad.get(i).isChecked()){
                        checkRd.add(Integer.parseInt(allRad.get(i).getContentDescription().toString()));
                        Radios.add(allRad.get(i));
                    }
                }

                // For each required radio question, Si becomes 1 when its id appears among the
                // checked questions, and setting i to the size stops the inner scan. The first
                // unanswered question ends the outer loop by setting h2, so here the first failing
                // question is reported.
                for(h2=0;h2<ObligatoriasRd.size();h2++){
                    int Si=0;
                    for(i=0;i<checkRd.size(); i++){
                        if(ObligatoriasRd.get(h2).equals(checkRd.get(i))){
                            Si++;
                            i=checkRd.size();
                        }
                    }
                if(Si==0){
                        obligatorioRd=true;
                        textoRd=NombrePreguntasRd.get(h2);
                        h2=ObligatoriasRd.size();
                    }
                }

                // The same collection and check for checkboxes: a required checkbox question
                // passes when at least one of its boxes is checked, and the first failing one is
                // reported.
                for(i=0;i<allChec.size();i++){
                    if(allChec.get(i).isChecked()){
                        check.add(Integer.parseInt(allChec.get(i).getContentDescription().toString()));
                        Check.add(allChec.get(i));
                     }
                    }
                    for(h=0;h<ObligatoriasCh.size();h++){
                        int Si=0;
                        for(i=0;i<check.size();i++){
                            if(ObligatoriasCh.get(h).equals(check.get(i))){
                                Si++;
                                i=check.size();
                            }
                        }
                        if(Si==0){
                            obligatorioCh=true;
                            textoCh=NombrePreguntasCh.get(h);
                            h=ObligatoriasCh.size();
                        }
                    }

                    // Only one Toast appears, chosen in this order: text fields, spinners, radios,
                    // checkboxes. Example: if text question 3 is empty and radio question 7 is
                    // unanswered, only 3 is reported; after 3 is filled, the next click reports 7
                    // if nothing before it fails.
                    if (obligatorio) {
                        Toast toast = Toast.makeText(getActivity(), "La pregunta número: '" +texto+ "' es Obligatoria!.", Toast.LENGTH_LONG);
                        toast.show();
                    } else if(obligatorioSp){
                        Toast toast = Toast.makeText(getActivity(), "La pregunta número: '" +textoSp+ "' es Obligatoria!.", Toast.LENGTH_LONG);
                        toast.show();
                    }else if(obligatorioRd){
                        Toast toast = Toast.makeText(getActivity(), "La pregunta número: '" +textoRd+ "' es Obligatoria!.", Toast.LENGTH_LONG);
                        toast.show();
                    }else if(obligatorioCh){
                        Toast toast = Toast.makeText(getActivity(), "La pregunta número: '" +textoCh+ "' es Obligatoria!.", Toast.LENGTH_LONG);
                        toast.show();
                    }else{
                        // The widgets leave the screen here but stay reachable through the lists,
                        // and Guardar.onPreExecute reads their values from there.
                        limpiarFragmento();
                        new Guardar().execute();
                    }
            }
        });

        final Button btnGuardar = (Button) rv.findViewById(R.id.guardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button passes estado 1 and runs the same scans as the confirm button,
                // except the spinner scan.
                estado=1;
                // Clearing matters here too, since the loops below refill Radios and Check, which
                // Guardar reads.
                checkRd.clear(); Radios.clear(); check.clear(); Check.clear();
                int i, j, h=0,h2=0;boolean obligatorio=false,obligatorioRd=false,obligatorioCh=false;
                Integer texto=null,textoRd=null,textoCh=null;

                for(j=0;j<Obligatorias.size();j++) {
                    for (i = 0; i < allEds .size(); i++) {
                        if (Obligatorias.get(j)==Integer.parseInt(allEds.get(i).getContentDescription().toString())){
                            if (!allEds.get(i).getText().toString().isEmpty()) {
                             }else{
                                obligatorio=true;
                                texto = NombrePreguntas.get(j);
                            }
                        }
                    }
                }


                for(i=0;i<allRad.size();i++){
                    if(allRad.get(i).isChecked()){
                        checkRd.add(Integer.parseInt(allRad.get(i).getContentDescription().toString()));
                        Radios.add(allRad.get(i));
                    }
                }

                for(h2=0;h2<ObligatoriasRd.size();h2++){
                    int Si=0;
                    for(i=0;i<checkRd.size(); i++){
                        if(ObligatoriasRd.get(h2).equals(checkRd.get(i))){
                            Si++;
                            i=checkRd.size();
                        }
                    }
                    if(Si==0){
                        obligatorioRd=true;
                        textoRd=NombrePreguntasRd.get(h2);
                        h2=ObligatoriasRd.size();
                        }
                }

                for(i=0;i<allChec.size();i++){
                    if(allChec.get(i).isChecked()){
                        check.add(Integer.parseInt(allChec.get(i).getContentDescription().toString()));
                        Check.add(allChec.get(i));
                     }

                 }



                for(h=0;h<ObligatoriasCh.size();h++){
                    int Si=0;
                    for(i=0;i<check.size();i++){
                        if(ObligatoriasCh.get(h).equals(check.get(i))){
                            Si++;
                            i=check.size();
                        }
                    }
                    if(Si==0){
                        obligatorioCh=true;
                        textoCh=NombrePreguntasCh.get(h);
                        h=ObligatoriasCh.size();
                    }
                }


                    // Unlike the confirm button, no check result stops this path; every click
                    // clears the screen and starts Guardar.
                    limpiarFragmento();
                    new Guardar().execute();
                }

        });

            return rv;
    }

    /**
     * Returns the position of the first spinner item whose getOpcion equals myString, or 0 (the
     * placeholder) when none does; setting i to the count ends the loop. The cast requires an
     * adapter of ModeloRespuesta items, as built for type 2 questions. Example: items SELECCIONE,
     * SI, NO and myString "NO" give 2.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            ModeloRespuesta c =  (ModeloRespuesta) spinner.getItemAtPosition(i);
            String valor=c.getOpcion();

            if (valor.equals(myString)){
                index = i;
                i=spinner.getCount();
            }
        }
        return index;
    }

    /**
     * Like getIndex, but compares each adapter item itself with myString through equals, for the
     * resource-backed date spinners. Example: "MAR" in the month array gives its position, and an
     * unknown text gives 0.
     */
    private int getIndex2(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
                i=spinner.getCount();
            }
        }
        return index;
    }

    /**
     * Removes every child view of the activity's contenido FrameLayout; the activity must be
     * attached, since getActivity is dereferenced.
     */
    public void limpiarFragmento(){
        FrameLayout Fragmento = (FrameLayout) getActivity().findViewById(R.id.contenido);
        Fragmento.removeAllViews();

    }

    /**
     * Saves the form in three steps: onPreExecute reads all widgets on the main thread into the
     * answer lists, doInBackground writes the survey and answers, and onPostExecute reports the
     * result.
     */
    class Guardar extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("... Guardando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            int i,j,h=0;
            // For each checked radio button, its option id goes into opciones1 and text goes into
            // informacion1: an empty string first, then the text of any field whose content
            // description equals the button's id.
            for(i=0;i<Radios.size();i++){
                if(Radios.get(i).isChecked()){
                    opciones1.add(i,Radios.get(i).getId());
                    informacion1.add(i,"");
                    for(j=0;j<allResInRad.size();j++) {
                        if (Radios.get(i).getId() == Integer.parseInt(allResInRad.get(j).getContentDescription().toString())) {
                            informacion1.add(i,allResInRad.get(j).getText().toString());
                        }
                    }
                }
            }

            // Check holds only boxes that were checked at click time, so each one is stored with
            // its option id, followed by its paired text field in the same way as radios.
            for(i=0;i<Check.size();i++){
                opciones2.add(i,Check.get(i).getId());
                informacion2.add(i,"");
                for(j=0;j<allResIn.size();j++) {
                    if (Check.get(i).getId() == Integer.parseInt(allResIn.get(j).getContentDescription().toString())) {
                        informacion2.add(i,allResIn.get(j).getText().toString());
                    }
                }
            }

            // Only non-empty text fields are stored, and h advances only on a stored entry, which
            // keeps opciones3 and informacion3 in step. Example: three fields with texts "", "a"
            // and "b" are stored at positions 0 and 1.
            for(i=0;i<allEds.size();i++){
                   if(!allEds.get(i).getText().toString().isEmpty()){
                       informacion3.add(h,allEds.get(i).getText().toString());
                       opciones3.add(h,allEds.get(i).getId());
                       h++;
                }
            }

            // Builds one string per date option: first year + second year + "-" + month number +
            // "-" + day, the shape onCreateView splits when pre-filling. Example: year items "AB"
            // and "CD", month "ENE" and day "5" give "ABCD-01-5".
            for(i=0;i<Fechas.size();i++){
                String Fecha="";
                  for(int f=0;f<años1.size();f++){
                      if(años1.get(f).getId()==Fechas.get(i)){
                         Fecha+=años1.get(f).getSelectedItem().toString();
                      }
                 }

                   for(int f=0;f<años2.size();f++){
                       if(años2.get(f).getId()==Fechas.get(i)){
                          Fecha+=años2.get(f).getSelectedItem().toString()+"-";
                      }
                }

                for(int f=0;f<meses.size();f++){
                    if(meses.get(f).getId()==Fechas.get(i)){
                    String mes="";
                    // Maps the month abbreviation to its two-digit number; an item outside these
                    // twelve adds only "-".
                    if(meses.get(f).getSelectedItem().toString().equals("ENE")){mes="01";}else if(meses.get(f).getSelectedItem().toString().equals("FEB")){mes="02";}else if(meses.get(f).getSelectedItem().toString().equals("MAR")){mes="03";}
                    else if(meses.get(f).getSelectedItem().toString().equals("ABR")){mes="04";}else if(meses.get(f).getSelectedItem().toString().equals("MAY")){mes="05";}else if(meses.get(f).getSelectedItem().toString().equals("JUN")){mes="06";}
                    else if(meses.get(f).getSelectedItem().toString().equals("JUL")){mes="07";}else if(meses.get(f).getSelectedItem().toString().equals("AGO")){mes="08";}else if(meses.get(f).getSelectedItem().toString().equals("SEP")){mes="09";}
                    else if(meses.get(f).getSelectedItem().toString().equals("OCT")){mes="10";}else if(meses.get(f).getSelectedItem().toString().equals("NOV")){mes="11";}else if(meses.get(f).getSelectedItem().toString().equals("DIC")){mes="12";}
                    Fecha+=mes+"-";
                    }
                }

                for(int f=0;f<dias.size();f++){
                    if(dias.get(f).getId()==Fechas.get(i)){
                        Fecha+=dias.get(f).getSelectedItem().toString();
                    }
                }

                // informacion5 and opciones5 get the date and its option id at the same index i.
                informacion5.add(i,Fecha);
                opciones5.add(i,Fechas.get(i));
            }

            // For each spinner not left on "SELECCIONE", consultarIdOpcion is given the question
            // id from the content description and the selected text, and its result goes into
            // opciones4. The database is opened and closed once per spinner.
            for(i=0;i<allSp.size();i++){
                if(!allSp.get(i).getSelectedItem().toString().equals("SELECCIONE")) {
                    Log.i("Pregunta I:"+i,"Des:"+allSp.get(i).getContentDescription());
                    db = new DBsql(getActivity());
                    db.CrearBD();
                    opciones4.add(db.consultarIdOpcion(allSp.get(i).getContentDescription()+"",allSp.get(i).getSelectedItem().toString()));
                    db.cerrarBd();
                }
            }
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                db = new DBsql(getActivity());
                db.CrearBD();
                ModeloEncuesta encuesta=new ModeloEncuesta();
                // Time.month is zero-based, hence the +1. Fields are not zero-padded and %k pads
                // the hour with a space, so month 3, day 9 at 8:05:07 give "-3-9  8:05:07" after
                // the year.
                Time today = new Time(Time.getCurrentTimezone());
                today.setToNow();
                Integer mes= today.month+1;
                String fecha=today.year+"-"+mes+"-"+today.monthDay+" "+today.format("%k:%M:%S");
                encuesta.setFecha(fecha);
                Integer EstadoEncuesta;
                Integer Numero;

            // For an existing survey, the old answers are deleted before new ones are written, and
            // the state is updated under the same id. A new survey is inserted, Numero takes what
            // DatoUltimo returns for the "encuestas" table, and then actualizarEncuesta runs with
            // it.
            if(id!=0){
                 db.EliminarRespuestas(id);
                 EstadoEncuesta=db.actualizarEstadoEncuesta(id,estado);
                 Numero=id;
                } else {
                    EstadoEncuesta=db.guardarEncuesta(encuesta,estado);
                    Numero=db.DatoUltimo("encuestas");
                    db.actualizarEncuesta(Numero);
                 }
                // Answers are written only when the survey step returns 1; any other value closes
                // the database and reports "error".
                if(EstadoEncuesta==1){
                    // The ten lists are passed in the order guardarRespuestas takes them, with
                    // spinner ids in opciones4 and no text list of their own.
                    Integer EstadoRespuestas=db.guardarRespuestas(Numero,opciones1,opciones2,opciones3,opciones4,informacion3,informacion2,informacion5,opciones5,informacion1);
                    db.cerrarBd();
                    if (EstadoRespuestas == 1) {
                        // The survey list fragment is added to the contenido container both on
                        // success and when the answer write fails.
                        FrgEncuestas frag = new FrgEncuestas();
                        getFragmentManager().beginTransaction().add(R.id.contenido, frag).commit();
                        return "Datos Guardados Correctamente";
                    } else {
                        FrgEncuestas frag = new FrgEncuestas();
                        getFragmentManager().beginTransaction().add(R.id.contenido, frag).commit();

                        return "error";
                    }

                }else {
                    db.cerrarBd();
                    return "error";
                }


                }catch (Exception e){
                    // Any exception in the block above closes the database and shows "error".
                    db.close();
                    return "error";
            }
            }

        @Override
        protected void onPostExecute(String mensaje) {
            // The dialog is dismissed first; each return of doInBackground is a non-null string,
            // which is shown as a long Toast.
            pDialog.dismiss();
            if (mensaje != null){
                Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
            }
        }
        }
    }
