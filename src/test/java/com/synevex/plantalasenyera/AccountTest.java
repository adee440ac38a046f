/*
 * Drives the account screens end to end against the game server that Harness runs. It covers login
 * with its first-connection warning and remembered credentials, spectator entry, server notices,
 * registration rules and password recovery by mailed code. Each test types into fields, clicks,
 * and answers the latest dialog, and the Harness helpers settle background tasks after every step.
 * Results are read from started intents, toasts, dialogs and the mail server's inbox. They are
 * also read from the app's "DADES" preferences, where the app keeps the remembered user and
 * password, the spectator code and the count of users created on the device.
 */
package com.synevex.plantalasenyera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Harness {

    /**
     * Same preferences file the app writes, so reading it shows what a step persisted.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DADES", Context.MODE_PRIVATE);
    }

    /**
     * Leaves open whatever dialog the login raises, so each test chooses which button to press and
     * can check the state before pressing it.
     */
    private Login logIn(String usuari, String contrasenya, boolean recordar) {
        Login login = launchLogin();
        type(login, R.id.etUsuari, usuari);
        type(login, R.id.etPasswrd, contrasenya);
        ((CheckBox) login.findViewById(R.id.cbRecordar)).setChecked(recordar);
        click(login, R.id.bValidar);
        return login;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Consumes the next started intent, so a second call in the same test looks at the intent
     * after it. The server time extra is only checked to be present, because its value changes
     * with each run.
     */
    private static Intent assertMapOpened(Login login, String usuari, String espectador) {
        Intent map = shadowOf(login).getNextStartedActivity();
        assertNotNull(map);
        assertEquals(MapaBanderes.class.getName(), map.getComponent().getClassName());
        assertEquals(usuari, map.getStringExtra("Usuari"));
        assertEquals(espectador, map.getStringExtra("Espectador"));
        assertNotNull(map.getStringExtra("hora_servidor"));
        return map;
    }

    @Test
    public void logInShowsFirstConnectionWarningThenOpensMap() throws Exception {
        signUp("pere", "secret", "pere@example.test");
        Login login = logIn("pere", "secret", false);

        assertEquals("ATENCIÓ!!!", shadowOf(latestDialog()).getTitle());
        // peek does not consume the intent, so the later assertMapOpened still sees the map intent
        // once it is started.
        assertNull(shadowOf(login).peekNextStartedActivity());
        press(DialogInterface.BUTTON_POSITIVE);
        assertMapOpened(login, "pere", "N");
        assertTrue(login.isFinishing());
        assertEquals("", prefs().getString("usuari", ""));
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        signUp("pere", "secret", "");
        Login login = logIn("pere", "wrong", false);

        assertEquals("L'usuari i la contrasenya no son correctes.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeLogsInByItselfAtEachStartUntilLogOut() throws Exception {
        signUp("pere", "secret", "");
        logIn("pere", "secret", true);
        assertEquals("pere", prefs().getString("usuari", ""));
        assertEquals("secret", prefs().getString("contrasenya", ""));

        Intent map = null;
        for (int start = 0; start < 3; start++) {
            Login again = launchLogin();
            assertEquals("pere", ((android.widget.EditText) again.findViewById(R.id.etUsuari)).getText().toString());
            press(DialogInterface.BUTTON_POSITIVE);
            map = assertMapOpened(again, "pere", "N");
        }
        // The map opened by the last restart is built here so that its drawer can be used to log
        // out.
        mapController = Robolectric.buildActivity(MapaBanderes.class, map).setup();
        settle();
        drawer(mapController.get(), 10);

        Login after = launchLogin();
        assertEquals("", ((android.widget.EditText) after.findViewById(R.id.etUsuari)).getText().toString());
        assertFalse(((CheckBox) after.findViewById(R.id.cbRecordar)).isChecked());
        assertNull(shadowOf(after).getNextStartedActivity());
    }

    @Test
    public void spectatorGetsAKeptCodeAndOpensMapAsSpectator() {
        Login login = launchLogin();
        click(login, R.id.bEspectadors);
        press(DialogInterface.BUTTON_POSITIVE);

        String codi = prefs().getString("codi_espectador", "");
        assertEquals(10, codi.length());
        assertMapOpened(login, "", "S");

        Login again = launchLogin();
        click(again, R.id.bEspectadors);
        assertEquals(codi, prefs().getString("codi_espectador", ""));
    }

    @Test
    public void noticesShowBeforeTheMapAndABlockingOneKeepsItClosed() throws Exception {
        signUp("pere", "secret", "");
        server.addNotice(0, "Manteniment dissabte", "N");
        Login login = logIn("pere", "secret", false);
        AlertDialog notice = latestDialog();
        assertEquals("ATENCIÓ!!!", shadowOf(notice).getTitle());
        assertEquals("• Manteniment dissabte\n", shadowOf(notice).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertMapOpened(login, "pere", "N");

        server.addNotice(0, "Versió antiga", "S");
        Login blocked = logIn("pere", "secret", false);
        assertEquals("Sortir", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(android.view.View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(blocked).getNextStartedActivity());

        Login cutOff = launchLogin();
        type(cutOff, R.id.etUsuari, "pere");
        type(cutOff, R.id.etPasswrd, "secret");
        // Clicked without the click helper, which would settle everything, so that the queued
        // tasks can be run one at a time.
        cutOff.findViewById(R.id.bValidar).performClick();
        // Only the first queued background task runs while the server is up. The server is stopped
        // before settle runs the rest, so a later request cannot connect, the connection-error
        // toast appears and no map starts.
        executor.runNext();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        settle();
        assertEquals("Error al connectar amb el servidor. ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cutOff).getNextStartedActivity());
    }

    /**
     * Opens the register screen from Login's link and builds it from the intent that Login
     * started.
     */
    private AltaUsuari openRegister() {
        Login login = launchLogin();
        click(login, R.id.tvRegistrar);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AltaUsuari.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AltaUsuari.class, next).setup().get();
    }

    /**
     * Fills the four register fields and presses create; the mail field may be left empty.
     */
    private void fillRegister(AltaUsuari alta, String usuari, String mail, String pass, String rep) {
        type(alta, R.id.etUsuari, usuari);
        type(alta, R.id.etMail, mail);
        type(alta, R.id.etPasswrd, pass);
        type(alta, R.id.etRepContrasenya, rep);
        click(alta, R.id.bCrear);
    }

    @Test
    public void registerCreatesTheUserAndOpensTheMap() throws Exception {
        AltaUsuari alta = openRegister();
        fillRegister(alta, "marta", "marta@example.test", "clau1", "clau1");
        press(DialogInterface.BUTTON_POSITIVE);

        Intent map = shadowOf(alta).getNextStartedActivity();
        assertEquals(MapaBanderes.class.getName(), map.getComponent().getClassName());
        assertEquals("marta", map.getStringExtra("Usuari"));
        assertEquals(1, prefs().getInt("usuaris_creats", 0));
        Login login = logIn("marta", "clau1", false);
        assertEquals("ATENCIÓ!!!", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void registerRulesRefuseWithTheirToasts() throws Exception {
        AltaUsuari alta = openRegister();
        fillRegister(alta, "abc", "", "clau1", "clau1");
        assertEquals("L'Usuari ha de tenir entre 4 i 10 caràcters.", ShadowToast.getTextOfLatestToast());
        fillRegister(alta, "marta", "", "abc", "abc");
        assertEquals("La Contrasenya ha de tenir entre 4 i 10 caràcters.", ShadowToast.getTextOfLatestToast());
        fillRegister(alta, "", "", "clau1", "clau1");
        assertEquals("L'Usuari, la Contrasenya i la Repetició de la Contrasenya son obligatoris.",
                ShadowToast.getTextOfLatestToast());
        fillRegister(alta, "marta", "", "clau1", "clau2");
        assertEquals("La Contrasenya i la Repetició de la Contrasenya son diferents.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        fillRegister(alta, "marta", "", "clau1", "clau1");
        assertEquals("ATENCIÓ!!!", shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(alta).getNextStartedActivity());

        signUp("pere", "secret", "");
        fillRegister(alta, "pere", "pere@example.test", "clau1", "clau1");
        assertEquals("L'usuari 'pere' ja existeix.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("usuaris_creats", 0));
    }

    @Test
    public void fifthUserOnOneDeviceIsRefused() {
        prefs().edit().putInt("usuaris_creats", 4).commit();
        Login login = launchLogin();
        click(login, R.id.tvRegistrar);
        assertEquals("Com a molt es poden crear 4 usuaris des del mateix terminal.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordRecoveryMailsTheCodeAndTheNewPasswordLogsIn() throws Exception {
        signUp("pere", "secret", "pere@example.test");
        Login login = launchLogin();
        type(login, R.id.etUsuari, "pere");
        click(login, R.id.tvRecupPswrd);

        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("pere@example.test", received[0].getAllRecipients()[0].toString());
        String body = received[0].getContent().toString();
        String[] words = body.trim().split("\\s+");
        String codi = words[words.length - 1];

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RecuperarContrasenya.class.getName(), next.getComponent().getClassName());
        RecuperarContrasenya recup = Robolectric.buildActivity(RecuperarContrasenya.class, next).setup().get();
        type(recup, R.id.etCodiRec, "XXXXXX");
        type(recup, R.id.etPasswrd, "nova1");
        type(recup, R.id.etRepContrasenya, "nova1");
        click(recup, R.id.bModifPasswrd);
        assertEquals("El codi de recuperació no és correcte per l'usuari 'pere'.", ShadowToast.getTextOfLatestToast());

        type(recup, R.id.etCodiRec, codi);
        type(recup, R.id.etRepContrasenya, "nova2");
        click(recup, R.id.bModifPasswrd);
        assertEquals("La Contrasenya i la Repetició de la Contrasenya son diferents.", ShadowToast.getTextOfLatestToast());
        type(recup, R.id.etPasswrd, "no");
        type(recup, R.id.etRepContrasenya, "no");
        click(recup, R.id.bModifPasswrd);
        assertEquals("La Contrasenya ha de tenir entre 4 i 10 caràcters.", ShadowToast.getTextOfLatestToast());

        type(recup, R.id.etPasswrd, "nova1");
        type(recup, R.id.etRepContrasenya, "nova1");
        click(recup, R.id.bModifPasswrd);
        assertEquals("S'ha modificat la contrasenya.", ShadowToast.getTextOfLatestToast());
        assertTrue(recup.isFinishing());

        Login relog = logIn("pere", "nova1", false);
        assertEquals("ATENCIÓ!!!", shadowOf(latestDialog()).getTitle());
        assertFalse(ShadowToast.showedToast("L'usuari i la contrasenya no son correctes."));
    }

    @Test
    public void passwordRecoveryRefusals() throws Exception {
        Login login = launchLogin();
        click(login, R.id.tvRecupPswrd);
        assertEquals("L'Usuari és obligatoris", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etUsuari, "ningu");
        click(login, R.id.tvRecupPswrd);
        assertEquals("Error al intentar recuperar el codi de recuperació.", ShadowToast.getTextOfLatestToast());

        signUp("pere", "secret", "");
        type(login, R.id.etUsuari, "pere");
        click(login, R.id.tvRecupPswrd);
        assertEquals("L'usuari 'pere' no té informat cap mail per la recuperació de contrasenya.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, mail.getReceivedMessages().length);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
