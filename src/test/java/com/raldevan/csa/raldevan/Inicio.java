package com.raldevan.csa.raldevan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not part of the test run: Robolectric plays the device and launches Principal
 * as the launcher would, against the survey server's stand-in; the texts of the screen are printed
 * and a picture of it is saved as target/principal.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Apoyo.prepararDispositivo();
        Principal principal = Apoyo.iniciarPrincipal();
        View pantalla = principal.getWindow().getDecorView();

        System.out.println("== Servidor: " + ConexionRed.SERVIDOR + " (encuesta " + Apoyo.CODIGO + ", password " + Apoyo.PASSWORD + ")");
        imprimirTextos(pantalla);

        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        File archivo = new File("target/principal.png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("== Pantalla guardada en " + archivo.getAbsolutePath());
    }

    private static void imprimirTextos(View vista) {
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            System.out.println(texto.getText().length() > 0 ? texto.getText() : "[" + texto.getHint() + "]");
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) imprimirTextos(((ViewGroup) vista).getChildAt(i));
        }
    }
}
