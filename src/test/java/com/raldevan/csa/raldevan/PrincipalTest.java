/*
 * Checks the permission chain of Principal at launch under Robolectric, with both permissions
 * denied in preparar. The screen first asks for fine location, and asks for external storage only
 * once location is granted. Refusing storage shows a toast and finishes the activity. The test
 * also checks the device id label and the "no active survey" label shown on start.
 */
package com.raldevan.csa.raldevan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    @Before
    public void preparar() throws Exception {
        Apoyo.prepararDispositivo();
        // prepararDispositivo grants both permissions; denying them here makes Principal ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void alIniciarPideUbicacionLuegoAlmacenamientoYMuestraElDispositivo() {
        Principal principal = Apoyo.iniciarPrincipal();

        ShadowActivity.PermissionsRequest pedido = shadowOf(principal).getLastRequestedPermission();
        // Each request holds one permission, so location comes alone first.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);
        assertEquals("ID Dispositivo: " + Apoyo.ANDROID_ID, ((TextView) principal.findViewById(R.id.iDispositivo)).getText().toString());
        assertEquals("Encuesta Activa: Ninguna ", ((TextView) principal.findViewById(R.id.encuesta)).getText().toString());

        // Granting at the application before passing the result in means a later permission check
        // also sees location as granted.
        shadowOf(principal.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        principal.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pedido = shadowOf(principal).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pedido.requestedPermissions);

        // Denying storage must show the toast and finish the activity.
        principal.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("El permiso es obligatorio para el funcionamiento de Censo Geografico.", ShadowToast.getTextOfLatestToast());
        assertTrue(principal.isFinishing());
    }
}
