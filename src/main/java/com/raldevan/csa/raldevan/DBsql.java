/*
 * Keeps an Android SQLite store in two parts. One part is the survey definition downloaded as
 * JSON: a configuration row with login data and flags, plus sections, questions and answer
 * options. The other part holds the survey instances collected on the device, with their answers
 * and photos. The insert methods for the definition open their own writable handle, but nearly
 * every other method uses the shared db field, so CrearBD has to run before them. Each new
 * instance gets a local numero_secuencia from AUTOINCREMENT and estado_sincronizacion 1.
 * consultarEncuestas turns pending unfinished instances into nested JSON,
 * actualizarSincronizacionEncuestas writes back the server id and sets the state to 0, and
 * EliminarEncuestas then deletes those rows with their answers and photos. Most methods catch
 * exceptions, log them and return a default, while the cursor readers hand back open cursors that
 * the caller must close.
 */
package com.raldevan.csa.raldevan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper at schema version 1, so the framework calls onCreate once, when the
 * file does not exist yet, and reuses the same tables on every later open.
 */
public class DBsql extends SQLiteOpenHelper{
    private final static String TAG= "bdRaldeVan";

    /**
     * The file name is used both by the constructor and by eliminarBD, so deleting the database
     * and reopening it refer to the same file.
     */
    private final static  String nombreBD="BDGeografico";
    private final static String tablaEncuestaUsuario ="encuesta_usuario";
    private final static String tablaSecciones ="secciones";
    private final static String tablaPreguntas ="preguntas";
    private final static String tablaOpciones ="opciones";
    private final static String tablaEncuesta ="encuestas";
    private final static String tablaFotosEncuesta ="fotos_encuestas";
    private final static String tablaRespuesta ="respuestas";


    /**
     * Holds the configuration row or rows from the server. cod_encuesta is UNIQUE, so a second
     * insert with the same server id is rejected by SQLite. The single-value readers below read
     * the first row (DatoUsuario, Password, idDispositivo) or the last row (fotos, georeferencia)
     * of this table.
     */
    private static final String crearTablaEncuestaUsuario= " create table if not exists "+tablaEncuestaUsuario+" (" +
            "pass text not null, " +
            " cod_encuesta text NOT NULL UNIQUE "+
            ",   id_dispositivo integer, " +
            " nombre_encuesta integer, " +
            " latitud text, " +
            " longitud text, " +
            " cod_interno_encuesta text, " +
            " cod_usuario text, " +
            " zoom integer, " +
            " georeferencia integer, " +
            " fotografias integer, " +
            " id_comunidad text, " +
            " sincronizacion integer" +
            ");";

    /**
     * numero_seccion is declared text, so the string values from the server keep TEXT affinity. As
     * a result, leerSecciones orders them as strings: "10" sorts before "2".
     */
    private static final String crearTablaSecciones= " create table if not exists "+tablaSecciones+" (" +
            "id_encuesta text NOT NULL , " +
            " id_seccion text NOT NULL UNIQUE "+
            ",   numero_seccion text NOT NULL " +
            " ," +
            "   nombre_seccion text NOT NULL" +
            ");";

    /**
     * id_pregunta is UNIQUE and is written as an Integer into a text column, so it is stored as
     * text such as "15". obligatoria gets NUMERIC affinity from the name boolean: a
     * numeric-looking string becomes a number, but text such as "t" stays text.
     */
    private static final String crearTablaPreguntas= " create table if not exists "+tablaPreguntas+" (" +
            "id_encuesta text NOT NULL, " +
            " id_pregunta text NOT NULL UNIQUE "+
            ",   id_seccion text NOT NULL " +
            " ,  " +
            " tipo_pregunta INTEGER NOT NULL " +
            " ,  " +
            " pregunta text NOT NULL "+
            " ,  " +
            " obligatoria boolean NOT NULL DEFAULT false "+
            " ,  " +
            " numero INTEGER NOT NULL "+
            " ,  " +
            " caracteres text NOT NULL "+
            " ,  " +
            " unidad_medida text NOT NULL " +
            " ,  " +
            " tipo_dato text NOT NULL " +
            ");";

    /**
     * numero has INTEGER affinity, so the string written by insertarOpciones is stored as a number
     * and leerOpciones sorts numerically. id_opcion is text, but comparisons in the queries with
     * an unquoted number still match, because SQLite applies the column's TEXT affinity to the
     * literal.
     */
    private static final String crearTablaOpciones= " create table if not exists "+tablaOpciones+" (" +
            "id_pregunta text NOT NULL, " +
            " opcion text NOT NULL "+
            " ,   texto_indicativo text" +
            " ," +
            "   id_opcion text NOT NULL UNIQUE" +
           "," +
           "   numero integer NOT NULL " +
           " );";


    /**
     * One row per collected instance. numero_secuencia is the local key that answers and photos
     * point to, and id is the server id, which stays NULL until actualizarEncuesta or
     * actualizarSincronizacionEncuestas sets it. UNIQUE still allows many NULLs.
     * estado_sincronizacion has TEXT affinity, so the 1 or 0 written is stored as "1" or "0", and
     * WHERE estado_sincronizacion=1 still matches.
     */
    private static final String crearTablaEncuesta= "create table if not exists "+tablaEncuesta+" (" +
            "id INTEGER UNIQUE, " +
            " numero_secuencia INTEGER PRIMARY KEY AUTOINCREMENT"+
            ",  id_anterior integer" +
            "," +
            "  latitud text" +
            "," +
            "  longitud text" +
            "," +
            "  finalizar integer"+
            "," +
            "  fecha text"+
            "," +
            "  estado_sincronizacion text" +
            ");";


    /**
     * One row per selected option of an instance. secuencia_encuesta holds the instance's
     * numero_secuencia, and informacion holds the typed text or an empty string.
     */
    private static final String crearTablaRespuestas= "create table if not exists "+tablaRespuesta+" (" +
            "secuencia_encuesta INTEGER, " +
            " id_respuesta INTEGER UNIQUE"+
            ",  numero_secuencia INTEGER PRIMARY KEY AUTOINCREMENT" +
            "," +
            "  id_opcion text" +
            "," +
            "  informacion text" +
            "," +
            "  fecha text"+
            "," +
            "  estado_sincronizacion integer" +
            ");";


