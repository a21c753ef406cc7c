// Stand-in for the survey server's PHP scripts (archivos_app/login.php, descargar_estructura.php,
// cargar.php), which cannot be had. It runs on this machine with the JDK's HTTP server, reads its
// accounts and survey structures from encuestas.json beside it.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ServidorEncuestas implements HttpHandler {

    public static final String DATOS = "stubs/servidor/encuestas.json";

    private final HttpServer servidor;
    private final JSONArray cuentas;
    /** Ids handed out start well above the app's own local numbers. */
    private int secuencia = 100000;

    public ServidorEncuestas(File datos, int puerto) throws IOException, JSONException {
        cuentas = new JSONObject(new String(Files.readAllBytes(datos.toPath()), "UTF-8")).getJSONArray("cuentas");
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", this);
        servidor.start();
    }

    /** Starts the stand-in on a free port of this machine with the data beside it. */
    public static ServidorEncuestas iniciar() throws IOException, JSONException {
        return new ServidorEncuestas(new File(DATOS), 0);
    }

    public String direccion() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        int codigo = 200;
        String respuesta = "";
        try {
            if ("POST".equals(intercambio.getRequestMethod())) {
                Map<String, String> p = leerFormulario(intercambio.getRequestBody());
                if (ruta.equals("/archivos_app/login.php")) {
                    respuesta = login(p.get("username"), p.get("password"), p.get("dispositivo")).toString();
                } else if (ruta.equals("/archivos_app/descargar_estructura.php")) {
                    respuesta = descargar(p.get("encuesta"), p.get("password"), p.get("dispositivo")).toString();
                } else if (ruta.equals("/archivos_app/cargar.php")) {
                    respuesta = cargar(p.get("cod_encuesta"), p.get("encuestas")).toString();
                } else {
                    codigo = 404;
                }
            } else if (!ruta.equals("/")) {
                codigo = 404;
            }
        } catch (JSONException e) {
            codigo = 400;
            respuesta = e.getMessage();
        }
        byte[] cuerpo = respuesta.getBytes("UTF-8");
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        intercambio.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        OutputStream salida = intercambio.getResponseBody();
        salida.write(cuerpo);
        salida.close();
    }

    private static Map<String, String> leerFormulario(InputStream entrada) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = entrada.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        Map<String, String> parametros = new HashMap<>();
        for (String par : bytes.toString("UTF-8").split("&")) {
            if (par.isEmpty()) continue;
            int igual = par.indexOf('=');
            String nombre = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            parametros.put(URLDecoder.decode(nombre, "UTF-8"), URLDecoder.decode(valor, "UTF-8"));
        }
        return parametros;
    }

    private JSONObject cuenta(String codigo) throws JSONException {
        for (int i = 0; i < cuentas.length(); i++) {
            if (cuentas.getJSONObject(i).getString("cod_interno").equals(codigo)) return cuentas.getJSONObject(i);
        }
        return null;
    }

    private static boolean claveCorrecta(JSONObject cuenta, String password) throws JSONException {
        return cuenta != null && String.valueOf(cuenta.getInt("pass")).equals(password);
    }

    /** A right code and password bind the account to the device, unless another device holds it. */
    synchronized JSONObject login(String codigo, String password, String dispositivo) throws JSONException {
        JSONObject cuenta = cuenta(codigo);
        if (!claveCorrecta(cuenta, password) || dispositivo == null || dispositivo.isEmpty()) {
            return fallo("Usuario o Password Incorrecto");
        }
        String asignado = cuenta.optString("dispositivo");
        if (!asignado.isEmpty() && !asignado.equals(dispositivo)) {
            return fallo("La encuesta esta asignada a otro dispositivo");
        }
        cuenta.put("dispositivo", dispositivo);
        return estructura(cuenta, "Bienvenido");
    }

    synchronized JSONObject descargar(String codigo, String password, String dispositivo) throws JSONException {
        JSONObject cuenta = cuenta(codigo);
        if (!claveCorrecta(cuenta, password) || !cuenta.optString("dispositivo").equals(dispositivo)) {
            return fallo("Datos de la Encuesta Incorrectos");
        }
        return estructura(cuenta, "Estructura Descargada");
    }

    /**
     * Gives each survey it is sent an id: one never synced (no id_anterior) gets a new id from the
     * server's sequence; one synced before keeps its id.
     */
    synchronized JSONObject cargar(String codEncuesta, String encuestas) throws JSONException {
        JSONObject cuenta = null;
        for (int i = 0; i < cuentas.length(); i++) {
            if (cuentas.getJSONObject(i).getString("id").equals(codEncuesta)) cuenta = cuentas.getJSONObject(i);
        }
        if (cuenta == null || encuestas == null) return fallo("Encuesta Desconocida");
        JSONArray lista = new JSONArray(encuestas);
        JSONArray resultado = new JSONArray();
        for (int i = 0; i < lista.length(); i++) {
            JSONObject encuesta = lista.getJSONObject(i);
            int id = encuesta.has("id_anterior") ? encuesta.getInt("id_anterior") : ++secuencia;
            resultado.put(new JSONObject().put("numero_secuencia", encuesta.getInt("numero_secuencia")).put("id", id));
        }
        return new JSONObject().put("success", 1).put("message", lista.length() + " Encuestas Recibidas")
                .put("resultado_encuestas", resultado);
    }

    private static JSONObject estructura(JSONObject cuenta, String mensaje) throws JSONException {
        JSONObject datos = new JSONObject();
        for (String clave : new String[]{"pass", "id", "dispositivo", "nombre_encuesta", "latitud", "longitud",
                "zoom", "cod_usuario", "georeferencia", "fotografias", "id_comunidad"}) {
            datos.put(clave, cuenta.get(clave));
        }
        return new JSONObject().put("success", 1).put("message", mensaje)
                .put("datos_encuesta", new JSONArray().put(datos))
                .put("secciones_encuesta", cuenta.getJSONArray("secciones"))
                .put("preguntas_encuesta", cuenta.getJSONArray("preguntas"))
                .put("opciones_encuesta", cuenta.getJSONArray("opciones"));
    }

    private static JSONObject fallo(String mensaje) throws JSONException {
        return new JSONObject().put("success", 0).put("message", mensaje);
    }
}
