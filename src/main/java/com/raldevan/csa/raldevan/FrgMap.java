/*
 * Shows stored survey locations as markers on an embedded map and, from a marker, opens a
 * read-only view of that survey's answers, location and photos. onCreateView reads an "id"
 * argument and centres the camera on the user's stored position. It then adds a marker for every
 * survey, or only the requested one when id is non-zero, and keeps each row's _id in the marker
 * snippet. Tapping a marker opens a small dialog keyed by that snippet; its button builds a second
 * dialog whose content is generated view by view from DBsql sections, questions, answers and
 * photos. The lifecycle overrides forward to the MapView, as its host must.
 */
package com.raldevan.csa.raldevan;

import android.app.Dialog;
import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class FrgMap extends Fragment {


    MapView m;
    /**
     * Taken once from the MapView in onCreateView and reused later by the marker click listener.
     */
    GoogleMap map;
    /**
     * Shared by onCreateView and both click handlers; each handler assigns a fresh DBsql, opens it
     * with CrearBD and closes it with cerrarBd before returning.
     */
    private DBsql db;
    /**
     * Steps run in a fixed order: create the MapView, centre on the user, add markers, register
     * the click listener, then close the database. The listeners open their own connection because
     * this one is already closed when they fire.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frg_mapa, container, false);

        // opciones de fragmento, mapa v2

                    m = (MapView) v.findViewById(R.id.mapView);
                    // The MapView must receive onCreate with the saved state before its map is
                    // requested or any other lifecycle call is forwarded to it.
                    m.onCreate(savedInstanceState);
                    Bundle b = getArguments();
                    // The fragment must be created with an arguments bundle. getInt returns 0 when
                    // the "id" key is absent, so a missing id is treated like 0, meaning show
                    // every survey.
                    Integer id = b.getInt("id");
                    map = m.getMap();
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(true);
                    // Prepares the factory classes used below (CameraUpdateFactory,
                    // BitmapDescriptorFactory) so they can build camera updates and marker icons.
                    MapsInitializer.initialize( getActivity() );

                    // obtenemos los datos del usuario para centrar el mapa

                    db = new DBsql(getActivity());
                    db.CrearBD();
                    // The user's latitude and longitude are stored as text and parsed with
                    // Double.valueOf, so a non-numeric value throws NumberFormatException and a
                    // null one throws NullPointerException. Each row starts a new camera
                    // animation, so with several rows the last row decides where the camera ends.
                    Cursor cursor2 = db.datosUsuario();
                    if (cursor2.moveToFirst()) {
                        do {
                            Double latitudU = Double.valueOf(cursor2.getString(cursor2.getColumnIndex("latitud")));
                            Double longitudU = Double.valueOf(cursor2.getString(cursor2.getColumnIndex("longitud")));
                            // The integer zoom column is passed as the map zoom level, for example
                            // 12 for city scale.
                            Integer zoomU = cursor2.getInt(cursor2.getColumnIndex("zoom"));
                            Log.i("valor latitudU!", ""+latitudU);
                            Log.i("valor longitudU!", ""+longitudU);
                            Log.i("valor zoomU!", ""+zoomU);

                            CameraUpdate cameraUpdate2 = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudU, longitudU), zoomU);
                            map.animateCamera(cameraUpdate2);

                        }while(cursor2.moveToNext());}
                    cursor2.close();

                    // obtener valores para cargar los marcadores

                    Cursor cursor;
                       // Choosing the query by id: a non-zero id loads only that survey, while 0
                       // loads all of them.
                       if(id != 0){
                           cursor = db.ConsultarEncuesta(id);
                        }else{
                           cursor = db.ConsultarEncuestas();
                           };

                    if (cursor.moveToFirst()) {
                        do{
                            // Survey coordinates are read as numbers here, unlike the user's
                            // coordinates above, which are parsed from text.
                            Double latitudP = cursor.getDouble(cursor.getColumnIndex("latitud"));
                            Double longitudP = cursor.getDouble(cursor.getColumnIndex("longitud"));
                            LatLng posicion = new LatLng(latitudP, longitudP);
                            String titulo = cursor.getString(cursor.getColumnIndex("fecha"));

                            // The snippet carries the row's _id as plain text, for example _id 42
                            // becomes "42". The click listener turns it back into a number with
                            // Integer.parseInt, so the snippet must stay purely numeric.
                            Marker marcador = map.addMarker(new MarkerOptions()
                                    .position(posicion)
                                    .title(titulo)
                                    .snippet("" + cursor.getInt(cursor.getColumnIndex("_id")) + "")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.punto)));

                            // Matches only the requested survey. When it does, that marker's info
                            // window opens and a zoom-18 animation replaces the user-centred one
                            // started earlier. With id 0, only a row whose _id is 0 would match.
                            if(id == cursor.getInt(cursor.getColumnIndex("_id"))){
                                Log.i("v2 ir..!", ""+id + titulo);
                                marcador.showInfoWindow();

                                CameraUpdate cameraUpdateZo = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudP, longitudP), 18);
                                map.animateCamera(cameraUpdateZo);
                                 }

                            }while(cursor.moveToNext());

                    }
                    cursor.close();


        // controlamos el evento click de los marcadores

                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        // Runs on each marker tap. It builds a summary dialog for the survey whose
                        // _id is in the tapped marker's snippet.
                        @Override
                        public boolean onMarkerClick(Marker marcador) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.opciones_marker);
                            dialog.setTitle("Encuesta");

                            // inicializamos la base de datos
                            TextView TxtDes = (TextView) dialog.findViewById(R.id.direccion);
                            // Reopens the database here, because the connection from onCreateView
                            // was closed when that method returned.
                            db = new DBsql(getActivity());
                            db.CrearBD();

                            // This local id hides the fragment's argument id. The detail dialog
                            // below captures this one, so it always shows the tapped survey.
                            Integer id = Integer.parseInt(marcador.getSnippet());

                            // Only the survey's fecha is shown, placed in the dialog's "direccion"
                            // text view.
                            ModeloEncuesta encuesta = db.consultarEncuesta(id);

                            TxtDes.setText(encuesta.getFecha());

                            db.cerrarBd();

                            // The detail view is built only when this button is pressed, not when
                            // the marker is tapped.
                            Button verEncuesta = (Button) dialog.findViewById(R.id.verEncuesta);
                            // if button is clicked, show the survey detail dialog
                            verEncuesta.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // A second dialog with the same name hides the summary one
                                    // here. The OK handler below therefore dismisses only this
                                    // detail dialog and leaves the summary open.
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setContentView(R.layout.visualizar_encuesta);
                                    // inicializamos la base de datos
                                    db = new DBsql(getActivity());
                                    db.CrearBD();
                                    String Nombre = db.datosEncuesta(0);
                                    dialog.setTitle(Nombre);

                                    ViewGroup layout = (ViewGroup) dialog.findViewById(R.id.content);

                                    // Every section is listed. Answers are filtered by the tapped
                                    // survey id further down, through leerRespuestas.
                                    Cursor cursorSeccion = db.leerSecciones();

                                    if (cursorSeccion != null && cursorSeccion.moveToFirst()) {
                                        do {

                                            Integer SeccionId = cursorSeccion.getInt(cursorSeccion.getColumnIndex("_id"));

                                            String DescripcionSeccion = cursorSeccion.getString(cursorSeccion.getColumnIndex("nombre_seccion"));
                                            // A section named "NO ASIGNADO" is shown with the
                                            // heading "FORMULARIO" instead.
                                            if(DescripcionSeccion.equals("NO ASIGNADO")){DescripcionSeccion = "FORMULARIO";}

                                            TextView secciones = new TextView(getActivity());
                                            secciones.setText(DescripcionSeccion);
                                            secciones.setBackgroundColor(getResources().getColor(R.color.Secciones));
                                            secciones.setTextSize(14);
                                            secciones.setPadding(5, 5, 5, 5);
                                            secciones.setGravity(Gravity.CENTER);
                                            secciones.setTypeface(null, Typeface.BOLD);
                                            secciones.setTextColor(Color.BLACK);
                                            secciones.setWidth(40);
                                            layout.addView(secciones);

                                            // Loads the questions of the current section. Each one
                                            // adds a bold title view followed by one answer view.
                                            Cursor cursor = db.leerPreguntas(SeccionId);

                                            if (cursor != null && cursor.moveToFirst()) {

                                                do {

                                                    // colocamos la descripción de la pregunta con todas las opciones
                                                    Integer IdPregunta = cursor.getInt(cursor.getColumnIndex("_id"));
                                                    Integer NumPregunta = cursor.getInt(cursor.getColumnIndex("numero"));
                                                    String Descripcion = cursor.getString(cursor.getColumnIndex("pregunta"));
                                                    String Obligatoria = cursor.getString(cursor.getColumnIndex("obligatoria"));
                                                    Integer tipoPregunta = cursor.getInt(cursor.getColumnIndex("tipo_pregunta"));
                                                    Integer tipoDato = cursor.getInt(cursor.getColumnIndex("tipo_dato"));

                                                    // The flag "t" marks a required question. For
                                                    // example, "Edad" becomes "Edad *".
                                                    if(Obligatoria.equals("t")){Descripcion = Descripcion + " *";}

                                                    TextView secciones2 = new TextView(getActivity());
                                                    // The pattern is a regex, so ";" is optional:
                                                    // "&iquest;Edad?" becomes "¿Edad?", and
                                                    // "&iquestEdad?" also becomes "¿Edad?".
                                                    secciones2.setText(NumPregunta + ". " + Descripcion.replaceAll("&iquest;?", "\u00BF"));
                                                    secciones2.setTextSize(14);
                                                    secciones2.setTypeface(null, Typeface.BOLD);
                                                    secciones2.setTextColor(Color.BLACK);
                                                    secciones2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                    layout.addView(secciones2);


                                                    // These are the values shown when the question has
                                                    // no answer rows: the view id stays 0 and both texts
                                                    // stay " Rpta: ".
                                                    Integer OpcionId = 0;
                                                    String DescripcionOpcion = " Rpta: ";
                                                    String Respuesta =" Rpta: ";

                                                    // Fetches this question's rows for the tapped
                                                    // survey, combining the question id with the survey
                                                    // id.
                                                    Cursor cursorOpcion = db.leerRespuestas(IdPregunta,id);

                                                    if (cursorOpcion != null && cursorOpcion.moveToFirst()) {
                                                        do {
                                                            // OpcionId ends as the last row's _id. The texts
                                                            // build up row by row; for example, rows (A, Si) and
                                                            // (B, No) give " Rpta: A . Si B . No", with no
                                                            // separator between rows. Answer values 18 and 20
                                                            // give " Rpta: 18 . 20 . ".
                                                            OpcionId = cursorOpcion.getInt(cursorOpcion.getColumnIndex("_id"));
                                                            DescripcionOpcion = DescripcionOpcion + cursorOpcion.getString(cursorOpcion.getColumnIndex("opcion"))+" . "+cursorOpcion.getString(cursorOpcion.getColumnIndex("texto_indicativo"));
                                                            Respuesta = Respuesta + cursorOpcion.getString(cursorOpcion.getColumnIndex("informacion")) + " . ";
                                                        } while (cursorOpcion.moveToNext());
                                                    }
                                                    cursorOpcion.close();


                                                    //Si la respuesta es texto
                                                    if (tipoPregunta == 1 || tipoPregunta == 5){
                                                        // Question types 1 and 5 show the collected
                                                        // informacion text. Every other type shows the
                                                        // option text built above. The two conditions are
                                                        // exact opposites, so exactly one answer view is
                                                        // added per question.
                                                        TextView respuestas = new TextView(getActivity());
                                                        respuestas.setId(OpcionId);
                                                        respuestas.setText(Respuesta);
                                                        respuestas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        layout.addView(respuestas);
                                                    }


                                                    //Si la respuesta es unica o multiple
                                                    if (tipoPregunta != 1 && tipoPregunta != 5){
                                                        TextView respuestas = new TextView(getActivity());
                                                        respuestas.setId(OpcionId);
                                                        respuestas.setText(DescripcionOpcion);
                                                        respuestas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        layout.addView(respuestas);
                                                    }
                                                }while (cursor.moveToNext());
                                            }
                                            cursor.close();
                                        } while (cursorSeccion.moveToNext());
                                    }
                                    cursorSeccion.close();


                                    // After all sections, fixed LOCATION and PHOTOS sections
                                    // follow.
                                    TextView secciones2 = new TextView(getActivity());
                                    secciones2.setText("UBICACI\u00d3N");
                                    secciones2.setBackgroundColor(getResources().getColor(R.color.Secciones));
                                    secciones2.setTextSize(14);
                                    secciones2.setPadding(5, 5, 5, 5);
                                    secciones2.setGravity(Gravity.CENTER);
                                    secciones2.setTypeface(null, Typeface.BOLD);
                                    secciones2.setTextColor(Color.BLACK);
                                    secciones2.setWidth(40);
                                    layout.addView(secciones2);

                                    // If the survey has several rows, the last row's coordinates
                                    // are kept. If it has none, both values stay 0.0 and show as
                                    // "Latitud: 0.0" and "Longitud: 0.0".
                                    Cursor cursor = db.ConsultarEncuesta(id);
                                    Double latitudP = 0.0;
                                    Double longitudP = 0.0;
                                    if (cursor.moveToFirst()) {
                                        do {
                                            latitudP = cursor.getDouble(cursor.getColumnIndex("latitud"));
                                            longitudP = cursor.getDouble(cursor.getColumnIndex("longitud"));
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();

                                    TextView respuestas = new TextView(getActivity());
                                    respuestas.setText("Latitud: " + latitudP );
                                    respuestas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    layout.addView(respuestas);

                                    TextView respuestas2 = new TextView(getActivity());
                                    respuestas2.setText("Longitud: " + longitudP );
                                    respuestas2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    layout.addView(respuestas2);


                                    TextView secciones = new TextView(getActivity());
                                    secciones.setText("FOTOGRAF\u00cdAS");
                                    secciones.setBackgroundColor(getResources().getColor(R.color.Secciones));
                                    secciones.setTextSize(14);
                                    secciones.setPadding(5, 5, 5, 5);
                                    secciones.setGravity(Gravity.CENTER);
                                    secciones.setTypeface(null, Typeface.BOLD);
                                    secciones.setTextColor(Color.BLACK);
                                    secciones.setWidth(40);
                                    layout.addView(secciones);


                                    // Each photo entry's text is split on "-", and only the first
                                    // part is treated as Base64 image data. Invalid Base64 makes
                                    // Base64.decode throw IllegalArgumentException. Bytes that are
                                    // not an image make decodeByteArray return null, which leaves
                                    // an empty ImageView.
                                    ArrayList fotos = db.consultarFotos("" + id);

                                    for (int j = 0; j < fotos.size(); j++) {

                                        String[] filas = fotos.get(j).toString().split("-");
                                        byte[] encodeByte = Base64.decode(filas[0], Base64.DEFAULT);
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

                                        // Only indexes 0 to 5 add a view, so at most six photos
                                        // appear. Entries from the seventh onward are still
                                        // decoded but never shown.
                                        if (j == 0) {
                                            ImageView imagen0 = new ImageView(getActivity());
                                            imagen0.setImageBitmap(bitmap);
                                            layout.addView(imagen0);

                                        } else if (j == 1) {
                                            ImageView imagen1 = new ImageView(getActivity());
                                            imagen1.setImageBitmap(bitmap);
                                            layout.addView(imagen1);

                                        } else if (j == 2) {
                                            ImageView imagen2 = new ImageView(getActivity());
                                            imagen2.setImageBitmap(bitmap);
                                            layout.addView(imagen2);

                                        } else if (j == 3) {
                                            ImageView imagen3 = new ImageView(getActivity());
                                            imagen3.setImageBitmap(bitmap);
                                            layout.addView(imagen3);

                                        } else if (j == 4) {
                                            ImageView imagen4 = new ImageView(getActivity());
                                            imagen4.setImageBitmap(bitmap);
                                            layout.addView(imagen4);

                                        } else if (j == 5) {
                                            ImageView imagen5 = new ImageView(getActivity());
                                            imagen5.setImageBitmap(bitmap);
                                            layout.addView(imagen5);
                                        }
                                    }

                                    // Closed once every query for the detail view has run. The
                                    // handlers below only touch the dialog.
                                    db.cerrarBd();

                                    Button dismissButton = (Button) dialog.findViewById(R.id.ok);
                                    // if button is clicked, close the custom dialog
                                    dismissButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();

                                }
                            });

                            // This OK button dismisses the summary dialog itself.
                            Button dismissButton = (Button) dialog.findViewById(R.id.ok);
                            // if button is clicked, close the custom dialog
                            dismissButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                            // Returning false leaves the event unconsumed. The map then also runs
                            // its default behaviour: it centres the camera on the marker and opens
                            // the marker's info window.
                            return false;
                        }
                    });
                    // Closes the connection used to build the markers. This runs before any marker
                    // tap can arrive.
                    db.cerrarBd();
        return v;
    }
    /**
     * Each lifecycle callback is forwarded to the MapView, which relies on its host to pass them
     * on for rendering and cleanup.
     */
    @Override
    public void onResume() {
        super.onResume();
        m.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        m.onLowMemory();
    }
}
