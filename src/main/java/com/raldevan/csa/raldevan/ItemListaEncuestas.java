/*
 * Adapts a list of ModeloEncuesta records to list rows, one row per record in list order. getCount
 * and getItem read the caller's list directly. getView inflates formato_fila only when no recycled
 * view is passed in. It then fills that row from the record at the position: id, fecha, an estado
 * image, a finalizar text, a Si/No coordinate flag and the photo count.
 */
package com.raldevan.csa.raldevan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemListaEncuestas extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<ModeloEncuesta> items;

    public ItemListaEncuestas(Activity activity, ArrayList<ModeloEncuesta> items){
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { // Convierte la vista XML en vista real Para trabajar con ella.
        View view = convertView;

        // A recycled row keeps the texts and image it showed before, so any field whose branch
        // below is skipped keeps its old value.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.formato_fila, null);
        }

        ModeloEncuesta encuesta = items.get(position);

        TextView idEncuesta = (TextView) view.findViewById(R.id.id);
        idEncuesta.setText(encuesta.getIdEncuesta());

        TextView fecha = (TextView) view.findViewById(R.id.nombre_punto);
        fecha.setText(encuesta.getFecha());

        ImageView iConfirmado = (ImageView) view.findViewById(R.id.estado);
        // The comparison unboxes the Integer, so a null estado throws NullPointerException. A
        // value other than 0 or 1 leaves the image unchanged.
        if (encuesta.getEstado() == 1){
            iConfirmado.setImageResource(R.drawable.rombo_rojo_peque);
      }else if(encuesta.getEstado() == 0){
            iConfirmado.setImageResource(R.drawable.rombo_verde_peque);
        }

        // finalizar 0 shows FINALIZADA and 1 shows PROCESO; any other value keeps the previous text.
        TextView estadoEncuesta = (TextView) view.findViewById(R.id.estadoEncuesta);
        //Estado Encuesta
        if (encuesta.getFinalizar() == 0){
            estadoEncuesta.setText("FINALIZADA");
        }else if (encuesta.getFinalizar() == 1){
            estadoEncuesta.setText("PROCESO");
        }

        String latitud = encuesta.getLatitud();
        String longitud = encuesta.getLongitud();

        TextView coordenada = (TextView) view.findViewById(R.id.barrio_punto);

        // Shows "Si" unless a coordinate is null or both are empty. For example, latitud "4.6"
        // with longitud "" gives "Si", while a null latitud gives "No".
        if (latitud != null && longitud != null){
            if (latitud.equals("") && longitud.equals("")){
                coordenada.setText("No");
            }else{
                coordenada.setText("Si");
            }

        }else{
            coordenada.setText("No");
        }

        TextView numFotos = (TextView) view.findViewById(R.id.numFotos);
        // A null photo count throws NullPointerException here, while 0 is shown as "0".
        numFotos.setText(encuesta.getFotos().toString());

        return view;
    }
}