    /**
     * secuencia_encuesta is text here, so the Integer from guardarFoto is stored as text.
     * Comparing it with the integer numero_secuencia in leerListaEncuestas still works, because
     * SQLite applies numeric affinity to the text side.
     */
    private static final String crearTablaFotoEncuestas= " create table if not exists "+tablaFotosEncuesta+" (" +
            "secuencia_encuesta text not null, " +
            " id INTEGER PRIMARY KEY AUTOINCREMENT"+
            " ,   posicion text" +
            ",   codigo text" +
            ");";


    /**
     * Shared handle assigned by CrearBD and closed by cerrarBd. Every method that reads this field
     * fails with a NullPointerException if CrearBD has not run. Methods with a try block log the
     * error and return their default; the cursor readers and the delete methods throw it to the
     * caller.
     */
    SQLiteDatabase db;

    /**
     * Only records the name and version; no file is opened until getWritableDatabase is called.
     */
    public DBsql(Context contexto){
        super(contexto,nombreBD, null, 1);
    }

    /**
     * Runs inside the framework's creation transaction when the file is new. The "if not exists"
     * clauses make a repeated run harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(crearTablaEncuestaUsuario);
        db.execSQL(crearTablaSecciones);
        db.execSQL(crearTablaPreguntas);
        db.execSQL(crearTablaOpciones);
        db.execSQL(crearTablaEncuesta);
        db.execSQL(crearTablaRespuestas);
        db.execSQL(crearTablaFotoEncuestas);

    }

    /**
     * Left empty, so raising the version number in the constructor would keep the old tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,int versionAnterior,int versionNueva){

    }

    public void CrearBD(){

        // The first call creates the file and triggers onCreate. Later calls return the helper's
        // cached open handle.
        this.db=getWritableDatabase();
    }

    /**
     * Removes the whole database file, including definition and collected data, through the
     * Context. The boolean result of deleteDatabase is not checked, so a missing file passes
     * without a log entry.
     */
    public void eliminarBD(Context contexto){
        try {
            contexto.deleteDatabase(nombreBD);
        }
        catch (Exception te){
            Log.i(TAG, "Error al eliminar TABLAS :"+ te);
        }
    }

    public void cerrarBd(){
        // After this close, getWritableDatabase opens a fresh handle, so CrearBD must run again
        // before the field is usable.
        this.db.close();
    }

    public Cursor leerRespuesta(Integer id, Integer idEncuesta){
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(" SELECT *  FROM "+tablaRespuesta+
                " WHERE  id_opcion=" + id + " AND secuencia_encuesta ="+ idEncuesta +" " , null);
        return cursor;
    }

    /**
     * Chains opciones to respuestas on id_opcion and then to preguntas on id_pregunta, keeping
     * only answers of questions with tipo_pregunta 2. id_opcion is aliased to _id because
     * CursorAdapter requires a column with that name.
     */
    public Cursor leerRespuestaspinner( Integer idEncuesta){
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(" SELECT opciones.id_opcion as _id, opciones.opcion, opciones.id_pregunta, respuestas.informacion," +
                " opciones.texto_indicativo  FROM opciones INNER JOIN respuestas using(id_opcion) INNER JOIN preguntas using(id_pregunta)" +
                " WHERE  secuencia_encuesta="+ idEncuesta +"  and tipo_pregunta=2", null);
        return cursor;
    }

    /**
     * The USING join merges id_opcion into one column, so SELECT * returns every other column of
     * both tables for one question within one instance.
     */
    public Cursor leerRespuestasEdicionSpinner(Integer id, Integer idEncuesta){
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(" SELECT * FROM opciones INNER JOIN respuestas using(id_opcion) " +
                "WHERE id_pregunta=" + id + " AND secuencia_encuesta=" + idEncuesta + " ", null);
        return cursor;
    }

