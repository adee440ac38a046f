/*
 * Base for the Robolectric tests that need the network. Before each test it starts the game server
 * on port 8089 and a GreenMail SMTP server on port 3025. It also swaps AsyncTask's executor for a
 * paused one, so background work runs only when settle drains it. After each test it stops all
 * three. The helpers build on each other: click and press call settle, openMap chains launchLogin,
 * the login click, the warning dialog and startMap, and drawer, tap and locate act on the map that
 * startMap built.
 */
package com.synevex.plantalasenyera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import gameserver.GameServer;

import java.util.ArrayList;

import org.json.JSONArray;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the game server stand-in and GreenMail on this machine, and lets the app's tasks run. */
public abstract class Harness {
    static final int SERVER_PORT = 8089;
    /**
     * Must match the mail.smtp.port that startMail sets, because the app's javamail class reads
     * its server from the system properties.
     */
    static final int SMTP_PORT = 3025;

    protected GameServer server;
    protected GreenMail mail;
    protected PausedExecutorService executor;
    protected ActivityController<MapaBanderes> mapController;

    @Before
    public void startServers() throws Exception {
        server = new GameServer(SERVER_PORT);
        mail = startMail();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServers() {
        server.stop();
        mail.stop();
        executor.shutdownNow();
    }

    static GreenMail startMail() {
        // javamail copies the system properties into its session, so these three lines send the
        // app's mail to GreenMail, with mail.from used as the sender.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
        System.setProperty("mail.from", "noreply@plantalasenyera.test");
        GreenMail greenMail = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", "smtp"));
        greenMail.start();
        return greenMail;
    }

    /** Runs the pending background tasks and main-looper messages until none are left. */
    protected void settle() {
        // A finished background task posts its result to the main looper, and handling that result
        // can queue another task. So idling and draining alternate until a pass runs no task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Login launchLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.synevex.plantalasenyera");
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        settle();
        return login;
    }

    /** Posts form fields to an endpoint of the game server, as the app's Httppostaux does. */
    protected static JSONArray call(String endpoint, String... fields) throws Exception {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Fields alternate name and value: call("x", "a", "1") posts a=1. An odd count throws on
        // the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // The endpoint name becomes a path on the local server port: validar_bandera is requested
        // as /validar_bandera.php.
        return new Httppostaux().getserverdata(pairs, "http://127.0.0.1:" + SERVER_PORT + "/" + endpoint + ".php");
    }

    /** Creates a user on the game server, as AltaUsuari's request does. */
    protected static void signUp(String usuari, String contrasenya, String mail) throws Exception {
        // The spectator code field is sent empty.
        call("afegir_usuari_data_espect_mail", "usuari", usuari, "mail", mail, "contrasenya", contrasenya, "codi_esp", "");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Presses a button of the latest dialog and lets what follows run. */
    protected void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    /**
     * Expects an account with the password secret to exist already on the server. It presses the
     * positive button of the dialog the login raises before the map starts.
     */
    protected MapaBanderes openMap(String usuari) throws Exception {
        Login login = launchLogin();
        type(login, R.id.etUsuari, usuari);
        type(login, R.id.etPasswrd, "secret");
        click(login, R.id.bValidar);
        press(DialogInterface.BUTTON_POSITIVE);
        return startMap(login);
    }

    protected MapaBanderes startMap(Login login) {
        // Takes and consumes Login's next started intent, so it must follow the step that started
        // the map.
        Intent map = shadowOf(login).getNextStartedActivity();
        mapController = Robolectric.buildActivity(MapaBanderes.class, map).setup();
        settle();
        return mapController.get();
    }

    protected void locate(MapaBanderes mapa, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        settle();
    }

    /** Taps a flag's marker on the map. */
    protected void tap(MapaBanderes mapa, String title) {
        // Finds the marker by its content description through MapTest.marker; a missing marker
        // makes this line throw a NullPointerException.
        MapTest.marker(mapa, title).performClick();
        settle();
    }

    protected static void plantOnServer(String usuari, double lat, double lng, int tipus) throws Exception {
        call("afegir_bandera_poble", "latitud", String.valueOf(lat), "longitud", String.valueOf(lng),
                "tipus", String.valueOf(tipus), "usuari", usuari, "poble", "", "cp", "", "provincia", "");
    }

    protected Intent drawer(MapaBanderes mapa, int position) {
        ListView list = mapa.findViewById(R.id.right_drawer);
        // No row view is passed, and the position doubles as the item id.
        list.performItemClick(null, position, position);
        settle();
        // Returns null when the entry started nothing, as happens for refused entries.
        return shadowOf(mapa).getNextStartedActivity();
    }

}
