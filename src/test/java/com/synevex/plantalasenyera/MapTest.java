/*
 * Exercises the flag map against the game server and the app's local SQLite copy. It covers
 * loading and colouring markers, upgrading an old local database, GPS handling, planting and
 * dragging the planting marker, and selecting, validating, denying and annulling flags, plus
 * network failures and the side drawer. Each test seeds the server through Harness.call, opens the
 * map as a user or spectator, and feeds GPS positions with locate. It then checks marker icons
 * found by content description, visible views and texts, toasts, dialogs, server rows and local
 * table counts.
 */
package com.synevex.plantalasenyera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends Harness {
    /**
     * GPS position fed to the map in most tests.
     */
    static final double LAT = 41.6, LNG = 2.1;
    /**
     * 0.0001° north and east of LAT/LNG: about 11.1 m north and 8.3 m east at this latitude, about
     * 13.9 m in all, which the map shows as 13.89 m.
     */
    static final double NEAR_LAT = 41.6001, NEAR_LNG = 2.1001;

    @Before
    public void grantLocation() {
        // Granted before the map opens so that it can request location updates;
        // closingTheMapStopsItsGpsUpdates relies on that registration.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static ViewGroup mapView(MapaBanderes mapa) {
        // The markers are the child views of the map fragment's view.
        return (ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /**
     * Flag markers carry their code as content description, and the own GPS marker carries the
     * user name. A null result means there is no such marker, which tests use to assert that a
     * flag or the GPS marker is hidden.
     */
    static ImageView marker(MapaBanderes mapa, String title) {
        ViewGroup map = mapView(mapa);
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (title.equals(String.valueOf(child.getContentDescription()))) {
                return (ImageView) child;
            }
        }
        return null;
    }

    static int icon(MapaBanderes mapa, String title) {
        // Returns the drawable resource the marker was built from, which tests compare with ids
        // such as b_s_blau. It throws if the marker is missing.
        return shadowOf(marker(mapa, title).getDrawable()).getCreatedFromResId();
    }

    static String text(MapaBanderes mapa, int id) {
        return ((TextView) mapa.findViewById(id)).getText().toString();
    }

    static boolean shown(MapaBanderes mapa, int id) {
        return mapa.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Opened read-only, so the checks cannot change what the app stored.
     */
    static SQLiteDatabase localDb() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("BBDD_PlantaLaSenyera");
        return SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Reads the first column of the first row, so the SQL must return a row, as select count(*)
     * does. The database is closed before the value is returned.
     */
    static int count(String sql) {
        SQLiteDatabase db = localDb();
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        db.close();
        return n;
    }

    @Test
    public void loadStoresServerDataAndShowsMarkersColouredByState() throws Exception {
        signUp("pere", "secret", "pere@example.test");
        for (String other : new String[] {"anna", "joan", "marc", "laia"}) {
            signUp(other, "secret", "");
        }
        plantOnServer("pere", 41.61, 2.11, 1);   // 1: own, blue
        plantOnServer("anna", 41.62, 2.12, 3);   // 2: validated by me, green
        plantOnServer("anna", 41.63, 2.13, 2);   // 3: last action a denial, red
        plantOnServer("anna", 41.64, 2.14, 2);   // 4: others', black
        plantOnServer("anna", 41.65, 2.15, 1);   // 5: three denials, none validating: hidden
        plantOnServer("pere", 41.66, 2.16, 1);   // 6: own, denied: red and in the warning
        call("validar_bandera", "codi", "2", "usuari", "pere");
        call("desmentir_bandera", "codi", "3", "usuari", "joan");
        call("desmentir_bandera", "codi", "6", "usuari", "anna");
        for (String other : new String[] {"joan", "marc", "laia"}) {
            call("desmentir_bandera", "codi", "5", "usuari", other);
        }
        call("crear_lliga", "Lliga", "Lliga del barri", "Usuari", "pere");

        MapaBanderes mapa = openMap("pere");

        assertEquals("pere", text(mapa, R.id.tvBanderer));
        assertEquals(R.drawable.b_s_blau, icon(mapa, "1"));
        assertEquals(R.drawable.b_ev_verd, icon(mapa, "2"));
        assertEquals(R.drawable.b_e_vermell, icon(mapa, "3"));
        assertEquals(R.drawable.b_e_negre, icon(mapa, "4"));
        assertNull(marker(mapa, "5"));
        assertEquals(R.drawable.b_s_vermell, icon(mapa, "6"));
        // Flag 5 has three denials and no validation, so the app records it in Band_Anulades
        // marked E. As a result Pos_Band keeps only 5 of the 6 planted flags.
        assertEquals(1, count("select count(*) from Band_Anulades where codi=5 and eliminada='E'"));
        assertEquals(5, count("select count(*) from Pos_Band"));
        assertEquals(6, count("select count(*) from Usuari_Band"));
        assertEquals(5, count("select count(*) from Usuaris"));
        assertEquals(1, count("select count(*) from Lligues where nom_lliga='Lliga del barri'"));
        assertEquals(1, count("select count(*) from Usuaris_Lliga where usuari='pere'"));

        // The counters read own / total. The user planted 2 of the 6 flags and made the only
        // validation. The user made none of the 5 denials (one on flag 3, one on flag 6, three on
        // flag 5). Own flag 6 was denied, so the warning dialog names it.
        assertEquals("2 / 6  *", text(mapa, R.id.tvUsuariPlantades));
        assertEquals("1 / 1  *", text(mapa, R.id.tvUsuariValidades));
        assertEquals("0 / 5  *", text(mapa, R.id.tvUsuariDesmentides));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().endsWith("Les banderes desmentides són: 6"));
        assertNotNull(mapa.findViewById(R.id.ad));
    }

    @Test
    public void loadUpgradesALocalDatabaseLeftAtVersionTwo() throws Exception {
        // Places the bundled asset database where the app looks for it, then takes it back to
        // schema version 2 by dropping three tables.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("BBDD_PlantaLaSenyera");
        path.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/BBDD_PlantaLaSenyera").toPath(), path.toPath());
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("drop table Band_Anulades");
        old.execSQL("drop table Lligues");
        old.execSQL("drop table Usuaris_Lliga");
        old.setVersion(2);
        old.close();
        signUp("pere", "secret", "");
        call("crear_lliga", "Lliga", "Lliga del barri", "Usuari", "pere");

        // Opening the map must upgrade the file: the league made on the server appears locally,
        // and Band_Anulades and Classificacio hold no rows.
        openMap("pere");

        assertEquals(1, count("select count(*) from Lligues where nom_lliga='Lliga del barri'"));
        assertEquals(0, count("select count(*) from Band_Anulades"));
        assertEquals(0, count("select count(*) from Classificacio"));
    }

    @Test
    public void spectatorLoadsTheMapWithoutUserInfo() throws Exception {
        plantOnServer("anna", 41.61, 2.11, 1);
        Login login = launchLogin();
        click(login, R.id.bEspectadors);
        press(DialogInterface.BUTTON_POSITIVE);
        MapaBanderes mapa = startMap(login);

        assertEquals("ESPECTADOR", text(mapa, R.id.tvBanderer));
        assertEquals(R.drawable.b_s_negre, icon(mapa, "1"));
        assertFalse(ShadowToast.showedToast(
                "No tens informat cap mail per si és necessari recuperar la contrasenya. Pots fer-ho a 'Configuració'."));
    }

    @Test
    public void gpsPutsTheOwnMarkerAndEnablesPlanting() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        Button plantar = mapa.findViewById(R.id.afegir);
        assertFalse(plantar.isEnabled());

        locate(mapa, LAT, LNG);
        assertEquals(R.drawable.marcador_gps_bc_taronja, icon(mapa, "pere"));
        assertTrue(plantar.isEnabled());

        LocationManager manager = (LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El Gps està Desactivat."));
        assertFalse(plantar.isEnabled());
        assertNull(marker(mapa, "pere"));

        mapa.findViewById(R.id.gps).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mapa).getNextStartedActivity().getAction());
    }

    @Test
    public void centreOnGpsAndCarMode() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        mapa.findViewById(R.id.gps_centrar).performClick();
        assertEquals("El GPS no està activat. ", ShadowToast.getTextOfLatestToast());

        locate(mapa, LAT, LNG);
        locate(mapa, LAT + 0.01, LNG);
        ImageView own = marker(mapa, "pere");
        View map = mapView(mapa);
        int centreY = map.getHeight() / 2;
        assertTrue(own.getBottom() < centreY);
        mapa.findViewById(R.id.gps_centrar).performClick();
        settle();
        assertEquals(centreY, own.getBottom(), 1);

        assertTrue(mapa.findViewById(R.id.gps_centrar).performLongClick());
        assertEquals(R.drawable.gps_centrar_activat,
                shadowOf(mapa.findViewById(R.id.gps_centrar).getBackground()).getCreatedFromResId());
        locate(mapa, LAT + 0.02, LNG);
        assertEquals(centreY, marker(mapa, "pere").getBottom(), 1);
    }

    @Test
    public void plantAFlagAtTheGpsPosition() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);

        click(mapa, R.id.afegir);
        assertEquals("CANCEL·LAR", text(mapa, R.id.afegir));
        assertTrue(shown(mapa, R.id.senyera) && shown(mapa, R.id.estelada) && shown(mapa, R.id.estelada_vermella));
        click(mapa, R.id.estelada);
        press(DialogInterface.BUTTON_POSITIVE);

        // With no flags this endpoint answers one element (see cancelPlanting), so the new flag is
        // the second element, at index 1.
        JSONArray flags = call("recuperar_info_banderes_data", "data", "2000-01-01 00:00:00");
        assertEquals(2, flags.length());
        assertEquals(LAT, flags.getJSONObject(1).getDouble("latitud"), 1e-9);
        assertEquals(LNG, flags.getJSONObject(1).getDouble("longitud"), 1e-9);
        assertEquals(2, flags.getJSONObject(1).getInt("tipus"));
        assertEquals(R.drawable.b_e_blau, icon(mapa, "1"));
        assertEquals("PLANTAR", text(mapa, R.id.afegir));
    }

    private void drag(ImageView marker, float dx, float dy) {
        // The touch starts at the marker's bottom centre and moves by dx, dy in events 10 ms
        // apart.
        float x = marker.getWidth() / 2f, y = marker.getHeight();
        long t = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Pixels for a move north of this many metres at the planting zoom (21). */
    private static float pixelsNorth(double metres) {
        // At zoom 21 the world is 256 × 2^21 = 536,870,912 px wide, about 6.7e-7 degrees per
        // pixel. Using 111,195 m per degree, 150 m is about 0.00135°, or about 2,012 px. The sign
        // is negative because screen y grows downward.
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, 21));
        return (float) (-metres / 111195.0 / degreesPerPixel);
    }

    @Test
    public void draggingThePlantMarkerMovesTheFlagWithinTheLimit() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);
        click(mapa, R.id.afegir);
        // The planting marker is the most recently added child of the map view.
        ImageView plant = (ImageView) mapView(mapa).getChildAt(mapView(mapa).getChildCount() - 1);
        assertEquals(R.drawable.marcador_plantar, shadowOf(plant.getDrawable()).getCreatedFromResId());

        // A 150 m drag passes the 100 m limit, so the marker's content description carries the
        // refusal text. The 50 m drag is accepted, and the stored flag must lie 50 ± 2 m from
        // LAT/LNG.
        drag(plant, 0, pixelsNorth(150));
        settle();
        assertTrue(String.valueOf(plant.getContentDescription()).startsWith("No pots situar la bandera a més de 100 metres"));
        drag(plant, 0, pixelsNorth(50));
        settle();
        click(mapa, R.id.senyera);
        press(DialogInterface.BUTTON_POSITIVE);

        JSONArray flags = call("recuperar_info_banderes_data", "data", "2000-01-01 00:00:00");
        float[] metres = new float[1];
        Location.distanceBetween(LAT, LNG, flags.getJSONObject(1).getDouble("latitud"),
                flags.getJSONObject(1).getDouble("longitud"), metres);
        assertEquals(50, metres[0], 2);
    }

    @Test
    public void cancelPlanting() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);
        click(mapa, R.id.afegir);
        // A second click on the same button cancels, and the server still answers only its leading
        // element.
        click(mapa, R.id.afegir);

        assertEquals("Has cancel·lat la plantada de bandera.", ShadowToast.getTextOfLatestToast());
        assertEquals("PLANTAR", text(mapa, R.id.afegir));
        assertFalse(shown(mapa, R.id.senyera));
        assertEquals(1, call("recuperar_info_banderes_data", "data", "2000-01-01 00:00:00").length());
    }

    @Test
    public void selectingAFlagShowsItsDetailsAndTheButtonsOwnerAndDistanceAllow() throws Exception {
        signUp("pere", "secret", "");
        plantOnServer("pere", NEAR_LAT, NEAR_LNG, 1);  // 1: own, near
        plantOnServer("anna", NEAR_LAT, NEAR_LNG, 2);  // 2: others', near
        plantOnServer("anna", 41.66, LNG, 3);          // 3: others', about 6.7 km away
        call("validar_bandera", "codi", "2", "usuari", "joan");
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);

        tap(mapa, "2");
        assertEquals("2", text(mapa, R.id.tvCodBand));
        assertEquals("Plantada per: anna", text(mapa, R.id.tvElement2));
        assertEquals("Validacions: 1", text(mapa, R.id.tvValidacions));
        assertEquals("Desmentiments: 0", text(mapa, R.id.tvDesmentiments));
        assertEquals("Distancia a GPS: 13.89 m", text(mapa, R.id.tvDistGPS));
        assertTrue(shown(mapa, R.id.validar) && shown(mapa, R.id.denunciar) && shown(mapa, R.id.detall_bandera));
        assertFalse(shown(mapa, R.id.anular));

        tap(mapa, "1");
        assertTrue(shown(mapa, R.id.anular));
        assertFalse(shown(mapa, R.id.validar) || shown(mapa, R.id.denunciar));

        tap(mapa, "3");
        assertTrue(text(mapa, R.id.tvDistGPS).matches("Distancia a GPS: 6\\.\\d+ km"));
        assertFalse(shown(mapa, R.id.anular) || shown(mapa, R.id.validar) || shown(mapa, R.id.denunciar));
    }

    @Test
    public void validateThenDenyAFlag() throws Exception {
        signUp("pere", "secret", "");
        plantOnServer("anna", NEAR_LAT, NEAR_LNG, 1);
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);

        tap(mapa, "1");
        click(mapa, R.id.validar);
        assertEquals("V", call("recuperar_validacions_desmentiments_data", "data", "2000-01-01 00:00:00")
                .getJSONObject(1).getString("tipus"));
        assertEquals(R.drawable.b_s_verd, icon(mapa, "1"));
        assertEquals("1 / 1  *", text(mapa, R.id.tvUsuariValidades));

        tap(mapa, "1");
        assertFalse(shown(mapa, R.id.validar));
        assertEquals(R.drawable.validada, shadowOf(mapa.findViewById(R.id.bValidada).getBackground()).getCreatedFromResId());
        click(mapa, R.id.denunciar);
        JSONArray actions = call("recuperar_validacions_desmentiments_data", "data", "2000-01-01 00:00:00");
        assertEquals(2, actions.length());
        assertEquals("D", actions.getJSONObject(1).getString("tipus"));
        assertEquals(R.drawable.b_s_vermell, icon(mapa, "1"));
        assertEquals("1 / 1  *", text(mapa, R.id.tvUsuariDesmentides));
    }

    @Test
    public void denyingIsRefusedPastTwoMoreThanValidated() throws Exception {
        signUp("pere", "secret", "");
        for (int i = 1; i <= 3; i++) {
            plantOnServer("anna", NEAR_LAT, NEAR_LNG, 1);
        }
        call("desmentir_bandera", "codi", "1", "usuari", "pere");
        call("desmentir_bandera", "codi", "2", "usuari", "pere");
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);

        tap(mapa, "3");
        mapa.findViewById(R.id.denunciar).performClick();
        settle();
        assertEquals("Com a molt pots desmentir 2 banderes més de les que has validat.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, call("recuperar_validacions_desmentiments_data", "data", "2000-01-01 00:00:00").length());
    }

    @Test
    public void annulOwnFlagAfterConfirming() throws Exception {
        signUp("pere", "secret", "");
        plantOnServer("pere", NEAR_LAT, NEAR_LNG, 1);
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);

        tap(mapa, "1");
        click(mapa, R.id.anular);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, call("recuperar_banderes_anulades_data", "data", "2000-01-01 00:00:00").length());
        assertNull(marker(mapa, "1"));
        assertEquals(1, count("select count(*) from Band_Anulades where codi=1"));
    }

    @Test
    public void flagActionsThatCannotReachTheServerSayItAndKeepTheMap() throws Exception {
        signUp("pere", "secret", "");
        plantOnServer("pere", NEAR_LAT, NEAR_LNG, 1);
        plantOnServer("anna", NEAR_LAT, NEAR_LNG, 1);
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);
        server.stop();

        tap(mapa, "2");
        click(mapa, R.id.validar);
        assertTrue(ShadowToast.showedToast("no s'han pogut validar la bandera."));
        click(mapa, R.id.denunciar);
        assertTrue(ShadowToast.showedToast("No s'ha pogut desmentir la bandera."));
        tap(mapa, "1");
        click(mapa, R.id.anular);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("No s'ha pogut anul·lar la bandera."));
        click(mapa, R.id.afegir);
        click(mapa, R.id.senyera);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("no s'ha pogut guardar la bandera."));
    }

    @Test
    public void closingTheMapStopsItsGpsUpdates() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        LocationManager manager = (LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        drawer(mapa, 10);
        mapController.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void detailButtonOpensTheFlagHistory() throws Exception {
        signUp("pere", "secret", "");
        plantOnServer("anna", NEAR_LAT, NEAR_LNG, 3);
        call("validar_bandera", "codi", "1", "usuari", "pere");
        MapaBanderes mapa = openMap("pere");
        locate(mapa, LAT, LNG);
        tap(mapa, "1");
        click(mapa, R.id.detall_bandera);

        Intent next = shadowOf(mapa).getNextStartedActivity();
        assertEquals(HistorialBandera.class.getName(), next.getComponent().getClassName());
        assertEquals("anna", next.getStringExtra("Banderer"));
        HistorialBandera historial = Robolectric.buildActivity(HistorialBandera.class, next).setup().get();
        ListView rows = historial.findViewById(R.id.lvLlista);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Plantada", ((TextView) first.findViewById(R.id.tvAccio)).getText().toString());
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Validació", ((TextView) second.findViewById(R.id.tvAccio)).getText().toString());
        assertEquals("pere", ((TextView) second.findViewById(R.id.tvUsuari)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndIntents() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        ListView list = mapa.findViewById(R.id.right_drawer);
        assertEquals(11, list.getAdapter().getCount());

        String[] screens = {Classificacio.class.getName(), LlistaBanderes.class.getName(),
                LlistaValidacions.class.getName(), LliguesPrivades.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            Intent next = drawer(mapa, i + 1);
            assertEquals(screens[i], next.getComponent().getClassName());
            assertEquals("pere", next.getStringExtra("Usuari"));
        }
        Intent shareMap = drawer(mapa, 5);
        assertEquals(Intent.ACTION_SEND, shareMap.getAction());
        File snapshot = new File(((Uri) shareMap.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(snapshot.length() > 0);
        assertEquals("text/plain", drawer(mapa, 6).getType());
        assertEquals(Intent.ACTION_VIEW, drawer(mapa, 7).getAction());
        assertEquals(Configuracio.class.getName(), drawer(mapa, 8).getComponent().getClassName());
        assertEquals(Ajuda.class.getName(), drawer(mapa, 9).getComponent().getClassName());

        Intent login = drawer(mapa, 10);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(mapa.isFinishing());
        assertEquals("", mapa.getSharedPreferences("DADES", Context.MODE_PRIVATE).getString("contrasenya", "x"));
    }

    @Test
    public void spectatorIsRefusedLeaguesAndConfiguration() throws Exception {
        Login login = launchLogin();
        click(login, R.id.bEspectadors);
        press(DialogInterface.BUTTON_POSITIVE);
        MapaBanderes mapa = startMap(login);

        assertNull(drawer(mapa, 4));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Per accedir a Lligues Privades"));
        assertNull(drawer(mapa, 8));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Per entrar a la Configuració"));
    }
}