    /**
     * Returns a code for the login. 1 means a row with this cod_interno_encuesta exists and its
     * pass matches. 2 means the row exists but the pass differs. 3 means no such row exists but
     * the table has other rows. 0 means the table is empty or an error occurred. Example: with one
     * row for code A1, login as A1 with its pass gives 1, while login as B2 gives 3.
     */
    public int consultarUsuario(String password,String username){
        int valor= 0;
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + tablaEncuestaUsuario+" WHERE cod_interno_encuesta=?", new String[]{String.valueOf(username)});
            if (c != null) {

                if (c.moveToFirst()) {
                    if (c.getString(c.getColumnIndex("pass")).equals(password))valor=1;
                            else valor=2;
                } else {
                    // Counts the rows by stepping through them; only whether the count is above
                    // zero matters for code 3.
                    Cursor c1 = db.rawQuery("SELECT * FROM " + tablaEncuestaUsuario, null);
                    Integer numUsuarios=0;
                    if  (c1 != null && c1.moveToFirst()) {
                        do{ numUsuarios=numUsuarios+1;}while(c1.moveToNext());
                    }
                    if (numUsuarios>0)valor=3;
                    c1.close();

                }
                c.close();
            }
        }
        catch (Exception we){
            Log.i(TAG,"Error al ingresar por BD local: "+we );
        }
        return valor;
    }

    /**
     * Each array element becomes one configuration row. codigoEncuesta is written as
     * cod_interno_encuesta on every row, and that is the column consultarUsuario and
     * NombreEncuesta later read. zoom arrives as a string and is stored as a number by the
     * column's INTEGER affinity.
     */
    public void insertarFilaEncuestaUsuario(JSONArray json_array,String codigoEncuesta)  {
        try {
            for( int i=0;i<json_array.length();i++) {
                // Uses a local handle instead of the field, so this method and the other
                // definition inserts work even if CrearBD was never called.
                SQLiteDatabase db = getWritableDatabase();
                // pass is kept as the server's text, so leading zeros and letters stay as typed at
                // login. A missing key throws; the catch then stops the loop, and rows inserted
                // before it are kept because there is no transaction.
                String pass = json_array.getJSONObject(i).getString("pass");
                String id_encuesta = json_array.getJSONObject(i).getString("id");
                String id_dispositivo = json_array.getJSONObject(i).getString("dispositivo");
                String nombre_encuesta = json_array.getJSONObject(i).getString("nombre_encuesta");
                String latitud = json_array.getJSONObject(i).getString("latitud");
                String longitud = json_array.getJSONObject(i).getString("longitud");
                String zoom = json_array.getJSONObject(i).getString("zoom");
                String cod_usuario = json_array.getJSONObject(i).getString("cod_usuario");
                String georeferencia = json_array.getJSONObject(i).getString("georeferencia");
                String fotografias = json_array.getJSONObject(i).getString("fotografias");
                Integer fotos=0;
                // Maps the server flag so that only the exact text "t" gives 1; "f", "true" or any
                // other text gives 0.
                if(fotografias.equals("t")) fotos=1;
                Integer geo=0;
                if(georeferencia.equals("t")) geo=1;
                Integer id_comunidad = json_array.getJSONObject(i).getInt("id_comunidad");

                ContentValues values = new ContentValues();
                values.put("pass", pass);
                values.put("cod_encuesta", id_encuesta);
                values.put("id_dispositivo", id_dispositivo);
                values.put("nombre_encuesta", nombre_encuesta);
                values.put("latitud", latitud);
                values.put("longitud", longitud);
                values.put("zoom", zoom);
                values.put("georeferencia", geo);
                values.put("fotografias", fotos);
                values.put("id_comunidad", id_comunidad);
                values.put("cod_interno_encuesta", codigoEncuesta);
                values.put("cod_usuario", cod_usuario);
                // la clave no se escribe en el log
                ContentValues valoresLog = new ContentValues(values);
                valoresLog.remove("pass");
                Log.d("Insert Usuario Encuesta", valoresLog.toString());
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, so a
                // duplicate cod_encuesta skips only that row and the loop goes on.
                db.insert(tablaEncuestaUsuario, null, values);
            }
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Insertar  Usuario Encuesta :" + te);
        }

    }

    /**
     * id_seccion is read with getInt, so it must be numeric in the JSON, and it is stored as text
     * by the column. The first element that throws ends the loop, and earlier rows stay because
     * there is no transaction.
     */
    public void insertarSecciones(JSONArray json_array)  {
        try {
            for( int i=0;i<json_array.length();i++) {
                SQLiteDatabase db = getWritableDatabase();
                Integer id_seccion = json_array.getJSONObject(i).getInt("id_seccion");
                String id_encuesta = json_array.getJSONObject(i).getString("id_encuesta");
                String numero_seccion = json_array.getJSONObject(i).getString("numero_seccion");
                String nombre_seccion = json_array.getJSONObject(i).getString("nombre_seccion");

                ContentValues values = new ContentValues();
                values.put("id_seccion", id_seccion);
                values.put("id_encuesta", id_encuesta);
                values.put("numero_seccion", numero_seccion);
                values.put("nombre_seccion", nombre_seccion);

                Log.d("Int secciones", values.toString());
                db.insert(tablaSecciones, null, values);
            }
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Insertar Secciones :" + te);
        }
    }

    /**
     * Any JSON error stops the remaining elements, and the rows already inserted are kept. Keys
     * such as id_seccion and id_encuesta are put more than once, but ContentValues keeps one value
     * per key, so each column is written once.
     */
    public void insertarPreguntas(JSONArray json_array)  {
        try {
            for( int i=0;i<json_array.length();i++) {
                SQLiteDatabase db = getWritableDatabase();
                Integer id_pregunta = json_array.getJSONObject(i).getInt("id_pregunta");
                String id_encuesta = json_array.getJSONObject(i).getString("id_encuesta");
                String pregunta = json_array.getJSONObject(i).getString("pregunta");
                String tipo_pregunta = json_array.getJSONObject(i).getString("tipo_pregunta");
                // Stored exactly as received, so the stored value depends on the server's text for
                // the flag.
                String obligatoria = json_array.getJSONObject(i).getString("obligatoria");
                Integer numero = json_array.getJSONObject(i).getInt("numero");
                String caracteres = json_array.getJSONObject(i).getString("caracteres");
                String unidad_medida = json_array.getJSONObject(i).getString("unidad_medida");
                String tipo_dato = json_array.getJSONObject(i).getString("tipo_dato");
                String id_seccion = json_array.getJSONObject(i).getString("id_seccion");

                ContentValues values = new ContentValues();
                values.put("id_encuesta", id_encuesta);
                values.put("id_pregunta", id_pregunta);
                values.put("id_seccion", id_seccion);
                values.put("tipo_pregunta", tipo_pregunta);
                values.put("id_seccion", id_seccion);
                values.put("pregunta", pregunta);
                values.put("obligatoria", obligatoria);
                values.put("numero", numero);
                values.put("id_seccion", id_seccion);
                values.put("id_encuesta", id_encuesta);
                values.put("unidad_medida", unidad_medida);
                values.put("tipo_dato", tipo_dato);
                values.put("caracteres", caracteres);

                Log.d("Int preguntas", values.toString());
                db.insert( tablaPreguntas, null, values);
            }
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Insertar Preguntas :" + te);
        }
    }

    /**
     * numero is read as a string and becomes a number in the INTEGER column, while id_opcion is
     * read as an int and becomes text in its text column.
     */
    public void insertarOpciones(JSONArray json_array)  {
        try {
            for( int i=0;i<json_array.length();i++) {
                SQLiteDatabase db = getWritableDatabase();
                Integer id_opcion = json_array.getJSONObject(i).getInt("id_opcion");
                String id_pregunta = json_array.getJSONObject(i).getString("id_pregunta");
                String opcion = json_array.getJSONObject(i).getString("opcion");
                String texto_indicativo = json_array.getJSONObject(i).getString("texto_indicativo");
                String numero = json_array.getJSONObject(i).getString("numero");

                ContentValues values = new ContentValues();
                values.put("id_pregunta", id_pregunta);
                values.put("opcion", opcion);
                values.put("numero", numero);
                values.put("id_opcion", id_opcion);
                values.put("texto_indicativo", texto_indicativo);


                Log.d("Int opciones", values.toString());
                db.insert(tablaOpciones, null, values);
            }
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Insertar Opciones :" + te);
        }
    }

    //consulta el estado de sincronización de la encuesta
    public int estadoEncuesta(String id){
        // Looks the instance up by server id, not by local number. If several rows match, the last
        // one's state wins; with no match the result is 0.
        int estado=0;
        try {
            Cursor c = db.rawQuery("SELECT estado_sincronizacion  FROM " + tablaEncuesta + " WHERE id='"+id+"'", null);
            Log.i("consultar encuesta: ", "hola");
            Integer valor=0;
            if (c != null && c.moveToFirst()) {
                Log.i("estado: ",""+ c.getInt(c.getColumnIndex("estado_sincronizacion")));
                do {
                    valor = c.getInt(c.getColumnIndex("estado_sincronizacion"));
                } while (c.moveToNext());
            }
            c.close();
            estado=valor;
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar encuesta: " + te);
        }
        return estado;
    }

    // consulta para ver si me devuelve 0 o 1 de finalizado
    public int estadoEncuestaFinal(String id){
        // Same pattern as estadoEncuesta on the finalizar column: the last matching row decides,
        // and no match gives 0.
        int estado=0;
        try {
            Cursor c = db.rawQuery("SELECT finalizar  FROM " + tablaEncuesta + " WHERE id='"+id+"'", null);
            Log.i("encuesta FINAL: ", "1");
            Integer valor=0;
            if (c != null && c.moveToFirst()) {
                Log.i("estado finalizar: ",""+ c.getInt(c.getColumnIndex("finalizar")));
                do {
                    valor = c.getInt(c.getColumnIndex("finalizar"));
                } while (c.moveToNext());
            }
            c.close();
            estado=valor;
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar encuesta: " + te);
        }
        return estado;
    }

    /**
     * Returns 0 when a row with this server id also has id_anterior equal to id, which
     * actualizarSincronizacionEncuestas sets after upload. Any other case gives 1, including no
     * matching row. Example: after sync writes id 120 and id_anterior 120, estadoEliminar("120")
     * returns 0.
     */
    public int estadoEliminar(String id){
        int estado=1;
        try {
            Cursor c = db.rawQuery("SELECT id, id_anterior FROM " + tablaEncuesta + " WHERE id='"+id+"' ", null);
            Log.i("ESTADO ELIMINAR: ", "hola");
            Integer valor=1;
            if (c != null && c.moveToFirst()) {

                do {

                if(c.getInt(c.getColumnIndex("id")) == c.getInt(c.getColumnIndex("id_anterior"))){
                    valor = 0;
                }
                } while (c.moveToNext());
            }
            c.close();
            estado=valor;
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar encuesta: " + te);
        }
        return estado;
    }

    /**
     * Unlike tieneGeo, this looks the row up by the server id column rather than by
     * numero_secuencia.
     */
    public int estadoGeo(String id){
        int estado=1;
        try {
            Cursor c = db.rawQuery("SELECT latitud, longitud FROM " + tablaEncuesta + " WHERE id='"+id+"' ", null);
            Log.i("ESTADO GEO: ", "hola");
            Integer valor=0;
            if (c != null && c.moveToFirst()) {
                do {
                    // getDouble reads the stored text as a number, e.g. "-0.18" stays -0.18;
                    // empty or missing text reads as 0. The result is 1 when some row has both
                    // values non-zero, otherwise 0. The initial 1 is always overwritten.
                    if(c.getDouble(c.getColumnIndex("latitud")) != 0){
                        if( c.getDouble(c.getColumnIndex("longitud")) != 0){
                            valor = 1;
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
            estado=valor;
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar encuesta: " + te);
        }
        return estado;
    }

    /**
     * Removes one instance by local number from three tables in turn: photos, then the instance
     * row, then its answers. The deletes run without a transaction, so each one stands on its own.
     * EliminarEncuestas calls this for every uploaded row.
     */
    public void EliminarEncuesta(Integer id){
        db.delete(tablaFotosEncuesta, " secuencia_encuesta='"+id+"'", null);
        db.delete(tablaEncuesta, " numero_secuencia='"+id+"'", null);
        db.delete(tablaRespuesta, " secuencia_encuesta='"+id+"'", null);
        Log.i("Elimino encuesta", ""+id+ " Con fotos");
    }

    /**
     * guardarRespuestas only inserts, so replacing an instance's answers needs this delete first,
     * or the old and new rows would both remain.
     */
    public void EliminarRespuestas(Integer id){
        db.delete(tablaRespuesta, " secuencia_encuesta='"+id+"'", null);
        Log.i("Elimino respuestas", ""+id);
    }

    /**
     * Takes the local number as a String; it is quoted into the condition and compared with the
     * text column.
     */
    public void EliminarFotos(String id){
        db.delete(tablaFotosEncuesta, " secuencia_encuesta='"+id+"'", null);
        Log.i("Elimino fotos encuesta", ""+id);
    }

    /**
     * Returns the fotografias flag that insertarFilaEncuestaUsuario stored as 1 or 0, read from
     * the last row. An empty table or an error gives 0.
     */
    public int fotos(){
        int estado=0;
        try {
            Cursor c = db.rawQuery("SELECT fotografias FROM " + tablaEncuestaUsuario, null);
            Log.i("consultar encuesta: ", "hola");
            Integer valor=0;
            if (c != null && c.moveToFirst()) {
                Log.i("fotografias: ",""+ c.getInt(c.getColumnIndex("fotografias")));
                do {
                    valor = c.getInt(c.getColumnIndex("fotografias"));
                } while (c.moveToNext());
            }
            c.close();
            estado=valor;
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar fotografias: " + te);
        }
        return estado;
    }

    /**
     * Same as fotos() for the georeferencia flag: 1 only when the server sent "t".
     */
    public int georeferencia(){
        int estado=0;
        try {
            Cursor c = db.rawQuery("SELECT georeferencia FROM " + tablaEncuestaUsuario, null);
            Log.i("consultar encuesta: ", "hola");
            Integer valor=0;
            if (c != null && c.moveToFirst()) {
                Log.i("georeferencia: ",""+ c.getInt(c.getColumnIndex("georeferencia")));
                do {
                    valor = c.getInt(c.getColumnIndex("georeferencia"));
                } while (c.moveToNext());
            }
            c.close();
            estado=valor;
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar georeferencia: " + te);
        }
        return estado;
    }

    /**
     * Returns the stored coordinate texts of one instance by local number; the caller closes the
     * cursor.
     */
    public Cursor tieneGeo(Integer id){
        db.execSQL("PRAGMA automatic_index = off;");
        Cursor c=null;
            c = db.rawQuery("SELECT latitud , longitud FROM " + tablaEncuesta + " where numero_secuencia='" + id + "'", null);
        return c;
    }

    /**
     * Updates every row whose cod_usuario equals username. No match changes nothing and raises no
     * error.
     */
    public void actualizarUsuario(String username, int estado){
        try{
            ContentValues values = new ContentValues();
            values.put("sincronizacion", estado);
            db.update(tablaEncuestaUsuario, values, " cod_usuario=?", new String[]{String.valueOf(username)});
        }
        catch(Exception te) {
            Log.i(TAG, "Error al actualizar Estado de Sincronizacion :" + te);
        }
    }

    /**
     * COUNT always returns one row, so the result is the number of rows with state 1. The count
     * includes finished rows, so it can be larger than what consultarEncuestas(0) sends.
     */
    public int NoSincronizados(){
        int valor=0;
        try {
            Cursor c = db.rawQuery("SELECT count(" +
                    "numero_secuencia) as no_sincronizados from "+tablaEncuesta+" where estado_sincronizacion=1",null);
            Log.d("consultar encuestas","SELECT count(" +
                    "numero_secuencia) as no_sincronizados from "+tablaEncuesta+" where estado_sincronizacion=1");
            Integer val=0;
            if (c != null && c.moveToFirst()) {
                val = c.getInt(c.getColumnIndex("no_sincronizados"));
                Log.i("valor no sincronizdo: ",val.toString());
               valor=val;
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar no sincronizados: "+ te);
        }
        return valor;
    }

    /**
     * cod_usuario is stored as text and read with getInt. SQLite converts text such as "42" to 42,
     * while non-numeric text gives 0.
     */
    public int DatoUsuario(){
        int valor=0;
        try {
            Cursor c = db.rawQuery("SELECT cod_usuario FROM "+tablaEncuestaUsuario,null);
            Log.i("consultar usuario: ","hola");
            Integer val=0;
            if (c != null && c.moveToFirst()) {
                val = c.getInt(c.getColumnIndex("cod_usuario"));
                Log.i("valor sincronizacion: ",val.toString());
                valor=val;
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar usuario: "+ te);
        }
        return valor;
    }

    /**
     * Reads only the first configuration row; with no rows or on error the result is 0.
     */
    public int DatoComunidad(){
        int valor=0;
        try {
            Cursor c = db.rawQuery("SELECT id_comunidad FROM "+tablaEncuestaUsuario,null);
                           Log.i("consultar usuario: ","hola");
            if (c != null && c.moveToFirst()) {
                   valor = c.getInt(c.getColumnIndex("id_comunidad"));
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar usuario: "+ te);
        }
        return valor;
    }

    /**
     * Reads the server survey id from the first row as a number, with the same text-to-integer
     * conversion as DatoUsuario.
     */
    public int DatoEncuesta(){
        int valor=0;
        try {
            Cursor c = db.rawQuery("SELECT cod_encuesta FROM "+tablaEncuestaUsuario,null);
            Log.i("consultar usuario: ","hola");
            if (c != null && c.moveToFirst()) {
                valor = c.getInt(c.getColumnIndex("cod_encuesta"));
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar usuario: "+ te);
        }
        return valor;
    }

    /**
     * Both the table name and the id are concatenated, so this works for any table with an id
     * column. A table without one makes the query throw, and the error is logged with the result
     * false. A null id produces id=null, which never matches.
     */
    public boolean ExisteTipo(Integer id, String tabla){
        boolean valor=false;
        try {
            Cursor c = db.rawQuery("SELECT id FROM "+tabla+" WHERE id="+id,null);
            if (c != null && c.moveToFirst()) {
               valor=true;
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar Tipo: "+ te);
        }
        return valor;
    }

    /**
     * id_dispositivo has INTEGER affinity, so getString returns the number's text form, for
     * example "3". With no rows the result is an empty string.
     */
    public String idDispositivo(){
        String valor="";
        try {
            Cursor c = db.rawQuery("SELECT id_dispositivo FROM "+tablaEncuestaUsuario,null);
             if (c != null && c.moveToFirst()) {
                valor = c.getString(c.getColumnIndex("id_dispositivo"));
              }
             c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar id_dispositivo: "+ te);
        }
        return valor;
    }

    /**
     * Returns the first row's pass, or an empty string when the table is empty.
     */
    public String Password(){
        String valor="";
        try {
            Cursor c = db.rawQuery("SELECT pass FROM "+tablaEncuestaUsuario,null);
            if (c != null && c.moveToFirst()) {
                valor = c.getString(c.getColumnIndex("pass"));
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar pass: "+ te);
        }
        return valor;
    }

    /**
     * idPregunta is concatenated and opcion is bound as a parameter. Returns the first matching
     * option's id, or 0 when none matches.
     */
    public Integer consultarIdOpcion(String idPregunta, String opcion){
        Integer valor=0;
        try {
            Cursor c = db.rawQuery("SELECT id_opcion FROM "+tablaOpciones+" where id_pregunta="+idPregunta+" and opcion=?",new String[]{String.valueOf(opcion)});
            Log.d("Pregunta","SELECT id_opcion FROM "+tablaOpciones+" where id_pregunta="+idPregunta+" and opcion='"+opcion+"'");
            if (c != null && c.moveToFirst()) {
                valor = c.getInt(c.getColumnIndex("id_opcion"));
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar id_opcion: "+ te);
        }
        return valor;
    }

    /**
     * Returns cod_interno_encuesta, the code given at insert time, from the first row.
     */
    public String NombreEncuesta(){
        String valor="";
        try {
            Cursor c = db.rawQuery("SELECT cod_interno_encuesta FROM "+tablaEncuestaUsuario,null);
            if (c != null && c.moveToFirst()) {
                valor = c.getString(c.getColumnIndex("cod_interno_encuesta"));
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar usuario: "+ te);
        }
        return valor;
    }

    /**
     * Lists every instance with a correlated subquery counting its photos. fecha is text, so
     * "order by fecha desc" compares strings, and chronological order depends on how the date text
     * is formatted. _id is the server id and is NULL for rows not yet synced.
     */
    public Cursor leerListaEncuestas() {
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(
                "SELECT id as _id, numero_secuencia, fecha, latitud, longitud, estado_sincronizacion, finalizar, " +
                        "(select count(secuencia_encuesta) from "+ tablaFotosEncuesta+"  where  "+tablaFotosEncuesta+".secuencia_encuesta= encuestas.numero_secuencia) as numero_fotos " +
                        " FROM "+ tablaEncuesta+"  order by fecha desc; ", null);
        return cursor;
    }

    /**
     * numero has INTEGER affinity, so the questions come back in numeric order.
     */
    public Cursor leerPreguntas(Integer idSeccion) {

        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(
                "SELECT id_pregunta as _id, pregunta, numero, tipo_pregunta, obligatoria, tipo_dato FROM preguntas" +
                        " WHERE id_seccion="+idSeccion + " order by numero asc; ", null);
        return cursor;
    }

    /**
     * Text ordering on numero_seccion, so the order is lexical: "1", "10", "2".
     */
    public Cursor leerSecciones( ) {

        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(
                "SELECT id_seccion as _id, nombre_seccion, numero_seccion FROM secciones order by numero_seccion asc; ", null);
        return cursor;
    }
    /**
     * The options come back in numeric numero order because of that column's INTEGER affinity.
     */
    public Cursor leerOpciones(Integer idPregunta) {
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(
                "SELECT id_opcion as _id, texto_indicativo, numero, opcion FROM opciones" +
                        " WHERE id_pregunta="+idPregunta+" order by numero ; ", null);
        return cursor;
    }

    /**
     * The "==" operator is SQLite's equality, the same as "=". The cursor holds the answers given
     * to one question in one instance, with each option's label.
     */
    public Cursor leerRespuestas(Integer id, Integer idEncuesta){
        db.execSQL("PRAGMA automatic_index = off;");
         final Cursor cursor = db.rawQuery(" SELECT opciones.id_opcion as _id, opciones.opcion, respuestas.informacion," +
                 "  opciones.texto_indicativo   FROM respuestas INNER JOIN opciones ON(opciones.id_opcion = respuestas.id_opcion) \n" +
                 " WHERE  opciones.id_pregunta=="+ id + " AND respuestas.secuencia_encuesta ="+ idEncuesta +" " , null);
        return cursor;
    }

    /**
     * Returns latitud, longitud and zoom of every configuration row; the caller closes the cursor.
     */
    public Cursor datosUsuario() {

        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(
                "SELECT latitud, longitud, zoom FROM "+tablaEncuestaUsuario, null);
        return cursor;
    }

    /**
     * All answers of one instance, each joined to its option row, so id_pregunta tells which
     * question the answer belongs to.
     */
    public Cursor leerRespuestasEncuesta(Integer idEncuesta){
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery(" SELECT opciones.id_opcion as _id, opciones.opcion, opciones.id_pregunta, respuestas.informacion," +
                "  opciones.texto_indicativo   FROM respuestas INNER JOIN opciones ON(opciones.id_opcion = respuestas.id_opcion) \n" +
                " WHERE   respuestas.secuencia_encuesta ="+ idEncuesta +" " , null);
        return cursor;
    }

    /**
     * Same columns as ConsultarEncuestas but only for one local number; the quoted value matches
     * through the column's integer affinity.
     */
    public Cursor ConsultarEncuesta(Integer IdEncuesta){
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery( //query adaptada a los puntos
                "SELECT numero_secuencia as _id, latitud, longitud, fecha FROM " +tablaEncuesta+ " WHERE numero_secuencia='"+IdEncuesta+"'", null);
        return cursor;
    }

    /**
     * Every instance with its local number as _id; the caller closes the cursor.
     */
    public Cursor ConsultarEncuestas() {
        db.execSQL("PRAGMA automatic_index = off;");
        final Cursor cursor = db.rawQuery( //query adaptada a los puntos
                "SELECT numero_secuencia as _id, latitud, longitud, fecha FROM " + tablaEncuesta, null);
        return cursor;
    }

    /**
     * Fills the model from the first matching row only. If no row matches, the object is returned
     * as its constructor left it. This method has no try block, so a closed or unset db throws to
     * the caller.
     */
    public ModeloEncuesta consultarEncuesta( Integer id){
        Cursor c = db.rawQuery("SELECT * from "+tablaEncuesta+" where numero_secuencia=="+"'"+id+"'", null);
        ModeloEncuesta punto=new ModeloEncuesta();
        if (c != null && c.moveToFirst()) {
            punto.setFecha(c.getString(c.getColumnIndex("fecha")));
            punto.setIdEncuesta(c.getString(c.getColumnIndex("id")));
            punto.setNumeroSecuencia(c.getInt(c.getColumnIndex("numero_secuencia")));
        }
        c.close();
        return  punto;
    }

    /**
     * The photo row is inserted first and the instance state is updated after. If the insert
     * fails, insert returns -1 without throwing, so the state update still runs.
     */
    public void guardarFoto(Integer id, String foto,Integer Posicion){
        try {
            ContentValues values = new ContentValues();
            values.put("codigo", foto);
            values.put("posicion", Posicion);
            values.put("secuencia_encuesta", id);

            Log.d("Insert foto :",values.toString());
            db.insert(tablaFotosEncuesta, null, values);

            //actualizar para sincronizar encuesta aunque no de finalizado siempre y cuando exista una foto asociada
            ContentValues values2 = new ContentValues();
            values2.put("estado_sincronizacion", 1);
            Log.d("UPDATE "+ tablaEncuesta,values2.toString());
            db.update(tablaEncuesta, values2, "numero_secuencia="+"'"+id+"'", null);
        }

        catch(Exception te) {
            Log.i(TAG, "Error al Guardar Foto: " + te);
        }

    }

    /**
     * Works for tables with a numero_secuencia column (encuestas, respuestas). An empty table
     * gives MAX NULL, which getInt reads as 0. Because the key is AUTOINCREMENT, right after
     * guardarEncuesta the maximum in encuestas is the row just inserted.
     */
    public int DatoUltimo(String tabla){
        int valor=0;
        try {
            Cursor c = db.rawQuery("SELECT max(numero_secuencia)as numero FROM "+tabla,null);
            if (c != null && c.moveToFirst()) {
                valor = c.getInt(c.getColumnIndex("numero"));
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar usuario: "+ te);
        }
        return valor;
    }

    /**
     * Copies the local number into id, so row 7 gets id 7. If another row already has id 7, the
     * UNIQUE constraint makes update throw and the method returns 0. A row that does not exist
     * still returns 1, because the update count is not checked.
     */
    public Integer actualizarEncuesta(Integer id) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", id);
            Log.d("UPDATE "+ tablaEncuesta,values.toString());
            db.update(tablaEncuesta, values, "numero_secuencia="+"'"+id+"'", null);
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Guardar Encuesta: " + te);
            return 0;
        }
        return 1;
    }

    /**
     * Sets finalizar to Estado and always resets the state to 1, so any change to finalizar queues
     * the row for upload again.
     */
    public Integer actualizarEstadoEncuesta(Integer id, Integer Estado) {
        try {
            ContentValues values = new ContentValues();
            values.put("estado_sincronizacion", 1);
            values.put("finalizar", Estado);
            Log.d("UPDATE encuestas ESTADO",values.toString());
            db.update(tablaEncuesta, values, "numero_secuencia="+"'"+id+"'", null);
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Guardar Encuesta: " + te);
            return 0;
        }
        return 1;
    }

    /**
     * Inserts a row with only fecha, finalizar and state 1; id and coordinates stay NULL and
     * numero_secuencia is assigned by SQLite. A failed insert returns -1 without throwing, so the
     * method still returns 1.
     */
    public Integer guardarEncuesta (ModeloEncuesta objeto, Integer estado){
        try {
            ContentValues values = new ContentValues();
            values.put("fecha", objeto.getFecha());
            values.put("finalizar", estado);
            values.put("estado_sincronizacion", 1);

            Log.i("Insert Encuesta",values.toString());
            db.insert(tablaEncuesta, null, values);

        }

        catch(Exception te) {
            Log.i(TAG, "Error al Guardar Encuesta: " + te);
            return 0;
        }
        return 1;
    }

    /**
     * Builds text from the first configuration row. x 1 gives "[ code ] name", for example "[ A1 ]
     * Censo". x 2 gives only the code, and any other value gives only the name. A null x throws
     * when unboxed in the comparison, the catch logs it, and the result is an empty string.
     */
    public String datosEncuesta (Integer x){
        String retornar ="";
        try {
            Cursor c = db.rawQuery("SELECT nombre_encuesta , cod_interno_encuesta FROM "+tablaEncuestaUsuario,null);
            if (c != null && c.moveToFirst()) {
                if (x==1){
                    retornar =  "[ " + c.getString(c.getColumnIndex("cod_interno_encuesta")) + " ] " + c.getString(c.getColumnIndex("nombre_encuesta"));
                } else
                    if (x==2){
                        retornar = c.getString(c.getColumnIndex("cod_interno_encuesta"));
                    }
                        else retornar =c.getString(c.getColumnIndex("nombre_encuesta"));
            }
            c.close();
        }
        catch(Exception te) {
            Log.i(TAG, "Error al consultar usuario: "+ te);
        }
        return retornar;
    }

    /**
     * With id 0 it exports every row in state 1 and finalizar 0; otherwise it exports only that
     * local number, if the row still meets both conditions. A null id throws on unboxing outside
     * the JSONException catch. Each instance object carries nested arrays of answers and photos.
     */
    public JSONArray consultarEncuestas(Integer id) {
        Log.i("encuestas","json ENTRO  sincr" + id);
        JSONArray jsonArray= new JSONArray();
        try {
            Cursor c = null;
            if(id==0) {
                c = db.rawQuery("SELECT "+tablaEncuesta+".* FROM "+tablaEncuesta+" WHERE estado_sincronizacion=1 and finalizar=0 ", null);
            }
            else
                c = db.rawQuery("SELECT "+tablaEncuesta+".* FROM "+tablaEncuesta+" WHERE estado_sincronizacion=1 and finalizar=0 and numero_secuencia='"+id+"'", null);

            if (c != null && c.moveToFirst()) {
                do {
                    JSONObject object1 = new JSONObject();
                    // getString returns null for a NULL column, and org.json's put with a null
                    // value removes the key. So a row without a server id produces an object with
                    // no "id" key.
                    object1.put("id", c.getString(c.getColumnIndex("id")));
                    object1.put("numero_secuencia", c.getString(c.getColumnIndex("numero_secuencia")));
                    object1.put("id_anterior", c.getString(c.getColumnIndex("id_anterior")));
                    object1.put("latitud", c.getString(c.getColumnIndex("latitud")));
                    object1.put("longitud", c.getString(c.getColumnIndex("longitud")));
                    object1.put("fecha", c.getString(c.getColumnIndex("fecha")));


                    JSONArray jsonArrayRespuestas = new JSONArray();
                    JSONObject object3;
                    Cursor cResp = db.rawQuery("SELECT respuestas.* FROM respuestas WHERE secuencia_encuesta="+c.getString(c.getColumnIndex("numero_secuencia")), null);
                    if (cResp != null && cResp.moveToFirst()) {
                        do{
                            object3 = new JSONObject();
                             object3.put("informacion", cResp.getString(cResp.getColumnIndex("informacion")));
                            object3.put("id_opcion", cResp.getString(cResp.getColumnIndex("id_opcion")));
                            // Each answer repeats the parent's server id. For unsynced rows this
                            // is NULL, so the key is left out.
                            object3.put("id_encuesta_aplicada", c.getString(c.getColumnIndex("id")));

                            Log.i("object3", object3.toString());
                            jsonArrayRespuestas.put(object3);
                        }while (cResp.moveToNext());
                    }
                    cResp.close();
                    Log.i("arrayRespuestas", jsonArrayRespuestas.toString());
                    object1.put("respuestas", jsonArrayRespuestas);


                    JSONArray jsonArrayFotos = new JSONArray();
                    JSONObject object2;
                    Cursor c2 = db.rawQuery("SELECT * FROM fotos_encuestas WHERE secuencia_encuesta="+c.getString(c.getColumnIndex("numero_secuencia")), null);
                    Log.i("consulta !=0","SELECT * FROM fotos_encuestas WHERE secuencia_encuesta="+c.getString(c.getColumnIndex("numero_secuencia")));
                    if (c2 != null ) {
                        Log.i("c2",c2.toString());
                        if (c2.moveToFirst()) {
                            do{
                                object2 = new JSONObject();
                                object2.put("codigo", c2.getString(c2.getColumnIndex("codigo")));
                                object2.put("id", c2.getString(c2.getColumnIndex("id")));
                                Log.i("object2", object2.toString());
                                jsonArrayFotos.put(object2);
                            }while (c2.moveToNext());
                        }
                        c2.close();
                    }
                    object1.put("fotos", jsonArrayFotos);
                    Log.i("fotos encuestas", jsonArrayFotos.toString());

                    jsonArray.put(object1);
                    Log.i("jsonArray Encuestas", jsonArray.toString());

                } while (c.moveToNext());


            }
            c.close();

            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers get null instead of a partial array.
        return null;
    }

    /**
     * Lists only the local numbers of pending, unfinished rows, using the same conditions as
     * consultarEncuestas(0). The result is null if building the JSON fails.
     */
    public JSONArray consultarEncuestasAsincro() {
        JSONArray jsonArray=new JSONArray();
        try {
            Cursor c=db.rawQuery("SELECT "+tablaEncuesta+".* FROM "+tablaEncuesta+" WHERE estado_sincronizacion=1 and finalizar=0",null);
            if (c!= null && c.moveToFirst()) {

                do {
                    JSONObject object1=new JSONObject();
                    object1.put("numero_secuencia",c.getString(c.getColumnIndex("numero_secuencia")));
                    jsonArray.put(object1);

                }while (c.moveToNext());


            }
            c.close();
            Log.i("jsonArray Encuestas 1", jsonArray.toString());
        }

        catch (JSONException e) {
            e.printStackTrace();
            jsonArray=null;
        }
        return jsonArray;
    }

    /**
     * Expects server elements such as {"numero_secuencia":7,"id":120}. Row 7 then gets id 120,
     * id_anterior 120 and state 0, which estadoEliminar reports as 0 and EliminarEncuestas later
     * deletes. An element missing either key stops the loop, and earlier updates are kept.
     */
    public void actualizarSincronizacionEncuestas(JSONArray json_array) {
        try {
            for(int i=0;i<json_array.length();i++){


                Integer numero_secuencia = json_array.getJSONObject(i).getInt("numero_secuencia");
                Integer idEncuesta = json_array.getJSONObject(i).getInt("id");

                ContentValues values = new ContentValues();
                values.put("id", idEncuesta);
                values.put("id_anterior", idEncuesta);
                values.put("estado_sincronizacion", 0);

                Log.d("UPDATE encuestas",values.toString());
                db.update("encuestas", values,"numero_secuencia='"+numero_secuencia+"'",null);
            }
        }

        catch(Exception te) {
            Log.i(TAG, "Error al actualizar encuesta: "+ te);
        }
    }

    /**
     * Each entry is "codigo-posicion". Adding at index 0 reverses the cursor order, so rows
     * (a,1),(b,2) give ["b-2","a-1"]. The query has no ORDER BY.
     */
    public ArrayList consultarFotos(String id){
        Cursor c = db.rawQuery("SELECT * from "+tablaFotosEncuesta+" where secuencia_encuesta="+"'"+id+"'", null);
        ArrayList fotos=new ArrayList();
        if (c != null && c.moveToFirst()) {
            do {
                Log.i("valor bd fotos!", c.getString(c.getColumnIndex("codigo")));
                fotos.add(0, c.getString(c.getColumnIndex("codigo"))+"-"+c.getString(c.getColumnIndex("posicion")));
            } while (c.moveToNext());
        }
        c.close();
        return  fotos;
    }

    /**
     * Uses its own writable handle, and besides writing the coordinates it sets state 1 so the
     * changed location is uploaded again.
     */
    public void actualizarGeoreferencia(String latitud,String longitud,Integer IdEncuesta){
        try{
            SQLiteDatabase db=getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("latitud", latitud);
            values.put("longitud", longitud);
            values.put("estado_sincronizacion", 1);
            db.update(tablaEncuesta,values," numero_secuencia='" + IdEncuesta + "'",null);
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Actualizar Georeferencias :"+ te);
        }
    }

    /**
     * One ContentValues is reused. Each put replaces the previous id_opcion and informacion, so
     * every insert writes the instance, state 1 and the current pair. Each informacion list is
     * read by the same index as its options list, and the arguments must follow the declared
     * order. Example: opciones1=[15], informacion1=["Si"] inserts the row (idEncuesta, 15, "Si",
     * 1). A shorter text list throws, the method returns 0, and the rows already inserted stay.
     */
    public Integer guardarRespuestas (Integer idEncuesta, List<Integer> opciones1, List<Integer> opciones2, List<Integer> opciones3, List<Integer> opciones4
                                     ,List<String> informacion3, List<String> informacion2, List<String> informacion5, List<Integer> opciones5, List<String> informacion1)
    {
        try {

            ContentValues values = new ContentValues();
            values.put("secuencia_encuesta", idEncuesta);
            values.put("estado_sincronizacion", 1);

            for (int k = 0; k < opciones1.size(); k++) {

                values.put("id_opcion", opciones1.get(k));
                values.put("informacion", informacion1.get(k));
                Log.i("Insert Radio respuestas", values.toString());
                db.insert(tablaRespuesta, null, values);
            }
            for (int u = 0; u < opciones2.size(); u++) {
                values.put("id_opcion", opciones2.get(u));
                values.put("informacion", informacion2.get(u));

                Log.i("Insert Check respuestas", values.toString());
                db.insert(tablaRespuesta, null, values);
            }
            for (int j = 0; j < opciones4.size(); j++) {
                values.put("id_opcion", opciones4.get(j));
                values.put("informacion", "");

                Log.i("Insert Spin respuestas", values.toString());
                db.insert(tablaRespuesta, null, values);
            }
            for (int i = 0; i < opciones3.size(); i++) {
                values.put("id_opcion", opciones3.get(i));
                values.put("informacion", informacion3.get(i));

                Log.i("Insert Text respuestas", values.toString());
                db.insert(tablaRespuesta, null, values);
            }
            for (int i = 0; i < opciones5.size(); i++) {
                values.put("id_opcion", opciones5.get(i));
                values.put("informacion", informacion5.get(i));

                Log.i("Insert Fecha respuestas", values.toString());
                db.insert(tablaRespuesta, null, values);
            }
        }
        catch(Exception te) {
            Log.i(TAG, "Error al Guardar ENCUESTA: " + te);
            return 0;
        }
        return 1;
    }

    /**
     * Deletes every instance the server has confirmed (state 0), with its answers and photos,
     * through EliminarEncuesta. It returns 1 even when no row qualifies.
     */
    public Integer EliminarEncuestas ( ){
        try{
            Cursor c=db.rawQuery("SELECT "+tablaEncuesta+".* FROM "+tablaEncuesta+" WHERE estado_sincronizacion=0",null);
            if (c!= null && c.moveToFirst()) {

                do {
                    EliminarEncuesta(c.getInt(c.getColumnIndex("numero_secuencia")));

                }while (c.moveToNext());
            }
            c.close();
            return 1;
        }
        catch ( Exception te) {
            te.printStackTrace();
            return 0;
        }

    }
}
