// Stand-in for Google Maps' MapView: the real one needs the Google Play services app. It draws no
// map; it holds the markers as small views and hands taps to the listeners that the app sets.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {

    final LinearLayout marcadores;
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8F0E0);
        marcadores = new LinearLayout(context);
        addView(marcadores, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        map = new GoogleMap(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.tocarMapa();
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
