/*
 * Lets the user view, replace and save up to six photos for the survey whose id arrives in the
 * "id" argument. onCreateView loads the stored photos into six image views and falls back to a
 * camera icon for any slot left empty. Tapping a view records its slot in fotos and opens a
 * camera-or-gallery dialog. onActivityResult decodes the returned image, shrinks it, shows it in
 * that slot and flags the slot. Guardar then deletes the survey's stored photos and writes back
 * every flagged slot as Base64 text, and the survey list fragment is shown.
 */
package com.raldevan.csa.raldevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FrgFotos extends Fragment{
	
	/**
	 * imagen0 to imagen5 show stored positions 0 to 5.
	 */
	ImageView imagen1,imagen2,imagen3,imagen4,imagen5,imagen0;
	String foto; File file; Uri output;
	/**
	 * fotos holds the last tapped slot as 1 to 6, one above the stored position, and is 0 before
	 * any tap. Img1 to Img6 become 1 when the matching view holds a loaded or newly chosen photo,
	 * and only those slots are written by Guardar.
	 */
	private Integer fotos = 0, Img1=0,Img2=0,Img3=0,Img4=0,Img5=0,Img6=0;
	Integer Encuesta;
	/**
	 * Filled on the UI thread in onPreExecute so that doInBackground never reads the views.
	 */
	Bitmap img1, img2, img3, img4, img5,img0;
	private ProgressDialog pDialog;
	/**
	 * Opened and closed here, then reassigned and opened again by Guardar.
	 */
	private DBsql db;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.frg_fotos, container, false);
        
        Bundle b = getArguments();
    	// Bundle.getInt returns 0 when the key is absent.
    	Integer id = b.getInt("id");
    	Log.d("id",id+"");
    	Encuesta = id;
        
        imagen0 = (ImageView) rootView.findViewById(R.id.foto);
        imagen1 = (ImageView) rootView.findViewById(R.id.foto1);
        imagen2 = (ImageView) rootView.findViewById(R.id.foto2);
        imagen3 = (ImageView) rootView.findViewById(R.id.foto3);
        imagen4 = (ImageView) rootView.findViewById(R.id.foto4);
        imagen5 = (ImageView) rootView.findViewById(R.id.foto5);
        
        db = new DBsql(getActivity());
		db.CrearBD();
		// Each entry's text is read as Base64 data, a dash, then the stored position. An entry
		// ending in "-3" fills imagen3. The DEFAULT Base64 alphabet has no dash, so the split
		// cannot cut the data.
		ArrayList fotosEncuesta = db.consultarFotos(Encuesta+"");
        db.cerrarBd();
        
        // h1 to h6 record which views received a stored photo during this load.
        boolean h1 = false;
        boolean h2 = false;
        boolean h3 = false;
        boolean h4 = false;
        boolean h5 = false;
        boolean h6 = false;
        
        //Mostramos las 6 imagenes.-
        if(fotosEncuesta.size()>0){
    			for(int j=0;j<fotosEncuesta.size();j++){
    				String[] data = fotosEncuesta.get(j).toString().split("-");
    				byte[] encodeByte = Base64.decode(data[0],Base64.DEFAULT);
    				Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    				// Positions outside 0 to 5 match no branch and are skipped.
    				int posicionFoto = Integer.parseInt(data[1]);
    				if(posicionFoto==0){ 
    					imagen0.setImageBitmap(bitmap);
    					h1 = true;
    					Img1 = 1;
    				}
    				if(posicionFoto==1){ 
    					imagen1.setImageBitmap(bitmap);
    					h2 = true;
    					Img2 = 1;
    				}
    				if(posicionFoto==2){ 
    					imagen2.setImageBitmap(bitmap);
    					h3 = true;
    					Img3 = 1;
    				}
    				if(posicionFoto==3){ 
    					imagen3.setImageBitmap(bitmap);
    					h4 = true;
    					Img4 = 1;
    				}
    				if(posicionFoto==4){ 
    					imagen4.setImageBitmap(bitmap);
    					h5 = true;
    					Img5 = 1;
    				}
    				if(posicionFoto==5){ 
    					imagen5.setImageBitmap(bitmap);
    					h6 = true;
    					Img6 = 1;
    				}
    			}
        }
        //en caso de que no se halla cargado ninguna imagen.
        if(h1==false){ 
			// The icon only marks an empty slot. Its flag stays 0, so Guardar does not save it.
			imagen0.setImageResource(R.drawable.icono_camara);
		}
        if(h2==false){ 
			imagen1.setImageResource(R.drawable.icono_camara);
		}
        if(h3==false){ 
			imagen2.setImageResource(R.drawable.icono_camara);
		}
        if(h4==false){ 
			imagen3.setImageResource(R.drawable.icono_camara);
		}
        if(h5==false){ 
			imagen4.setImageResource(R.drawable.icono_camara);
		}
        if(h6==false){ 
			imagen5.setImageResource(R.drawable.icono_camara);
		}

        imagen0.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                	// SeleccionarMedio only shows the dialog and returns. fotos is therefore set
                	// before the user can pick a source, and getCamara and onActivityResult see
                	// the new slot.
                	SeleccionarMedio();
                	fotos = 1;
                }
            });
           
        imagen1.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
            	SeleccionarMedio();
            	fotos = 2;
            }
        });
        
        imagen2.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                SeleccionarMedio();
                fotos = 3;
            }
        });  
        
        imagen3.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                SeleccionarMedio();
                fotos = 4;
            }
        });
        
        imagen4.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                SeleccionarMedio();
                fotos = 5;
            }
        });
        
        imagen5.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                SeleccionarMedio();
                fotos = 6;
            }
        });
        
        
        
        Button btnRetornar = (Button) rootView.findViewById(R.id.btnRetornar);
        // Leaves without saving. Any photos chosen since loading are lost.
        btnRetornar.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
            	limpiarFragmento();
                FrgEncuestas frag = new FrgEncuestas();
                getFragmentManager().beginTransaction().add(R.id.contenido, frag).commit();
            }
        });
        
        Button btnGuardar = (Button) rootView.findViewById(R.id.btnConfirmar);
        // execute runs onPreExecute at once on this thread, so the bitmaps are copied before
        // limpiarFragmento removes the views. The write itself finishes after the list has been
        // added.
        btnGuardar.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                new Guardar().execute();
                limpiarFragmento();
                FrgEncuestas frgEncuestas = new FrgEncuestas();
                getFragmentManager().beginTransaction().add(R.id.contenido, frgEncuestas).commit();
            }
        });
        
        
		return rootView;
    }
	
	/**
	 * The PNG output is lossless, so the quality value of 100 has no effect. onCreateView decodes
	 * this same text when the survey is opened again.
	 */
	public String base64(Bitmap imagen){	
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		imagen.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);         
		String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		return encoded;
	}
	
	/**
	 * Choosing camera or gallery starts the matching activity and then closes the dialog. Cancel
	 * only closes it, so fotos keeps the tapped slot but no flag changes.
	 */
	public void SeleccionarMedio(){		
		final Dialog dialog = new Dialog(getActivity());   
        dialog.setContentView(R.layout.opciones);   
        dialog.setTitle("Seleccione Medio");			
		
		Button dismissButton5 = (Button) dialog.findViewById(R.id.cancelar);
        dismissButton5.setOnClickListener(new OnClickListener() { 
            @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
        });
        
        RadioButton camara = (RadioButton) dialog.findViewById(R.id.radioCamara);
        camara.setOnClickListener(new OnClickListener() { 
            @Override
                public void onClick(View v) {                
                	getCamara();
                	dialog.dismiss();
                }
        });
        
        RadioButton galeria = (RadioButton) dialog.findViewById(R.id.radioGaleria);
        galeria.setOnClickListener(new OnClickListener() { 
            @Override
                public void onClick(View v) {
            		getGaleria();
            		dialog.dismiss();
                }
        });			            
          
        dialog.show(); 

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){		
		// bit stays null unless an image is decoded.
		Bitmap bit = null;
		ContentResolver cr = getActivity().getContentResolver();
		// 2 is the gallery request. Any other code is handled as the camera request, 1, which
		// wrote to output when its result is OK.
		if(requestCode==2){
			if(data!=null){				
			Uri selectedImage = data.getData(); 
			File imageFile = new File(selectedImage.getPath()); 
			// Here foto only feeds the error message.
			foto = imageFile.getPath();    
			try{
				// The image is read through the ContentResolver from the picked URI, not from the
				// file path.
				InputStream is = getActivity().getContentResolver().openInputStream(selectedImage);
				BufferedInputStream bis = new BufferedInputStream(is);
				bit = BitmapFactory.decodeStream(bis);
				bis.close();
				// content that is not an image leaves the slot as it is
				if(bit == null) throw new IOException("imagen ilegible: " + foto);
				// Scaled before display, so a saved photo never has a side longer than 900 pixels.
				bit = redimensionarImagenMaximo(bit);
		
			// fotos 1 to 6 selects imagen0 to imagen5 and Img1 to Img6. Any other value, such as
			// 0, shows nothing.
			if(fotos == 1){
				imagen0.setImageBitmap(bit);
				Img1 = 1;
			}
			else if(fotos == 2){
				imagen1.setImageBitmap(bit);
				Img2 = 1;
			}
			else if(fotos == 3){
				imagen2.setImageBitmap(bit);
				Img3 = 1;
			}
			else if(fotos == 4){
				imagen3.setImageBitmap(bit);
				Img4 = 1;
			}
			else if(fotos == 5){
				imagen4.setImageBitmap(bit);
				Img5 = 1;
			}
			else if(fotos == 6){
				imagen5.setImageBitmap(bit);
				Img6 = 1;
			}
		
			}catch(IOException fnfe){
				// A FileNotFoundException from openInputStream also lands here, because it is an
				// IOException.
				Toast.makeText(getActivity(), "No se pudo abrir la imagen.", Toast.LENGTH_LONG).show();
			}
			}
		}else if(resultCode == Activity.RESULT_OK){
			try{
				// Reads back the file the camera wrote to output in getCamara. A failure is only
				// printed, and bit stays null, which the check below relies on.
				bit = MediaStore.Images.Media.getBitmap(cr, output);
				bit = redimensionarImagenMaximo(bit);
				
			}catch(Exception e){ e.printStackTrace(); }

			// sin foto (p. ej. camara cancelada) se mantiene la imagen actual
			if(bit != null){
			if(fotos == 1){
				imagen0.setImageBitmap(bit);
				Img1 = 1;
			}
			else if(fotos == 2){
				imagen1.setImageBitmap(bit);
				Img2 = 1;
			}
			else if(fotos == 3){
				imagen2.setImageBitmap(bit);
				Img3 = 1;
			}
			else if(fotos == 4){
				imagen3.setImageBitmap(bit);
				Img4 = 1;
			}
			else if(fotos == 5){
				imagen4.setImageBitmap(bit);
				Img5 = 1;
			}
			else if(fotos == 6){
				imagen5.setImageBitmap(bit);
				Img6 = 1;
			}
			}
		}		
	}
	
	/**
	 * Must run after fotos is set, because the file name embeds the slot number.
	 */
	private void getCamara(){
		File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/RaldeVan/");
		if(!path.exists()) {
			path.mkdirs();
		}

		// For example, survey 12 and slot 3 give DCIM/RaldeVan/12-3.jpg. Taking a new photo
		// for the same slot overwrites that file.
		foto = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/RaldeVan/"+ Encuesta+"-"+fotos +".jpg"; 
		file = new File(foto);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// The file Uri is passed as EXTRA_OUTPUT, so the camera writes the full image there and
		// onActivityResult reads it from output.
		output = Uri.fromFile(file); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		startActivityForResult(intent, 1);
	}
	
	private void getGaleria(){
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		// Request code 2 sends the result to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}
	
	 /**
	  * Removes only the views inside R.id.contenido. Callers add or replace the fragment
	  * themselves.
	  */
	 public void limpiarFragmento(){
	    	FrameLayout Fragmento = (FrameLayout) getActivity().findViewById(R.id.contenido);
	    	Fragmento.removeAllViews();
	    }
	
	/**
	 * Keeps the aspect ratio and limits the longer side to 900. A 3000x2000 image has width as the
	 * longer side, so the scale is 0.3 and the result is 900x600. For 1000x1333, the scale is
	 * 900/1333, and the width 675.2 is cast down to 675. A square image takes the width branch.
	 * Images of 900 or less keep their size.
	 */
	public Bitmap redimensionarImagenMaximo(Bitmap mBitmap){
		
		 int originalWidth = mBitmap.getWidth();
		 int originalHeight = mBitmap.getHeight();
		 
		 float newWidth = originalWidth;
		 float newHeight = originalHeight;
		 int MAX_IMAGE_SIZE = 900;
		 int mayor;
		 
		 if(originalHeight > originalWidth){ mayor = originalHeight; }else{ mayor = originalWidth; }
		 
		 if(mayor>MAX_IMAGE_SIZE){
			 if(mayor==originalWidth){
				 newWidth = MAX_IMAGE_SIZE;
		         float scale = newWidth / originalWidth;
		         newHeight *= scale; 
			 }else{
				 newHeight = MAX_IMAGE_SIZE;
		         float scale = newHeight / originalHeight;
		         newWidth *= scale;  
			 }
		 }

		 return Bitmap.createScaledBitmap(mBitmap, (int)newWidth, (int)newHeight, true);
	}
	
	/**
	 * Must run while the fragment is attached, because every step calls getActivity.
	 */
	class Guardar extends AsyncTask<String, String, String> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
           
            // The placeholder icon is read here too, but its flag keeps it from being written.
            img0 =((BitmapDrawable)imagen0.getDrawable()).getBitmap();
            img1 =((BitmapDrawable)imagen1.getDrawable()).getBitmap();
            img2 =((BitmapDrawable)imagen2.getDrawable()).getBitmap();
            img3 =((BitmapDrawable)imagen3.getDrawable()).getBitmap();
            img4 =((BitmapDrawable)imagen4.getDrawable()).getBitmap();
            img5 =((BitmapDrawable)imagen5.getDrawable()).getBitmap();
            
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("... Guardando ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
           
        }

		@Override
		protected String doInBackground(String... args) {
			String ms = null ;
			try{
				
				db = new DBsql(getActivity());
				db.CrearBD();
				// Every stored row for the survey is removed first. Loaded photos have their flags
				// set, so they are encoded and written again, while slots that are still empty end
				// with no row.
				db.EliminarFotos(Encuesta+"");
                
                if(Img1 == 1){ 
                	Log.d("foto1 :","1");
                	// The stored position is the flag number minus one, so Img1 writes position 0
                	// from imagen0.
                	db.guardarFoto(Encuesta, base64(img0),0); 
                }

                if(Img2 == 1){ 
                	Log.d("foto2 :","2");
                	db.guardarFoto(Encuesta, base64(img1),1); 
                }

                if(Img3 == 1){ 
                	Log.d("foto3 :","3");
                	db.guardarFoto(Encuesta, base64(img2),2); 
                }
                
                if(Img4 == 1){ 
                	Log.d("foto4 :","4");
               	    db.guardarFoto(Encuesta, base64(img3),3); 
                }
                
                if(Img5 == 1){ 
                	Log.d("foto5 :","5");
                	db.guardarFoto(Encuesta, base64(img4),4); 
                }
                
                if(Img6 == 1){ 
                	Log.d("foto6 :","6");
                	db.guardarFoto(Encuesta, base64(img5),5); 
                }
                
                db.cerrarBd();
               ms = "Datos Insertados Correctamente" ;
			}catch (Exception e) {
				// Any step that throws closes the database and shows "error".
				db.close();
				ms = "error";
			}
			 
			return ms;
		}

	        @Override
	        protected void onPostExecute(String mensaje) {
	            
	        	// Closes the progress dialog before changing fragments.
	        	pDialog.dismiss();
	        	
	        	limpiarFragmento();
                FrgEncuestas frgEncuestas = new FrgEncuestas();
                // replace takes out the list the button added before the save finished
                getFragmentManager().beginTransaction().replace(R.id.contenido, frgEncuestas).commit();
	        	
	        	// Shows either the success text or "error".
	        	if (mensaje != null) {
	                Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
	            }
	        }

	    }
		
	
}
