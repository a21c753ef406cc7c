/*
 * Moves survey data between the device's local database and a remote server using form-encoded
 * POST requests. Cargar and CargarInd read the community, survey and user ids and the filled
 * surveys for a given number, post them to the upload URL and, on success, write the server's
 * per-survey results back to the local database. Descargar sends the survey name, password and
 * device id to the download URL and, on success, deletes the local database and rebuilds it from
 * the survey data, sections, questions and options in the response. Every method creates a fresh
 * DBsql in the shared db field, calling CrearBD before use and cerrarBd afterwards, and returns a
 * message string for the caller to show.
 */
package com.raldevan.csa.raldevan;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sincronizar {

    /**
     * Shared by all methods and replaced at the start of each call, so each call overwrites
     * whatever instance the previous call left here.
     */
    private DBsql db;
    ConexionRed CONEXION = new ConexionRed();
    JSONParser jsonParser = new JSONParser();

    /**
     * Returns "Carga Completa" when the server reports success, the server's own message when it
     * does not, "Dispositivo Actualizado" when no filled surveys are found, and null when the
     * response lacks an expected key and a JSONException is caught.
     */
    public String Cargar(Context context, Integer numero){

        db = new DBsql(context);
        db.CrearBD();

        Integer comunidad=db.DatoComunidad();
        Integer encuesta=db.DatoEncuesta();
        Integer usuario=db.DatoUsuario();

        Log.i("numero seceuncia",numero.toString());
        JSONArray encuestasLlenas=db.consultarEncuestas(numero);
        // The database is closed before the network request and is reopened only after the server
        // reports success.
        db.cerrarBd();

        Log.d("encuestas",""+encuestasLlenas.toString());



        String mensaje = null;
        // An empty array means nothing is pending for this number, so no request is sent.
        if(encuestasLlenas.length()!=0) {
            try {

                List<NameValuePair> params ;
                params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("comunidad", comunidad.toString()));
                params.add(new BasicNameValuePair("cod_encuesta", encuesta.toString()));
                params.add(new BasicNameValuePair("usuario", usuario.toString()));
                // The whole array of filled surveys travels as a single form field holding its
                // JSON text.
                params.add(new BasicNameValuePair("encuestas", encuestasLlenas.toString()));
                Log.d("params22",params.toString());

                JSONObject json2 = jsonParser.makeHttpRequest(ConexionRed.URL_CARGAR, "POST", params);
                Log.d("json2", json2.toString());

                // Only a success value of exactly 1 counts as success. If the key is missing,
                // getInt throws, the catch block runs and the method returns null.
                if (json2.getInt("success") == 1) {
                    JSONArray resultado_encuestas = json2.getJSONArray("resultado_encuestas");
                    Log.d("resultado_encuestas",""+resultado_encuestas.toString());

                    // A new instance is opened here because the earlier one was closed before the
                    // request.
                    db = new DBsql(context);
                    db.CrearBD();
                    db.actualizarSincronizacionEncuestas(resultado_encuestas);
                    db.cerrarBd();

                    Log.d("Carga Completa",json2.getString("message"));
                    mensaje="Carga Completa";
                }
                else {
                    Log.d("Error al Cargar",json2.getString("message"));
                    mensaje=json2.getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            mensaje="Dispositivo Actualizado";
        }
        return mensaje;
    }

    /**
     * Follows the same steps and returns the same messages as Cargar. Only the log tags and log
     * levels differ.
     */
    public String CargarInd(Context context, Integer numero) {

        db = new DBsql(context);
        db.CrearBD();
        Integer comunidad=db.DatoComunidad();
        Integer encuesta=db.DatoEncuesta();
        Integer usuario=db.DatoUsuario();

        Log.i("cargind",""+encuesta);
        JSONArray encuestasLlenas=db.consultarEncuestas(numero);
        db.cerrarBd();

        Log.i("encuestas",""+encuestasLlenas.toString());

        String mensaje = null;
        if(encuestasLlenas.length()!=0) {
        try {
            List<NameValuePair> params ;
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("comunidad", comunidad.toString()));
            params.add(new BasicNameValuePair("cod_encuesta", encuesta.toString()));
            params.add(new BasicNameValuePair("usuario", usuario.toString()));
            params.add(new BasicNameValuePair("encuestas", encuestasLlenas.toString()));
            Log.d("params22",params.toString());

            JSONObject json2 = jsonParser.makeHttpRequest(ConexionRed.URL_CARGAR, "POST", params);
            Log.i("json2", json2.toString());

            if (json2.getInt("success") == 1) {
                JSONArray resultado_encuestas = json2.getJSONArray("resultado_encuestas");
                Log.i("resultado_encuestas",""+resultado_encuestas.toString());

                db = new DBsql(context);
                db.CrearBD();
                db.actualizarSincronizacionEncuestas(resultado_encuestas);
                db.cerrarBd();

                Log.d("Carga Completa",json2.getString("message"));
                mensaje="Carga Completa";
            }
            else {
                Log.d("Error al Cargar",json2.getString("message"));
                mensaje=json2.getString("message");
            }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            mensaje="Dispositivo Actualizado";
        }

        return mensaje;
    }

    public String Descargar(Context context){

        db = new DBsql(context);
        db.CrearBD();

        // Concatenating with an empty string turns a null from DBsql into the text "null" rather
        // than passing null to the request.
        String encuesta=""+db.NombreEncuesta();
        String pass= ""+db.Password();
        String dispositivo=""+db.idDispositivo();
        db.cerrarBd();

        String mensaje = null;
        try {
            List<NameValuePair> params;
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("encuesta", encuesta));
            params.add(new BasicNameValuePair("password", pass));
            params.add(new BasicNameValuePair("dispositivo", dispositivo));
            // the password is left out of the log
            Log.d("params Descarga","[encuesta=" + encuesta + ", dispositivo=" + dispositivo + "]");

            JSONObject json2 = jsonParser.makeHttpRequest(ConexionRed.URL_DESCARGAR, "POST", params);
            Log.d("json2", json2.toString());

            if (json2.getInt("success") == 1) {
                // The local database is deleted only after the server reports success, so a
                // rejected download leaves the existing data in place.
                db.eliminarBD(context);
                db.cerrarBd();
                db = new DBsql(context);
                db.CrearBD();

                JSONArray DatosUsuario = json2.getJSONArray("datos_encuesta");
                // The survey name sent in the request is stored together with the returned user
                // data.
                db.insertarFilaEncuestaUsuario(DatosUsuario, encuesta);


                JSONArray json_Secciones = json2.getJSONArray("secciones_encuesta");
                Log.d("secciones_encuesta", json_Secciones.toString());
                // An empty array skips the insert. A missing key throws a JSONException here,
                // after the local database has already been deleted, and the method then returns
                // null.
                if (json_Secciones.length() > 0) {
                    db.insertarSecciones(json_Secciones);
                }

                JSONArray json_Pregunta = json2.getJSONArray("preguntas_encuesta");
                Log.d("preguntas_encuesta", json_Pregunta.toString());
                if (json_Pregunta.length() > 0) {
                    db.insertarPreguntas(json_Pregunta);
                }

                JSONArray json_Opciones = json2.getJSONArray("opciones_encuesta");
                Log.d("opciones_encuesta", json_Opciones.toString());
                if (json_Opciones.length() > 0) {
                    db.insertarOpciones(json_Opciones);
                }
                db.cerrarBd();

                // On both branches the returned text is the server's message.
                mensaje = json2.getString("message");

            }else{
                Log.i("Error Descargar",json2.getString("message"));
                mensaje = json2.getString("message");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mensaje;
    }

    /**
     * Returns "Ok" only when DBsql reports 1. Any other value, for example 0, gives "Error al
     * Eliminar".
     */
    public String EliminarEncuestas(Context context) {

        db = new DBsql(context);
        db.CrearBD();
        Integer salida = db.EliminarEncuestas();
        db.cerrarBd();

        String mensaje="";
        if(salida==1){
            mensaje="Ok";
        }else{
            mensaje="Error al Eliminar";
        }
        return mensaje;
    }
}
