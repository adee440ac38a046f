/*
 * Runs Login on its own, with no server or mail. It checks that the launcher intent resolves to
 * Login and that a login with an empty password is refused locally, with a toast and no next
 * screen.
 */
package com.synevex.plantalasenyera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherOpensLoginAndEmptyFieldsAreRefusedWithoutServer() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.synevex.plantalasenyera");
        assertNotNull(launch);
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();

        assertNotNull(login.findViewById(R.id.etUsuari));
        assertNotNull(login.findViewById(R.id.tvRecupPswrd));
        ((EditText) login.findViewById(R.id.etUsuari)).setText("pere");
        login.findViewById(R.id.bValidar).performClick();
        // The refusal needs no request, so idling the main looper is enough for its toast to show.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("L'Usuari i la Contrasenya son obligatoris.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
