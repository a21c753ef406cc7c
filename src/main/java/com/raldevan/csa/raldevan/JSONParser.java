/*
 * Builds a form-urlencoded body from the name/value pairs and sends it to the URL with the given
 * HTTP method. It then reads the whole reply and parses it as one JSON object. Any exception along
 * the way is logged with the URL and turned into an empty JSONObject. Such exceptions include
 * encoding, connecting, an error status raised by getInputStream, or a reply that is not a JSON
 * object.
 */
package com.raldevan.csa.raldevan;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends form parameters to the server's PHP scripts and reads the JSON reply. A failed request or
 * an unreadable reply gives an empty JSONObject, so the callers' JSONException paths take over.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder cuerpo = new StringBuilder();
            for (NameValuePair param : params) {
                // The '&' goes only between pairs, so an empty list sends an empty body; codigo=C1
                // and password=4321 give "codigo=C1&password=4321".
                if (cuerpo.length() > 0) cuerpo.append('&');
                // A null value is sent as an empty string. URLEncoder turns spaces into '+' and
                // non-ASCII characters into UTF-8 escapes, so "Ana Pérez" becomes
                // "Ana+P%C3%A9rez".
                cuerpo.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
            conexion.setRequestMethod(method);
            // Needed before getOutputStream, which otherwise refuses to open a request body.
            conexion.setDoOutput(true);
            conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream salida = conexion.getOutputStream();
            salida.write(cuerpo.toString().getBytes("UTF-8"));
            salida.close();

            InputStream entrada = conexion.getInputStream();
            ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the reply in 8 KB chunks until read returns -1 at end of stream, so a reply
            // of any length is kept whole.
            for (int n; (n = entrada.read(buffer)) != -1; ) respuesta.write(buffer, 0, n);
            entrada.close();
            conexion.disconnect();
            // An empty reply, or one holding a JSON array, throws JSONException and ends in the
            // catch below.
            return new JSONObject(respuesta.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSONParser", "Error en la solicitud a " + url + ": " + e);
            return new JSONObject();
        }
    }
}
