/*
 * Login screen of the survey app. It asks for location, then storage permission, shows the device
 * ID, and reads any active survey name from the local database. On submit it checks the
 * credentials locally first, then, depending on the result, opens Actividades, shows an error, or
 * runs LoginExterno. LoginExterno posts the credentials and device ID to the server and stores the
 * returned survey, sections, questions and options. The close link runs CerrarSesion, which
 * uploads pending surveys and deletes the local database only when none remain. The click handler,
 * the local check and both background tasks share username, password and pDialog.
 */
package com.raldevan.csa.raldevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Principal extends Activity implements View.OnClickListener{

    /**
     * The device ID is read in onCreate and sent with the credentials in LoginExterno.
     */
    String dispositivo;
    /**
     * Request codes that let onRequestPermissionsResult tell the location answer from the storage
     * answer.
     */
    private final int REQUEST_LOCATION = 124;
    private final int REQUEST_WRITE = 14;
    private EditText user, pass;
    private Button mSubmit;
    private TextView mCerrar;
    private TextView Encuesta;
    private TextView idCel;
    /**
     * Shared by onClick and both background tasks. Each task's onPreExecute replaces it, and its
     * onPostExecute dismisses whatever dialog the field then holds.
     */
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Created with the activity as its context when the activity object is built; CerrarSesion
     * replaces it with new instances.
     */
    DBsql db = new DBsql(this);
    /**
     * Filled from the input fields in onClick; comprobarBDLocal and LoginExterno read them, so
     * both must run after that assignment.
     */
    String username;
    String password;
    ConexionRed CONEXION = new ConexionRed();


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_principal);

        // Only one permission is asked for here. Storage is requested now only if location is
        // already granted; otherwise onRequestPermissionsResult asks for storage once location is
        // granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION);

        }else if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
        }

        // The ID string is shown on screen and kept in dispositivo for the server login.
        String androidID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        dispositivo = androidID;
        //Colocamos el ID dispositivo en texto
        idCel = (TextView) findViewById(R.id.iDispositivo);
        idCel.setText("ID Dispositivo: "+ androidID);

        //setup input fields
        user = (EditText) findViewById(R.id.usuario);
        pass = (EditText) findViewById(R.id.password);
        mCerrar = (TextView) findViewById(R.id.cerrarSesion);
        Encuesta = (TextView) findViewById(R.id.encuesta);

        // The database is opened only to read the active survey name, and it is closed again once
        // that name has been handled.
        db.CrearBD();
        String Nombre = db.datosEncuesta(2);

        // An empty name means no active survey. Otherwise the name fills the user field, which is
        // locked so only the password can be typed, and the link text changes to offer a survey
        // change.
        if (Nombre.equals("")){
            Encuesta.setText("Encuesta Activa: Ninguna ");
        }else{
            Encuesta.setText("Encuesta Activa:  " + Nombre);
            user.setText(Nombre);
            user.setEnabled(false);
            pass.requestFocus();
            mCerrar.setText("Cambiar Encuesta");
        }

        db.cerrarBd();


        //setup buttons
        mSubmit = (Button) findViewById(R.id.buttonIngresar);

        //register listeners
        mSubmit.setOnClickListener(this);

        // The link opens a confirmation dialog. Only its ok button runs CerrarSesion; cancelar
        // just closes the dialog.
        mCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog2 = new Dialog(Principal.this);
                dialog2.setContentView(R.layout.cerrar_sesion); // layout personalizado
                dialog2.setTitle("Mensaje");

                TextView text_atencion = (TextView) dialog2.findViewById(R.id.texto_cerrar_caja);
                text_atencion.setText("Esta Seguro de Cerrar Sesión?");


                Button dismissButton2 = (Button) dialog2.findViewById(R.id.cancelar);
                dismissButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

                Button continuar = (Button) dialog2.findViewById(R.id.ok);
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        new CerrarSesion().execute();
                    }
                });
                dialog2.show();

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location and storage answers are handled separately, and an empty grantResults array is
        // ignored.
        if (requestCode == REQUEST_LOCATION) {
            // Permiso de ubicación
            if (grantResults.length >= 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Concedido: se pide ahora el permiso de escritura
                    if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE);
                    }

                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Permission request was denied.

                    Toast toast = Toast.makeText(this, "El permiso es obligatorio para el funcionamiento de Censo Geografico.", Toast.LENGTH_LONG);
                    toast.show();

                    // A denial with a rationale available asks for location again through this
                    // same callback; a denial without one closes the activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Se Necesita el acceso a la memoria del Telefono.")
                                .setTitle("Permiso Requerido");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ActivityCompat.requestPermissions(Principal.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_LOCATION);

                            }
                        });

                        ActivityCompat.requestPermissions(Principal.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                    } else {
                        finish();
                    }
                }
            }
        }else if (requestCode == REQUEST_WRITE && grantResults.length >= 1) {
            // Permiso de escritura
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Permission request was denied.

                Toast toast = Toast.makeText(this, "El permiso es obligatorio para el funcionamiento de Censo Geografico.", Toast.LENGTH_LONG);
                toast.show();

                // Storage follows the same rule: ask again while a rationale is available,
                // otherwise close the activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("This permission is important to record audio.")
                            .setTitle("Important permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ActivityCompat.requestPermissions(Principal.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE);

                        }
                    });

                    ActivityCompat.requestPermissions(Principal.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
                } else {
                    finish();
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonIngresar:
                try {
                    username = user.getText().toString();
                    password = pass.getText().toString();

                    // Going by the log texts in comprobarBDLocal, 1 is a local match, 2 a wrong
                    // password and 3 another user's session. The result 0 goes to the server
                    // login, and since comprobarBDLocal also returns 0 after any exception, a
                    // local error still tries the server.
                    Integer ingreso = comprobarBDLocal();

                    if (ingreso == 3){
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setMessage("Hay una sesion iniciada con otro usuario.");
                        alertDialog.show();

                    }else if(ingreso == 0){
                        new LoginExterno().execute();
                    }else if (ingreso == 2){
                        Toast toast = Toast.makeText(this, "Password Incorrecto!", Toast.LENGTH_LONG);
                        toast.show();
                    }else if (ingreso == 1){

                        pDialog = new ProgressDialog(this);
                        pDialog.setMessage("... Ingresando ...");
                        pDialog.setIndeterminate(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // Calling finish before startActivity means Back from Actividades does not
                        // return to this login screen.
                        Intent i = new Intent(this, Actividades.class);
                        pDialog.dismiss();
                        finish();
                        startActivity(i);
                    }

                } catch (Exception e) {
                    // Any exception thrown in this branch is only logged, and the screen stays as
                    // it was.
                    Log.i("ingreso:", "Error al iniciar sesion" + e);
                }

                break;

        }
    }

    /**
     * Opens the database, calls consultarUsuario with the password first and the username second,
     * then closes it. The log lines only label each code, and any exception yields 0.
     */
    private Integer comprobarBDLocal(){
        Integer resultado = 0 ;
        try {
            db.CrearBD();
            resultado = db.consultarUsuario(password,username);
            db.cerrarBd();
            if (resultado == 1){
                Log.d("Login Local Correcto", username);
            }
            if (resultado == 3){
                Log.d("Login Incorrecto", "Hay una sesión iniciada con otro usuario.");
            }
            if (resultado == 0){
                Log.d("Login Local Incorrecto", username);
            }
            if (resultado == 2){
                Log.d("Password Incorrecto", username);
            }

        } catch (Exception e) {
            e.printStackTrace();
            resultado = 0;
        }
        return resultado;
    }

    /**
     * Server login run off the main thread. It posts the typed credentials with the device ID and,
     * when success is 1, copies the returned survey data into the local database before opening
     * Actividades.
     */
    class LoginExterno  extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Principal.this);
            pDialog.setMessage("... Ingresando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String mensaje;
            try {
                // When offline it returns a message at once without contacting the server.
                if (CONEXION.isOnline(Principal.this)) {

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("username", username));
                    params.add(new BasicNameValuePair("password", password));
                    params.add(new BasicNameValuePair("dispositivo", dispositivo));

                    Log.d("parametros externo!", username + " - " + dispositivo);
                    // The reply must contain success and message, since a missing key throws
                    // JSONException and ends in the catch below.
                    JSONObject json = jsonParser.makeHttpRequest(
                            ConexionRed.LOGIN_URL, "POST", params);


                    // Verificar respuesta
                    Log.d("Login 1", json.toString());

                    // json success tag
                    int success = json.getInt("success");
                    if (success == 1) {
                        Log.d("Login Successful!", json.toString());
                        db.CrearBD();

                        // datos_encuesta is inserted even when empty and is tied to the typed
                        // username; sections, questions and options are inserted only when their
                        // arrays are non-empty.
                        db.insertarFilaEncuestaUsuario(json.getJSONArray("datos_encuesta"),username);

                        JSONArray json_Secciones = json.getJSONArray("secciones_encuesta");
                        Log.i("secciones_encuesta", json_Secciones.toString());
                        if (json_Secciones.length() > 0) {
                            db.insertarSecciones(json_Secciones);
                        }

                        JSONArray json_Pregunta = json.getJSONArray("preguntas_encuesta");
                        Log.i("preguntas_encuesta", json_Pregunta.toString());

                        if (json_Pregunta.length() > 0) {
                            db.insertarPreguntas(json_Pregunta);
                        }

                        JSONArray json_Opciones = json.getJSONArray("opciones_encuesta");
                        Log.i("opciones_encuesta", json_Opciones.toString());

                        if (json_Opciones.length() > 0) {
                            db.insertarOpciones(json_Opciones);
                        }

                        db.cerrarBd();

                        // The next screen starts here, before the message reaches onPostExecute
                        // for its toast.
                        Intent i3 = new Intent(Principal.this, Actividades.class);
                        finish();
                        startActivity(i3);

                        return mensaje = json.getString("message");
                    }else{
                        Log.i("Login Failure!", json.getString("message"));
                        return mensaje = json.getString("message");
                    }

                }else{

                    return mensaje = "Compruebe Su Conexión a Internet";

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // a reply cut short leaves the database opened above
                db.close();
            }

            // Reached only after a JSONException, so onPostExecute then shows no toast.
            return null;

        }


        /**
         * Runs on the main thread with the value from doInBackground, and dismisses the progress
         * dialog before any toast.
         */
        protected void onPostExecute(String mensaje) {
            // cerrar el dialogo de progreso
            pDialog.dismiss();
            // mostrar mensaje
            if (mensaje != null){
                Toast.makeText(Principal.this, mensaje, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Logout task. While online, it uploads every survey that consultarEncuestasAsincro returns.
     * It then deletes the local database and restarts the login screen only if
     * consultarEncuestas(0) comes back empty; otherwise it returns to Actividades.
     */
    class CerrarSesion  extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Principal.this);
            pDialog.setMessage("... Cargando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String mensaje;
            // A single Sincronizar instance uploads each survey by its numero_secuencia.
            Sincronizar carga = new Sincronizar();

            if (CONEXION.isOnline(Principal.this)) {

                // This task creates a fresh DBsql and replaces the activity's field with it.
                db = new DBsql(Principal.this);
                db.CrearBD();

                JSONArray json_Encuestas = db.consultarEncuestasAsincro();

                if (json_Encuestas.length() > 0) {
                    for (int i =0; i < json_Encuestas.length();i++){
                        try {

                            // An entry without "numero_secuencia" is skipped and the loop
                            // continues with the next survey.
                            Integer id =  json_Encuestas.getJSONObject(i).getInt("numero_secuencia");
                            carga.CargarInd(Principal.this, id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The variable is reused for a second query. Any row this query returns blocks the
                // logout and sends the user back to Actividades with the failure message.
                json_Encuestas = db.consultarEncuestas(0);

                db.cerrarBd();

                if (json_Encuestas.length() > 0){

                    Intent i = new Intent(Principal.this, Actividades.class);
                    finish();
                    startActivity(i);

                    return mensaje ="Cierre de Sesión Incorrecto";
                }else{
                    // With nothing left, the database is opened again only so eliminarBD can
                    // delete it, and then a new login screen is started.
                    db = new DBsql(Principal.this);

                    db.CrearBD();
                    db.eliminarBD(Principal.this);
                    db.cerrarBd();
                    Log.d("elimino bd", "elimino");

                    finish();

                    Intent i = new Intent(Principal.this, Principal.class);
                    startActivity(i);

                }

                // Reached only after the delete branch, because the other branch has already
                // returned.
                mensaje = "Cierre de Sesión Correcto";

            }else {
                // When offline, nothing is uploaded or deleted and this screen stays open.
                mensaje = "Compruebe Su Conexión a Internet";
            }
            return mensaje;
        }




        protected void onPostExecute(String mensaje) {
            // cerrar el dialogo de progreso
            pDialog.dismiss();
            // mostrar mensaje
            if (mensaje != null){
                Toast.makeText(Principal.this, mensaje, Toast.LENGTH_LONG).show();
            }
        }

    }
}
