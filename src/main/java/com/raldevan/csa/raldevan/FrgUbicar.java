/*
 * Lets the user set a survey's location by tapping the map or from the device GPS, and saves it.
 * onCreateView loads any stored position for the survey id from the arguments into two text fields
 * and a marker, then centres on the user's stored view. Those text fields hold the chosen
 * coordinates: map taps and the locate button overwrite them and replace the marker, and Guardar
 * later writes them back through actualizarGeoreferencia. Both the return and the save buttons
 * clear the content container and add an FrgEncuestas in its place.
 */
package com.raldevan.csa.raldevan;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FrgUbicar extends Fragment  {

    private DBsql db;
    /**
     * Supplies a single position on demand through getLocation. Its updates are unregistered in
     * onDestroy.
     */
    LocationService ubicacion;
    Location location;
    EditText lat;
    EditText lon;
    MapView m;
    GoogleMap map;
    /**
     * A copy of the survey id from the arguments, kept as a field so Guardar can read it later.
     */
    Integer Encuesta;
    /**
     * latitud and longitud are snapshots of the text fields, taken on the UI thread in
     * onPreExecute so the background work never reads views.
     */
    String latitud;
    String longitud;
    /**
     * Shown while Guardar runs and not cancelable, so the user cannot dismiss it before the save
     * ends.
     */
    private ProgressDialog pDialog;



    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_ubicar, container, false);

        // opciones de fragmento, mapa v2
        ubicacion = new LocationService(getActivity());

        m = (MapView) v.findViewById(R.id.mapa);
        m.onCreate(savedInstanceState);
        map = m.getMap();
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        MapsInitializer.initialize( this.getActivity() );

        // obtenemos el id de la encuesta
        Bundle b = getArguments();
        // getInt returns 0 when the key is absent, so the fragment needs an arguments bundle that
        // carries "id".
        Integer id = b.getInt("id");
        Encuesta = id;

        lat = (EditText) v.findViewById(R.id.latitud);
        lon = (EditText) v.findViewById(R.id.longitud);

                    // obtenemos la ubicación guardada de la encuesta
                    db = new DBsql(getActivity());
                    db.CrearBD();
                    // The stored coordinates arrive as text and are copied straight into the
                    // fields. A marker and camera move are made only when both fields are
                    // non-empty. Non-numeric text there would make Double.valueOf throw.
                    Cursor cursorUb = db.tieneGeo(id);
                    if (cursorUb.moveToFirst()) {
                        do {

                            String latitu = cursorUb.getString(cursorUb.getColumnIndex("latitud"));
                            String longitu = cursorUb.getString(cursorUb.getColumnIndex("longitud"));
                            // The saved position gets zoom 10. The user-position animation started
                            // just below then takes over the camera.
                            Integer zoo = 10;

                            lat.setText(latitu);
                            lon.setText(longitu);

                            if (!lat.getText().toString().equals("")&& !lon.getText().toString().equals("")) {

                                LatLng posicion = new LatLng(Double.valueOf(latitu), Double.valueOf(longitu));
                                map.addMarker(new MarkerOptions()
                                        .position(posicion)
                                        .title("Posici\u00f3n de la Encuesta")
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.punto)));

                                CameraUpdate cameraUpdate2 = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitu), Double.valueOf(longitu)), zoo);
                                map.animateCamera(cameraUpdate2);
                            }

                        } while (cursorUb.moveToNext());
                    }
                    cursorUb.close();

                    // Runs after the saved-position move, so the camera finishes on the user's
                    // stored centre and zoom rather than on the survey marker.
                    Cursor cursor2 = db.datosUsuario();
                    if (cursor2.moveToFirst()) {
                        do {

                            Double latitudU = Double.valueOf(cursor2.getString(cursor2.getColumnIndex("latitud")));
                            Double longitudU = Double.valueOf(cursor2.getString(cursor2.getColumnIndex("longitud")));
                            Integer zoomU = cursor2.getInt(cursor2.getColumnIndex("zoom"));

                            CameraUpdate cameraUpdate2 = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudU, longitudU), zoomU);
                            map.animateCamera(cameraUpdate2);


                        }while(cursor2.moveToNext());}
                    cursor2.close();



                    // Each tap clears every marker and makes the tapped point the current choice.
                    // For example, tapping at -12.0464 puts "-12.0464" in the latitude field.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng punto) {

                    //Borramos todos los marqueadores si toca dar clic en un lugar diferente
                    map.clear();

                    lat.setText(Double.toString(punto.latitude));
                    lon.setText(Double.toString(punto.longitude));

                    LatLng posicion = new LatLng(punto.latitude, punto.longitude);

                    map.addMarker(new MarkerOptions()
                            .position(posicion)
                            .title("Posici\u00f3n de la Encuesta")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.punto)));
                }
            });



            Button ubicar = (Button) v.findViewById(R.id.btnUbicar);
            ubicar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                     LocationManager locationManager = (LocationManager)
                            getActivity().getSystemService(Context.LOCATION_SERVICE);

                    // Only the GPS provider is checked. With GPS off the map and fields stay as
                    // they were, even if other providers could give a position.
                    boolean enabled = locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (!enabled) {

                        Toast toast = Toast.makeText(getActivity(),
                                "El GPS esta desactivado.",
                                Toast.LENGTH_SHORT);
                        toast.show();

                    } else {

                        //Borramos todos los marqueadores si hay una ubicación disponible
                        location = ubicacion.getLocation();
                        Toast toast;
                        // getLocation may return null, for example with no fix yet. The map and
                        // fields are then left unchanged and only the "Sin Datos de Referencia."
                        // toast appears.
                        if(location!= null){

                            map.clear();

                            lat.setText(Double.toString(location.getLatitude()));
                            lon.setText(Double.toString(location.getLongitude()));

                            // Zoom 18 is used for a GPS fix, much closer than the 10 used for a
                            // saved position.
                            CameraUpdate cameraUpdate2 = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18);
                            map.animateCamera(cameraUpdate2);

                            LatLng posicion = new LatLng(location.getLatitude(), location.getLongitude());
                            map.addMarker(new MarkerOptions()
                                    .position(posicion)
                                    .title("Posici\u00f3n")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.punto)));


                            toast = Toast.makeText(getActivity(),
                                    " Ubicaci\u00f3n Aproximada.",
                                    Toast.LENGTH_SHORT);

                        }else{toast = Toast.makeText(getActivity(),
                                "Sin Datos de Referencia.",
                                Toast.LENGTH_SHORT);}

                        toast.show();
                    }
                }
            });

        Button btnRetornar = (Button) v.findViewById(R.id.btnRetornar);
        btnRetornar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The new fragment is added, not replaced, so this screen's views are first
                // removed from the container.
                limpiarFragmento();
                FrgEncuestas frag = new FrgEncuestas();
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.contenido, frag)
                        .commit();

            }
        });

        Button btnGuardar = (Button) v.findViewById(R.id.btnConfirmar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving needs both fields to be non-empty. Their content is not checked as
                // numbers here.
                if(!lat.getText().toString().equals("")&& !lon.getText().toString().equals("")){

                    // execute runs onPreExecute on this thread before returning, so the
                    // coordinates are captured before the fragment's views are cleared and swapped
                    // out.
                    new Guardar().execute();
                    limpiarFragmento();
                    FrgEncuestas frgEncuestas = new FrgEncuestas();
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.contenido, frgEncuestas)
                            .commit();

                    }else{

                    Toast toast = Toast.makeText(getActivity(),
                            "Debe Seleccionar una Ubicaci\u00f3n ",
                            Toast.LENGTH_SHORT);
                    toast.show(); }}});


        // Closes the connection used for loading. Guardar opens its own when it runs.
        db.cerrarBd();

        return v;
    }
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
        // the GPS updates asked for by LocationService end with this screen
        ubicacion.locMan.removeUpdates(ubicacion);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        m.onLowMemory();
    }

    /**
     * Removes every child view of the shared "contenido" container, leaving it empty before
     * another fragment is added to it.
     */
    public void limpiarFragmento()
    {
        FrameLayout Fragmento = (FrameLayout) getActivity().findViewById(R.id.contenido);

        Fragmento.removeAllViews();
    }

////////	 CLASE QUE GUARDA LOS DATOS INGRESADOS  //////////////

    class Guardar extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            latitud = lat.getText().toString();
            longitud = lon.getText().toString();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("... Guardando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Opens, updates and closes its own connection. Any exception is swallowed and leaves the
         * message null.
         */
        protected String doInBackground(String... args) {
            String message = null;
            try{

                db = new DBsql(getActivity());
                db.CrearBD();

                db.actualizarGeoreferencia(latitud, longitud, Encuesta);
                db.cerrarBd();

                message = "Datos Insertados Correctamente";

            }catch(Exception ex){


            }

            return message;
        }

        /**
         * Always dismisses the progress dialog. A toast appears only when doInBackground finished
         * without an exception.
         */
        protected void onPostExecute(String mensaje) {
            // dismiss the dialog once done

            pDialog.dismiss();

            if(mensaje != null){
                Toast.makeText(getActivity(),mensaje, Toast.LENGTH_LONG).show();}
        }

    }



}
