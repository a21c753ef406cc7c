package com.raldevan.csa.raldevan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts one fragment at a time in R.id.contenido and runs the upload, download, logout and delete
 * tasks. Every task shares the pDialog field, so each new task replaces the dialog reference of
 * the one before.
 */
public class Actividades extends AppCompatActivity {
    FrgEncuestas frgEncuestas;
    private DBsql db;
    private ProgressDialog pDialog;
    ConexionRed CONEXION = new ConexionRed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen always starts on the survey list, so the fragments of an earlier instance
        // (after a rotation) are not restored; their onCreate would run before this layout exists.
        super.onCreate(null);
        setContentView(R.layout.vista_actividades);
        // Clears whatever is in the container before the survey fragment is added. The same clear
        // step comes before every fragment swap, and replace takes the fragments added before out
        // of the manager.
        limpiarFragmento();
        frgEncuestas=new FrgEncuestas();
        getFragmentManager().beginTransaction().replace(R.id.contenido,frgEncuestas).commit();



        Button BtEncuestas = (Button)findViewById(R.id.bt2Act);

        BtEncuestas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                limpiarFragmento();
                frgEncuestas=new FrgEncuestas();
                getFragmentManager().beginTransaction().replace(R.id.contenido,frgEncuestas).commit();
            }
        });
        Button BtMapa = (Button)findViewById(R.id.btnMapa);
        BtMapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                limpiarFragmento();
                FrgMap Mapa = new FrgMap();
                Bundle args = new Bundle();
                // An id of 0 is passed to the map fragment when it is opened from this button.
                args.putInt("id", 0);
                Mapa.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.contenido,Mapa).commit();
            }
        });
        Button BtSincronizar= (Button)findViewById(R.id.bt4Act);
        BtSincronizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                limpiarFragmento();
                // The container is emptied before the upload starts, so nothing is left on screen
                // while the progress dialog runs.
                new Cargar().execute();
            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar menu; esto agrega los items a la barra de accion si está presente.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar los clicks en los elementos de la barra de acción
        int id = item.getItemId();

        // Handled items return true at the end. Unknown ids go to the superclass.
        switch (id) {
            case R.id.cierre_caja: {
                // The survey data is only touched after the user confirms. Cancel just closes the
                // dialog.
                final Dialog dialog2 = new Dialog(this);
                dialog2.setContentView(R.layout.cerrar_sesion);
                dialog2.setTitle("Mensaje");
                TextView texto_fragm = (TextView)dialog2.findViewById(R.id.texto_cerrar_caja);
                texto_fragm.setText("Esta Seguro de Cerrar Sesión?");
                Button DialogButton = (Button) dialog2.findViewById(R.id.cancelar);
                DialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });
                Button continuar = (Button)dialog2.findViewById(R.id.ok);

                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        new CerrarSesion().execute();
                    }
                });

                dialog2.show();
            }
            break;

            case R.id.descargar:
                new Descargar().execute();

                break;
            case R.id.eliminar: {
                // This reuses the logout dialog layout with a different message. Deletion runs
                // only after OK is pressed.
                final Dialog dialog3 = new Dialog(this);
                dialog3.setContentView(R.layout.cerrar_sesion);
                dialog3.setTitle("Mensaje");
                TextView texto_fragm = (TextView)dialog3.findViewById(R.id.texto_cerrar_caja);
                texto_fragm.setText("Esta seguro de eliminar todas las encuestas sincronizadas del dispositivo?");
                Button DialogButton = (Button) dialog3.findViewById(R.id.cancelar);
                DialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog3.dismiss();
                    }
                });
                Button continuar = (Button)dialog3.findViewById(R.id.ok);

                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog3.dismiss();
                        new EliminarEncuestas().execute();
                    }
                });

                dialog3.show();
            }
            break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    /**
     * This removes only the views inside the container. The replace that follows it takes the
     * fragments added earlier out of the fragment manager.
     */
    public void limpiarFragmento(){

        FrameLayout Fragmento = (FrameLayout)findViewById(R.id.contenido);
        Fragmento.removeAllViews();
        Fragmento.destroyDrawingCache();
    }



    /**
     * Uploads every pending survey first. The download runs only if no surveys remain afterwards.
     */
    class Descargar extends AsyncTask<String, String, String> {
        /**
         * Antes de comenzar el hilo se muestra el dialogo de progreso
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Actividades.this);
            pDialog.setMessage("... Descargando ...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user. It closes only in onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Aqui empieza el hilo de fondo al mismo tiempo que se carga el dialogo de progreso
         */
        @Override
        protected String doInBackground(String... args) {

            String mensaje = null;
            // When offline, nothing is read or sent, and the connection message is returned for
            // the toast.
            if (CONEXION.isOnline(Actividades.this)) {

                Sincronizar carga = new Sincronizar();

                    db = new DBsql(Actividades.this);
                    db.CrearBD();
                    JSONArray json_Encuestas = db.consultarEncuestasAsincro();

                    if (json_Encuestas.length() > 0) {
                        for (int i = 0; i < json_Encuestas.length(); i++) {
                            // A row without a readable "numero_secuencia" is skipped. The other
                            // rows are still uploaded.
                            try {
                                // aqui se debe hacer el proceso de cargar
                                Integer id = json_Encuestas.getJSONObject(i).getInt("numero_secuencia");
                                carga.CargarInd(Actividades.this,id);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // consultarEncuestas(0) is checked after the upload pass. Any row still
                    // returned blocks the download, and the error text is shown instead.
                    JSONArray json_Encuestas2 = db.consultarEncuestas(0);
                    db.cerrarBd();
                    if (json_Encuestas2.length() > 0) {
                        mensaje = "Error al Cargar";
                        Intent i = new Intent(Actividades.this, Actividades.class);
                        // The activity is finished and relaunched on both branches, so the screen
                        // is rebuilt after the attempt.
                        finish();
                        startActivity(i);
                    } else {

                        carga = new Sincronizar();
                        // The toast text is whatever Descargar returns. If it returns null, no
                        // toast is shown.
                        mensaje= carga.Descargar(Actividades.this);
                            Intent i = new Intent(Actividades.this, Actividades.class);
                            finish();
                            startActivity(i);
                        }

                    }else {
                mensaje = CONEXION.TAG_RESPUESTA;

            }
            return mensaje;
        }

        /**
         * Una vez terminado se descarta el dialogo de progreso
         **/
        @Override
        protected void onPostExecute(String mensaje) {
            pDialog.dismiss();
            if (mensaje != null) {
                Toast.makeText(Actividades.this, mensaje, Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Uploads pending surveys, then deletes the local database and returns to Principal. This only
     * happens if consultarEncuestas(0) comes back empty after the upload.
     */
    class CerrarSesion extends AsyncTask<String, String, String> {
        /**
         * Antes de comenzar el hilo se muestra el dialogo de progreso
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Actividades.this);
            pDialog.setMessage("... Cargando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Aqui empieza el hilo de fondo al mismo tiempo que se carga el dialogo de progreso
         */

        @Override
        protected String doInBackground(String... args) {

            String mensaje = null;
            Sincronizar carga = new Sincronizar();

            // When offline, the session stays open and the local data is kept.
            if (CONEXION.isOnline(Actividades.this)) {
                db = new DBsql(Actividades.this);
                db.CrearBD();
                JSONArray json_Encuestas = db.consultarEncuestasAsincro();

                if (json_Encuestas.length() > 0) {
                    for (int i = 0; i < json_Encuestas.length(); i++) {
                        try {
                            // aqui se debe hacer el proceso de cargar
                            Integer id = json_Encuestas.getJSONObject(i).getInt("numero_secuencia");
                            carga.CargarInd(Actividades.this,id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                JSONArray json_Encuestas2 = db.consultarEncuestas(0);
                db.cerrarBd();
                // Rows that are still pending mean they may not have been sent. The database is
                // kept and this activity is relaunched instead of logging out.
                if (json_Encuestas2.length() > 0) {
                    mensaje = "Cierre de Sesión Incorrecto";
                    Intent i = new Intent(Actividades.this, Actividades.class);
                    finish();
                    startActivity(i);
                } else {
                    // A fresh DBsql is opened because the one used above was already closed.
                    db = new DBsql(Actividades.this);
                    db.CrearBD();
                    // Local data is deleted only on this branch, after the pending check passed.
                    db.eliminarBD(Actividades.this);
                    db.cerrarBd();
                    finish();
                    Intent i = new Intent(Actividades.this, Principal.class);
                    startActivity(i);
                    mensaje = "Cierre de Sesión Correcto";
                }

            }else {
                mensaje = CONEXION.TAG_RESPUESTA;

            }

            return mensaje;
        }

        /**
         * Una vez terminado se descarta el dialogo de progreso
         **/
        @Override
        protected void onPostExecute(String mensaje) {
            pDialog.dismiss();
            if (mensaje != null) {
                Toast.makeText(Actividades.this, mensaje, Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Deletes surveys through Sincronizar without checking the connection first, then relaunches
     * this activity.
     */
    class EliminarEncuestas extends AsyncTask<String, String, String> {
        /**
         * Antes de comenzar el hilo se muestra el dialogo de progreso
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Actividades.this);
            pDialog.setMessage("... Eliminando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Aqui empieza el hilo de fondo al mismo tiempo que se carga el dialogo de progreso
         */

        @Override
        protected String doInBackground(String... args) {

            String mensaje = null;
            Sincronizar eliminar = new Sincronizar();
            mensaje= eliminar.EliminarEncuestas(Actividades.this);
            Intent i = new Intent(Actividades.this, Actividades.class);
            finish();
            startActivity(i);
            return mensaje;
        }

        /**
         * Una vez terminado se descarta el dialogo de progreso
         **/
        @Override
        protected void onPostExecute(String mensaje) {
            pDialog.dismiss();
            if (mensaje != null) {
                Toast.makeText(Actividades.this, mensaje, Toast.LENGTH_LONG).show();
            }

        }

    }



    /**
     * Upload only. The database is closed once the pending list has been read, before any survey
     * is sent.
     */
    class Cargar extends AsyncTask<String, String, String> {
        /**
         * Antes de comenzar el hilo se muestra el dialogo de progreso
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Actividades.this);
            pDialog.setMessage("... Cargando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Aqui empieza el hilo de fondo al mismo tiempo que se carga el dialogo de progreso
         */

        @Override
        protected String doInBackground(String... args) {

            String mensaje = null;
            Sincronizar carga = new Sincronizar();
            if (CONEXION.isOnline(Actividades.this)) {
                db = new DBsql(Actividades.this);
                db.CrearBD();
                JSONArray json_Encuestas = db.consultarEncuestasAsincro();
                db.cerrarBd();
                if (json_Encuestas.length() > 0) {
                    for (int i = 0; i < json_Encuestas.length(); i++) {
                        try {
                            // aqui se debe hacer el proceso de cargar
                            Integer id = json_Encuestas.getJSONObject(i).getInt("numero_secuencia");
                            carga.CargarInd(Actividades.this,id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent i = new Intent(Actividades.this, Actividades.class);
                finish();
                startActivity(i);
                // This message is set whenever the loop finishes, even if some rows were skipped
                // because of a JSONException.
                mensaje = "Proceso Terminado";

            } else {
                // When offline, nothing is uploaded and the activity is not relaunched.
                mensaje = CONEXION.TAG_RESPUESTA;
            }

            return mensaje;
        }

        /**
         * Una vez terminado se descarta el dialogo de progreso
         **/
        @Override
        protected void onPostExecute(String mensaje) {
            pDialog.dismiss();
            if (mensaje != null) {
                Toast.makeText(Actividades.this, mensaje, Toast.LENGTH_LONG).show();
            }

        }

    }

}
