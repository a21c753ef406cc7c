/*
 * Tests the photo screen of a stored survey under Robolectric. A camera picture is written to the
 * file the screen reads, and a gallery one is served through a registered content Uri. An
 * unreadable picture must leave its slot untouched. ImagenesReales makes
 * MediaStore.Images.Media.getBitmap decode real bytes, and Medios answers calls made to the media
 * provider. preparar stores one survey, lists it and opens its "Fotos" entry, so the test starts
 * on that screen.
 */
package com.raldevan.csa.raldevan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The photos of a survey: from the camera and from the gallery, stored and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FotosTest.ImagenesReales.class)
public class FotosTest {

    /** MediaStore.Images.Media.getBitmap decodes what the Uri holds, as on a device. */
    @Implements(MediaStore.Images.Media.class)
    public static class ImagenesReales {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws Exception {
            // A file Uri is read from disk; others go through the ContentResolver, which returns
            // the stream registered with shadowOf. decodeStream gives null for bytes that are not
            // an image.
            try (InputStream entrada = "file".equals(url.getScheme()) ? new FileInputStream(url.getPath()) : cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(entrada);
            }
        }
    }

    /** The media provider's scan, which the framework asks for when a file Uri leaves the app. */
    public static class Medios extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // An empty Bundle answers any call, so a scan request completes without error.
            return new Bundle();
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Actividades actividades;
    private int numero;

    @Before
    public void preparar() throws Exception {
        Apoyo.prepararDispositivo();
        Robolectric.setupContentProvider(Medios.class, "media");
        actividades = Apoyo.sesion();
        // Saved after login, so it is row 0 when the list opens.
        numero = Apoyo.guardarEncuesta(0, null, null);
        actividades.findViewById(R.id.bt2Act).performClick();
        Apoyo.esperar();
        Apoyo.elegir(actividades, 0, "Fotos");
    }

    /** A smooth picture: a gradient from red to blue. */
    private static Bitmap degradado(int ancho, int alto) {
        Bitmap imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < alto; y++) {
            // Red grows with x and blue with y, with green fixed at 80; at x=800 of 1600, red is
            // 255*800/1600 = 127.
            for (int x = 0; x < ancho; x++) imagen.setPixel(x, y, Color.rgb(255 * x / ancho, 80, 255 * y / alto));
        }
        return imagen;
    }

    private Intent elegirMedio(int foto, int radio) {
        actividades.findViewById(foto).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(radio)).performClick();
        // The intent started for a result is returned so the test can feed a result back with
        // receiveResult.
        return shadowOf(actividades).getNextStartedActivityForResult().intent;
    }

    private Bitmap imagen(int foto) {
        return ((BitmapDrawable) ((ImageView) actividades.findViewById(foto)).getDrawable()).getBitmap();
    }

    @Test
    public void lasFotosDeCamaraYGaleriaSeReducenGuardanYVuelvenAMostrarse() throws Exception {
        Intent camara = elegirMedio(R.id.foto, R.id.radioCamara);
        assertEquals("android.media.action.IMAGE_CAPTURE", camara.getAction());
        // The camera result intent is empty, so the picture must already be in this file: a
        // 1600×1200 JPEG written before RESULT_OK.
        File archivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "RaldeVan/" + numero + "-1.jpg");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            degradado(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        shadowOf(actividades).receiveResult(camara, Activity.RESULT_OK, new Intent());

        Intent galeria = elegirMedio(R.id.foto1, R.id.radioGaleria);
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.getData());
        Uri elegida = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        degradado(500, 1500).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(actividades.getContentResolver()).registerInputStream(elegida, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(actividades).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(elegida));

        // The longer side is brought down to 900: 1600×1200 becomes 900×675 (1200*900/1600), and
        // 500×1500 becomes 300×900 (500*900/1500).
        assertEquals(900, imagen(R.id.foto).getWidth());
        assertEquals(675, imagen(R.id.foto).getHeight());
        assertEquals(300, imagen(R.id.foto1).getWidth());
        assertEquals(900, imagen(R.id.foto1).getHeight());
        // The bitmap foto2 shows before any picture is chosen, kept to prove the bad pick leaves
        // it.
        Bitmap camaraIcono = imagen(R.id.foto2);
        Intent otra = elegirMedio(R.id.foto2, R.id.radioGaleria);
        Uri noEsImagen = Uri.parse("content://media/external/images/media/8");
        // Three bytes that no image decoder accepts.
        shadowOf(actividades.getContentResolver()).registerInputStream(noEsImagen, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(actividades).receiveResult(otra, Activity.RESULT_OK, new Intent().setData(noEsImagen));
        assertEquals("No se pudo abrir la imagen.", ShadowToast.getTextOfLatestToast());
        // assertSame requires the very same Bitmap object, so the view was not given a new image.
        assertSame(camaraIcono, imagen(R.id.foto2));

        actividades.findViewById(R.id.btnConfirmar).performClick();
        Apoyo.esperar();

        DBsql db = new DBsql(actividades);
        db.CrearBD();
        // Only the two readable pictures are stored.
        assertEquals(2, db.consultarFotos("" + numero).size());
        db.cerrarBd();
        // Reopening the screen reads the pictures back from the database.
        Apoyo.elegir(actividades, 0, "Fotos");
        assertEquals(900, imagen(R.id.foto).getWidth());
        assertEquals(900, imagen(R.id.foto1).getHeight());
        // The top-right pixel of the 300-wide picture; green should stay near 80 within 8 after
        // compression and storage.
        int pixel = imagen(R.id.foto1).getPixel(299, 0);
        assertEquals(80, Color.green(pixel), 8);
        // An unused slot shows a bitmap as wide as the one foto2 had before any pick.
        assertEquals(camaraIcono.getWidth(), imagen(R.id.foto5).getWidth());
    }
}
