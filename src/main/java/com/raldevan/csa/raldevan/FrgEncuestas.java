/*
 * Lists the surveys stored in the local database and acts on them from a long-press menu. onCreate
 * counts the records not yet synchronized and marks the activity's upload button red or green.
 * onCreateView loads one ModeloEncuesta per row into the list, wires the new-survey button and
 * builds a menu whose entries depend on database flags and on the row's state. A chosen entry goes
 * to aplicarSeleccion, which swaps in another fragment, shows a detail or confirm dialog, or
 * starts the Cargar task. Every swap first clears the views in R.id.contenido with
 * limpiarFragmento and then adds the new fragment there.
 */
package com.raldevan.csa.raldevan;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FrgEncuestas extends Fragment {
	/**
	 * Rows read by onCreateView, one ModeloEncuesta per survey, in the order leerListaEncuestas
	 * returns them; this list backs the list adapter.
	 */
	ArrayList<ModeloEncuesta> info;
	Cursor cursor;
	ListView lista;    
	/**
	 * Reassigned to a new DBsql each time the database is needed; each block here calls CrearBD
	 * before its queries and cerrarBd after them.
	 */
	private DBsql db;
	ConexionRed CONEXION = new ConexionRed();
	ListView listaOpciones;
	/**
	 * Survey number handed from aplicarSeleccion to Cargar.doInBackground; it is a field because
	 * the task is started with no arguments.
	 */
	Integer idCarga;
	/**
	 * Created in Cargar.onPreExecute and dismissed in onPostExecute, so both steps share it.
	 */
	private ProgressDialog pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pending count is read first and the database is closed right after, before any view
		// work.
		db = new DBsql(getActivity());db.CrearBD();
		Integer estado_sincronizacion=db.NoSincronizados();db.cerrarBd();
		// The button is in the host activity's layout, not in this fragment's view, so the
		// activity's views must already be set up.
		Button BtSincronizar = (Button) getActivity().findViewById(R.id.bt4Act);
		Drawable myIconVerde = getResources().getDrawable( R.drawable.rombo_verde_peque );
		Drawable myIconRojo = getResources().getDrawable( R.drawable.rombo_rojo_peque );
		// setCompoundDrawables draws with the bounds the drawables already have, so the bounds are
		// set to their minimum size first.
		myIconVerde.setBounds(0, 0, myIconVerde.getMinimumWidth(), myIconVerde.getMinimumHeight());
		myIconRojo.setBounds(0, 0, myIconRojo.getMinimumWidth(), myIconRojo.getMinimumHeight());
		// Any pending record gives the red icon and zero gives the green one; for example 3
		// pending records give the red icon and the text CARGAR (3).
		if(estado_sincronizacion>0){BtSincronizar.setCompoundDrawables(myIconRojo,null,null,null);}
		else{BtSincronizar.setCompoundDrawables(myIconVerde,null,null,null);}
		BtSincronizar.setText("CARGAR ("+estado_sincronizacion+")");

		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rv=inflater.inflate(R.layout.vista_frg_encuestas,container,false);		
		lista = (ListView)rv.findViewById(R.id.listaArboles);
		db = new DBsql(getActivity());db.CrearBD();
		// The title comes from datosEncuesta(1); the detail dialog in aplicarSeleccion uses
		// datosEncuesta(0).
		String Nombre=db.datosEncuesta(1);
		TextView nombre = (TextView) rv.findViewById(R.id.nombre);
		nombre.setText(Nombre);
		cursor=db.leerListaEncuestas();
		
		info=new ArrayList<ModeloEncuesta>();
		// moveToFirst is false on an empty result, so no rows leaves info empty and the list
		// blank.
		if(cursor!=null && cursor.moveToFirst()){
			do{
				ModeloEncuesta punto=new ModeloEncuesta();
					// _id is read as a string, while numero_secuencia is the int later passed as
					// the survey id to every menu action.
					punto.setIdEncuesta(cursor.getString(cursor.getColumnIndex("_id")));
					punto.setNumeroSecuencia(cursor.getInt(cursor.getColumnIndex("numero_secuencia")));
					punto.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
					punto.setFotos(cursor.getInt(cursor.getColumnIndex("numero_fotos")));
					punto.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
					punto.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
					punto.setEstado(cursor.getInt(cursor.getColumnIndex("estado_sincronizacion")));
					// The "finalizar" column is kept through setFinalizar. The menu reads it back
					// through getFinalizar as estadoEncuestaFinal.
					punto.setFinalizar(cursor.getInt(cursor.getColumnIndex("finalizar")));
				    info.add(punto);
				}while (cursor.moveToNext());
		}
		cursor.close();
		ItemListaEncuestas adapter = new ItemListaEncuestas(getActivity(),info);
		adapter.notifyDataSetChanged();
		lista.setAdapter(adapter);
		// BOTON NUEVA ENCUESTA
		ImageView nuevaEncuesta = (ImageView)rv.findViewById(R.id.BtnNuevoArbol);
		nuevaEncuesta.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 			
				// A new survey is opened with id 0, while the menu actions pass the row's sequence
				// number.
				FrgEncuesta Frg = new FrgEncuesta();
				limpiarFragmento();
				Bundle argumentsMap=new Bundle();
				argumentsMap.putInt("id",0);
				Frg.setArguments(argumentsMap); 			
				getFragmentManager().beginTransaction().add(R.id.contenido,Frg).commit();
			}
		});
		// MENU OPCIONES 
		lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			// The row's model is kept final so the option click can still pass its sequence number
			// after the long press returns.
			final ModeloEncuesta c=(ModeloEncuesta)lista.getAdapter().getItem(position);
			final Dialog dialog = new Dialog(getActivity());
          	dialog.setContentView(R.layout.menu_encuesta);
          	dialog.setTitle(c.getFecha());
          	listaOpciones = (ListView)dialog.findViewById(R.id.listaOpciones);
          	// fotos and geo are read from the database without a survey id; estadoEliminar and
          	// estadoGeo are looked up by this survey's _id, while estadoEncuesta and
          	// estadoEncuestaFinal come from the row loaded earlier.
          	db = new DBsql(getActivity());db.CrearBD();
          	Integer fotos=db.fotos();
          	Integer geo=db.georeferencia();
          	Integer estadoEncuesta=c.getEstado();
          	Integer estadoEncuestaFinal=c.getFinalizar();
          	Integer estadoEliminar=db.estadoEliminar(c.getIdEncuesta());
          	Integer estadoGeo=db.estadoGeo(c.getIdEncuesta());
          	db.cerrarBd();
          	String [] Disp;
          	// The menu is chosen by nesting: first fotos and geo, then estadoEncuesta,
          	// estadoEliminar, estadoGeo and estadoEncuestaFinal, each tested against 1. Editar
          	// Encuesta is always first, and Ver Mapa appears only when estadoGeo is 1. For example
          	// fotos=1, geo=1, estadoEncuesta=1, estadoEliminar=0, estadoGeo=1 and
          	// estadoEncuestaFinal=0 give Editar Encuesta, Fotos, Georeferencia, Ver Mapa,
          	// Sincronizar Encuesta.
          	if(fotos==1&&geo==1){
	          	// With estadoEncuesta 1, Sincronizar Encuesta is offered only when
	          	// estadoEncuestaFinal is not 1, and Eliminar Encuesta only when estadoEliminar is
	          	// 1.
	          	if(estadoEncuesta==1){
		          	if(estadoEliminar==1){
		          		if(estadoGeo==1){
			          		if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Ver Mapa","Eliminar Encuesta"};}
			          		else{ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Ver Mapa","Eliminar Encuesta","Sincronizar Encuesta"};}
		          		}
		          		else{
			          		if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Eliminar Encuesta"};}
			          		else{ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Eliminar Encuesta","Sincronizar Encuesta"};}
		          		}
		          	}				
		          	else{
		          		if(estadoGeo==1){
		          			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Ver Mapa"};}
		          		    else{ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Ver Mapa","Sincronizar Encuesta"};}
		          		}
		          		else{
		          			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia"};}
		          		    else{ Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Sincronizar Encuesta"};}
		          		}
		          	}		          		
	          	}
	          	else{
	          		// When estadoEncuesta is not 1, Eliminar Encuesta is always offered and
	          		// Sincronizar Encuesta never is; here Ver Mapa is listed after Eliminar.
	          		if(estadoGeo==1){Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Eliminar Encuesta","Ver Mapa"};}
	          		else{Disp=  new String[] {"Editar Encuesta","Fotos","Georeferencia","Eliminar Encuesta"};}	         		
	          	}
          } else if(fotos==1){
          	// Same rules as the branch above, with Georeferencia left out of every list.
          	if(estadoEncuesta==1){
	          	if(estadoEliminar==1){
	          		if(estadoGeo==1){
		          		if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos","Ver Mapa","Eliminar Encuesta"} ; }
		          		else{ Disp=  new String[] {"Editar Encuesta","Fotos","Ver Mapa","Eliminar Encuesta","Sincronizar Encuesta"} ; }
	          		}
	          		else{
		          		if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos","Eliminar Encuesta"};}
		          		else{ Disp=  new String[] {"Editar Encuesta","Fotos","Eliminar Encuesta","Sincronizar Encuesta"};}
	          		}
	          	}			
	          	else{
	          		if(estadoGeo==1){
	          			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos","Ver Mapa"};}
	          			else{ Disp=  new String[] {"Editar Encuesta","Fotos","Ver Mapa","Sincronizar Encuesta"};}
	          		}
	          		else{
	          			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Fotos"};}
	          			else{ Disp=  new String[] {"Editar Encuesta","Fotos","Sincronizar Encuesta"};}
	          		}
	          	}	          		
          	}
          	else{
          		if(estadoGeo==1){Disp=  new String[] {"Editar Encuesta","Fotos","Eliminar Encuesta","Ver Mapa"};}
          		else{Disp=  new String[] {"Editar Encuesta","Fotos","Eliminar Encuesta"};}
          	}
          	} else if(geo==1){
            	// In the geo-only branch both arms of each estadoEncuestaFinal test give the same
            	// list, so that flag does not change the menu here; Sincronizar Encuesta appears
            	// whenever estadoEncuesta is 1.
            	if(estadoEncuesta==1){
	            	if(estadoEliminar==1){
	            		if(estadoGeo==1){
		            		if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Georeferencia","Ver Mapa","Eliminar Encuesta","Sincronizar Encuesta"};}
		            		else { Disp=  new String[] {"Editar Encuesta","Georeferencia","Ver Mapa","Eliminar Encuesta","Sincronizar Encuesta"};}
	            		}
	            		else{
		            		if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Georeferencia","Eliminar Encuesta","Sincronizar Encuesta"};}
		            		else{ Disp=  new String[] {"Editar Encuesta","Georeferencia","Eliminar Encuesta","Sincronizar Encuesta"};}
	            		}
	            	}			
	            	else{
	            		if(estadoGeo==1){
	            			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Georeferencia","Ver Mapa","Sincronizar Encuesta"};}
	            			else{ Disp=  new String[] {"Editar Encuesta","Georeferencia","Ver Mapa","Sincronizar Encuesta"};}
	            		}
	            		else{
	            			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Georeferencia","Sincronizar Encuesta"};}
	            			else{ Disp=  new String[] {"Editar Encuesta","Georeferencia","Sincronizar Encuesta"};}
	            		}
	            	}	          		
            	}
            	else{
            		if(estadoGeo==1){
            			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Georeferencia","Eliminar Encuesta","Ver Mapa"};}
            			else{ Disp=  new String[] {"Editar Encuesta","Georeferencia","Eliminar Encuesta","Ver Mapa"};}
            		}
            		else{
            			if(estadoEncuestaFinal==1){ Disp=  new String[] {"Editar Encuesta","Georeferencia","Eliminar Encuesta"}; }
            			else{ Disp=  new String[] {"Editar Encuesta","Georeferencia","Eliminar Encuesta"}; }
            		}
            	}
            } else if(estadoEncuesta==1){
            	// With neither photos nor geo on, only Editar, Eliminar, Ver Mapa and Sincronizar
            	// can appear, under the same rules as the geo-only branch.
            	if(estadoEliminar==1){
            		if(estadoGeo==1){
	            		if(estadoEncuestaFinal==1){ Disp=  new String[] { "Editar Encuesta", "Ver Mapa", "Eliminar Encuesta","Sincronizar Encuesta"};}
	            		else{ Disp=  new String[] { "Editar Encuesta", "Ver Mapa", "Eliminar Encuesta","Sincronizar Encuesta"};}
            		}
            		else{
	            		if(estadoEncuestaFinal==1){ Disp=  new String[] { "Editar Encuesta","Eliminar Encuesta","Sincronizar Encuesta"}; }
	            		else{ Disp=  new String[] { "Editar Encuesta","Eliminar Encuesta","Sincronizar Encuesta"}; }
            		}
            	}			
            	else{
            		if(estadoGeo==1){
            			if(estadoEncuestaFinal==1){ Disp=  new String[] { "Editar Encuesta","Ver Mapa","Sincronizar Encuesta"}; }
            			else{ Disp=  new String[] { "Editar Encuesta", "Ver Mapa","Sincronizar Encuesta"}; }
            		}
            		else{
            			if(estadoEncuestaFinal==1){ Disp=  new String[] { "Editar Encuesta","Sincronizar Encuesta"}; }
            			else{Disp=  new String[] { "Editar Encuesta","Sincronizar Encuesta"};}
            		}
            	}	          		
            }else{
    			if(estadoGeo==1){
    				if(estadoEncuestaFinal==1){ Disp=  new String[] { "Editar Encuesta","Eliminar Encuesta","Ver Mapa"};}
    				else{Disp=  new String[] { "Editar Encuesta","Eliminar Encuesta","Ver Mapa"}; }
    			}
    			else{
    				if(estadoEncuestaFinal==1){ Disp=  new String[] { "Editar Encuesta","Eliminar Encuesta"}; }
    				else{ Disp=  new String[] { "Editar Encuesta","Eliminar Encuesta"}; }
    			}
            }
          	// simple_list_item_1 shows each label as a plain row, and the label string itself is
          	// what the click handler reads back.
          	ArrayAdapter<String> adaptadorDisp =new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,Disp);
          	listaOpciones.setAdapter(adaptadorDisp);
          	listaOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
  	            public void onItemClick(AdapterView<?> parent, final View view, int position, long id){
  	            	String listItem = (String) listaOpciones.getItemAtPosition(position);
  	            	// The label and the survey's sequence number go to aplicarSeleccion, and the
  	            	// menu closes afterwards.
  	            	aplicarSeleccion(listItem,c.getNumeroSecuencia());
					dialog.dismiss();		                     
  	            }
          	});
          	dialog.show();
			// Returning false leaves the long press marked as not consumed.
			return false;
		}
		});

		// Closes the connection opened for the title and the list; the long-press handler opens
		// and closes its own.
		db.cerrarBd();
		return rv;
	}
	// OPCION SELECCIONADA 
	public void aplicarSeleccion(String opcion,Integer id){
		// EDITAR ENCUESTA 
		if(opcion=="Editar Encuesta"){
			// opcion is compared with ==, by reference: a branch runs because the menu label is
			// the same literal object stored in Disp, so a string with equal text that is built at
			// runtime would reach no branch. id is the numero_secuencia of the chosen row.
			FrgEncuesta frgE = new FrgEncuesta();
			Bundle argumentsMap=new Bundle();
			argumentsMap.putInt("id",id);
			frgE.setArguments(argumentsMap); 
			limpiarFragmento();
			getFragmentManager().beginTransaction().add(R.id.contenido,frgE).commit();
		}
		// VER ENCUESTA  
		if(opcion=="Ver Encuesta"){
			// Builds a read-only view of the survey inside the dialog's content group: a header
			// for each section, each question with its answers, then location and photos.
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.visualizar_encuesta);
			db = new DBsql(getActivity());db.CrearBD();
			String Nombre=db.datosEncuesta(0);
			dialog.setTitle(Nombre);
			ViewGroup layout = (ViewGroup) dialog.findViewById(R.id.content);
			Cursor cursorSeccion=db.leerSecciones();
			if(cursorSeccion!=null && cursorSeccion.moveToFirst()){
				do{
					Integer SeccionId=cursorSeccion.getInt(cursorSeccion.getColumnIndex("_id"));
					String DescripcionSeccion=cursorSeccion.getString(cursorSeccion.getColumnIndex("nombre_seccion"));
					// A section named NO ASIGNADO is shown as FORMULARIO.
					if(DescripcionSeccion.equals("NO ASIGNADO"))DescripcionSeccion="FORMULARIO";
					TextView secciones = new TextView(getActivity());		    	
					secciones.setText(DescripcionSeccion);
					secciones.setBackgroundColor(getResources().getColor(R.color.Secciones));
					secciones.setTextSize(14);
					secciones.setPadding(5,5,5,5);
					secciones.setGravity(Gravity.CENTER);
					secciones.setTypeface(null, Typeface.BOLD);
					secciones.setTextColor(Color.BLACK);
					secciones.setWidth(40);
					layout.addView(secciones);
					Cursor cursor=db.leerPreguntas(SeccionId);
					if(cursor!=null && cursor.moveToFirst()){
						do{
							Integer IdPregunta=cursor.getInt(cursor.getColumnIndex("_id"));
							Integer NumPregunta=cursor.getInt(cursor.getColumnIndex("numero"));
							String Descripcion=cursor.getString(cursor.getColumnIndex("pregunta"));
							String Obligatoria=cursor.getString(cursor.getColumnIndex("obligatoria"));
							Integer tipoPregunta=cursor.getInt(cursor.getColumnIndex("tipo_pregunta"));
							// Questions whose obligatoria value is the string t get a trailing
							// asterisk.
							if(Obligatoria.equals("t"))Descripcion=Descripcion+" *";
							TextView secciones1 = new TextView(getActivity());	
							// The pattern matches "&iquest" with an optional trailing ";". So
							// "&iquest;Edad?" becomes "¿Edad?", and the form without the semicolon
							// is replaced too.
							secciones1.setText(NumPregunta+". "+Descripcion.replaceAll("&iquest;?", "¿"));
							secciones1.setTextSize(14);
							secciones1.setTypeface(null, Typeface.BOLD);
							secciones1.setTextColor(Color.BLACK);
							secciones1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
							layout.addView(secciones1);
							Integer OpcionId=0;
							// Two texts are built from the answer rows: Respuesta joins only the
							// informacion values, while DescripcionOpcion joins each opcion with
							// its optional indicative text. For example one row with informacion
							// 25 gives Respuesta " Rpta: 25 . ".
							String DescripcionOpcion=" Rpta: ", Respuesta=" Rpta: "; 
							String TextoIndicativo; 
							Cursor cursorOpcion=db.leerRespuestas(IdPregunta,id);
							if(cursorOpcion!=null && cursorOpcion.moveToFirst()){
								do{
									// OpcionId ends as the last answer row's _id, or stays 0 when
									// there are no rows, and becomes the id of the answer view.
									OpcionId=cursorOpcion.getInt(cursorOpcion.getColumnIndex("_id"));
									TextoIndicativo=cursorOpcion.getString(cursorOpcion.getColumnIndex("texto_indicativo"));
									// An empty texto_indicativo appends just the option and " .";
									// otherwise " . ", the indicative text, ": " and informacion
									// are added. A row Si with no text, then a row Otro with Cual
									// and x, give " Rpta: Si .Otro . Cual: x".
									if(TextoIndicativo.equals(""))DescripcionOpcion=DescripcionOpcion.replaceAll("&iquest;?", "¿")+cursorOpcion.getString(cursorOpcion.getColumnIndex("opcion")).replaceAll("&iquest;?", "¿")+" .";
									else DescripcionOpcion=DescripcionOpcion.replaceAll("&iquest;?", "¿")+cursorOpcion.getString(cursorOpcion.getColumnIndex("opcion")).replaceAll("&iquest;?", "¿")+" . "+TextoIndicativo+": "+cursorOpcion.getString(cursorOpcion.getColumnIndex("informacion"));
									Respuesta=Respuesta+cursorOpcion.getString(cursorOpcion.getColumnIndex("informacion"))+" . ";
								}while (cursorOpcion.moveToNext());
							}
							// Question types 1 and 5 show the raw informacion values; every other
							// type shows the option descriptions.
							if(tipoPregunta==1||tipoPregunta==5){
								TextView respuestas = new TextView(getActivity());	
								respuestas.setId(OpcionId);
								respuestas.setText(Respuesta);
								respuestas.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
								layout.addView(respuestas);
							}else {
							TextView respuestas = new TextView(getActivity());	
							respuestas.setId(OpcionId);
							respuestas.setText(DescripcionOpcion.replaceAll("&iquest;?", "¿"));
							respuestas.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
							layout.addView(respuestas);
							}
						}while (cursor.moveToNext());
					}
				}while (cursorSeccion.moveToNext());
			}	
			TextView secciones = new TextView(getActivity());	    	
			secciones.setText("UBICACIÓN");
			secciones.setBackgroundColor(getResources().getColor(R.color.Secciones));
			secciones.setTextSize(14);
			secciones.setPadding(5,5,5,5);
			secciones.setGravity(Gravity.CENTER);
			secciones.setTypeface(null, Typeface.BOLD);
			secciones.setTextColor(Color.BLACK);
			secciones.setWidth(40);
			layout.addView(secciones);
			// When several rows come back the last row's coordinates are kept, and no rows leave
			// both at 0.0.
			Cursor cursor2 = db.ConsultarEncuesta(id);
			Double latitudP=0.0,longitudP=0.0;
			if(cursor2.moveToFirst()){
				do{		
					latitudP=cursor2.getDouble(cursor2.getColumnIndex("latitud"));
					longitudP=cursor2.getDouble(cursor2.getColumnIndex("longitud"));
				}while (cursor2.moveToNext());
			}	
			TextView respuestas = new TextView(getActivity());	
			respuestas.setText("Latitud: "+latitudP);
			respuestas.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			layout.addView(respuestas );
			TextView respuestas1 = new TextView(getActivity());	
			respuestas1.setText("Longitud: "+longitudP);
			respuestas1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			layout.addView(respuestas1);
			TextView secciones1 = new TextView(getActivity());	    	
			secciones1.setText("FOTOGRAFÍAS");
			secciones1.setBackgroundColor(getResources().getColor(R.color.Secciones));
			secciones1.setTextSize(14);
			secciones1.setPadding(5,5,5,5);
			secciones1.setGravity(Gravity.CENTER);
			secciones1.setTypeface(null, Typeface.BOLD);
			secciones1.setTextColor(Color.BLACK);
			secciones1.setWidth(40);
			layout.addView(secciones1);
			ArrayList fotos=db.consultarFotos(id+"");		
			for(int j=0;j<fotos.size();j++){
				// The text before the first "-" of each entry is decoded as Base64 into image
				// bytes.
				byte[] encodeByte = Base64.decode(fotos.get(j).toString().split("-")[0], Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
				// Only indexes 0 to 5 add an ImageView, so at most six photos appear; any later
				// entry is decoded but not shown.
				if(j==0){
					ImageView imagen0 = new ImageView(getActivity());
					imagen0.setImageBitmap(bitmap);
					layout.addView(imagen0);
				}
				else if(j==1){
					ImageView imagen1 = new ImageView(getActivity());
					imagen1.setImageBitmap(bitmap);
					layout.addView(imagen1);
				}
				else if(j==2){
					ImageView imagen2= new ImageView(getActivity()); 
					imagen2.setImageBitmap(bitmap);
					layout.addView(imagen2);
				}
				else if(j==3){
					ImageView imagen3 = new ImageView(getActivity()); 
					imagen3.setImageBitmap(bitmap);
					layout.addView(imagen3);
				}
				else if(j==4){
					ImageView imagen4 = new ImageView(getActivity()); 
					imagen4.setImageBitmap(bitmap);
					layout.addView(imagen4);
				}
				else if(j==5)
				{
					ImageView imagen5 = new ImageView(getActivity()); 
					imagen5.setImageBitmap(bitmap);
					layout.addView(imagen5);
				}
			}
			// The database is closed before the dialog is shown, because all the data it needed is
			// already in views.
			db.cerrarBd();
			final Button dismissButton = (Button) dialog.findViewById(R.id.ok);
			dismissButton.setOnClickListener(new OnClickListener() {  
                @Override  
                public void onClick(View v) 
                {
                    dialog.dismiss();                          
                }
			});
			dialog.show();
		}
		// ELIMINAR ENCUESTA 
		if(opcion=="Eliminar Encuesta"){	
			// The id is copied to a final local so the confirm button's listener can use it.
			final Integer idEncuesta= id;
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.cerrar_sesion);
			dialog.setTitle("Mensaje");
			TextView texto = (TextView)dialog.findViewById(R.id.texto_cerrar_caja);
			texto.setText("Esta seguro de eliminar esta encuesta del dispositivo?");
			final Button dismissButton = (Button) dialog.findViewById(R.id.cancelar);  
			dismissButton.setOnClickListener(new OnClickListener() {  
				@Override  
				public void onClick(View v){
					dialog.dismiss();                  		}
			});
			Button continuar = (Button) dialog.findViewById(R.id.ok);
			continuar.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {			        	
		        	// Deletes by the sequence number, then rebuilds the list by adding a new
		        	// FrgEncuestas, whose onCreate also refreshes the pending count on the upload
		        	// button.
		        	db = new DBsql(getActivity());db.CrearBD();
		        	db.EliminarEncuesta(idEncuesta);
		        	db.cerrarBd();
			        	dialog.dismiss();
			        	limpiarFragmento();
			        	FrgEncuestas FrgEl = new FrgEncuestas();			 
			    		getFragmentManager().beginTransaction().add(R.id.contenido,FrgEl).commit();			        
		        }
		      });
			dialog.show();
		}
		// FOTOS 
		if(opcion=="Fotos"){
			// Fotos, Georeferencia and Ver Mapa follow the same pattern: clear the container, then
			// add the target fragment with the survey id under the key "id".
			limpiarFragmento();
			FrgFotos frgFoto = new FrgFotos();
			Bundle argumentsFoto=new Bundle();
			argumentsFoto.putInt("id",id);
			frgFoto.setArguments(argumentsFoto); 
			getFragmentManager().beginTransaction().add(R.id.contenido,frgFoto).commit();
		}
		// Georeferencia
		if(opcion=="Georeferencia"){
			limpiarFragmento();
			FrgUbicar frgUbica= new FrgUbicar();
			Bundle argumentsFoto=new Bundle();
			argumentsFoto.putInt("id",id);
			frgUbica.setArguments(argumentsFoto); 
			getFragmentManager().beginTransaction().add(R.id.contenido,frgUbica).commit();
		}
		// VER MAPA 
		if(opcion=="Ver Mapa"){
			limpiarFragmento();
			FrgMap frgMap = new FrgMap();
			Bundle argumentsMap=new Bundle();
			argumentsMap.putInt("id",id);
			frgMap.setArguments(argumentsMap); 
			getFragmentManager().beginTransaction().add(R.id.contenido,frgMap).commit();
		}
		// CARGAR ENCUESTA 
		if(opcion=="Sincronizar Encuesta"){
			// The id is stored before execute because Cargar reads it from the field on its worker
			// thread.
			idCarga=id;
			new Cargar().execute();
		}
	}
	// LIMPIAR FRAGMENTO 
	public void limpiarFragmento(){
		// Removes only the views inside R.id.contenido, so the next added fragment's view is the
		// only one shown; fragments already added stay with the FragmentManager.
		FrameLayout Fragmento = (FrameLayout)getActivity().findViewById(R.id.contenido);
		Fragmento.removeAllViews();		
	}
	// CLASE CARGAR ENCUESTA
	class Cargar extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("... Cargando ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			Sincronizar carga  = new Sincronizar();
			String resultado="";
			// Without a network the upload is skipped and this message is returned instead, so
			// onPostExecute shows a message either way.
			if (CONEXION.isOnline(getActivity()))resultado = carga.Cargar(getActivity(),idCarga	);
			else resultado="Compruebe Su Conexión a Internet";
			return resultado ;
		}
		@Override
		protected void onPostExecute(String mensaje) {
			pDialog.dismiss();
			// Rebuilds the list so the changed synchronization states and the button count are
			// read again.
			limpiarFragmento();
			FrgEncuestas Fr = new FrgEncuestas();			 
    		getFragmentManager().beginTransaction().add(R.id.contenido,Fr).commit();
			// mensaje holds the string returned by doInBackground. It is shown only when not
			// null.
			if (mensaje!=null){Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();}
		}
	}	      
}
