/*
 * Robolectric tests that set up users, flags and leagues on the server through Harness helpers,
 * open each list and settings screen, and check row text, text colours, toasts and the intents
 * that rows, menus and buttons start. playedMap builds the shared fixture of three players and
 * three flags before opening pere's map. open first checks that an intent names the expected
 * activity, then builds and settles it, so a wrong navigation target fails on the class name. cell
 * and colour read a row by building it afresh from the adapter, and tapRowReturnsToMap checks the
 * path from a list row back to the map's flag detail.
 */
package com.synevex.plantalasenyera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Harness {

    /** pere plants 1 and 2, anna plants 3; pere validates 3 and joan denies 1. */
    private MapaBanderes playedMap() throws Exception {
        signUp("pere", "secret", "pere@example.test");
        signUp("anna", "secret", "");
        signUp("joan", "secret", "");
        plantOnServer("pere", 41.61, 2.11, 1);
        plantOnServer("pere", 41.62, 2.12, 2);
        plantOnServer("anna", 41.63, 2.13, 3);
        call("validar_bandera", "codi", "3", "usuari", "pere");
        call("desmentir_bandera", "codi", "1", "usuari", "joan");
        return openMap("pere");
    }

    /**
     * Returns the activity after setup has run its create, start and resume steps and settle has
     * run.
     */
    private <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Passing null as the recycled view makes the adapter build a new row for any position, so
     * rows off screen can be read without scrolling.
     */
    private static String cell(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the current text colour of a field in the same kind of freshly built row.
     */
    private static int colour(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void rankingListsPlayersByPoints() throws Exception {
        MapaBanderes mapa = playedMap();
        // Drawer entry 1 must lead to Classificacio, which open checks before building it.
        Classificacio ranking = open(drawer(mapa, 1), Classificacio.class);
        ListView list = ranking.findViewById(R.id.lvLlista);

        assertEquals(3, list.getAdapter().getCount());
        // pere: 2 planted + 3 for a valid V - 2 for a D received = 3; anna: 1 + 2 for a V received = 3,
        // below pere on flags planted; joan: 2 for a valid D.
        String[][] expected = {{"1", "pere", "3"}, {"2", "anna", "3"}, {"3", "joan", "2"}};
        for (int row = 0; row < 3; row++) {
            assertEquals(expected[row][0], cell(list, row, R.id.tvPosicio));
            assertEquals(expected[row][1], cell(list, row, R.id.tvUsuari));
            assertEquals(expected[row][2], cell(list, row, R.id.tvPUNTS));
        }
        assertEquals(Color.BLUE, colour(list, 0, R.id.tvUsuari));
        assertEquals(Color.RED, colour(list, 0, R.id.tvDr));
        // The position cell's background must be a plain ColorDrawable for this cast to hold.
        assertEquals(Color.rgb(218, 161, 25), ((ColorDrawable) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvPosicio).getBackground()).getColor());

        // A null view is allowed; position 1 is anna's row, so her history must open with her name
        // as Usuari.
        list.performItemClick(null, 1, 1);
        Intent history = shadowOf(ranking).getNextStartedActivity();
        assertEquals(HistorialUsuari.class.getName(), history.getComponent().getClassName());
        assertEquals("anna", history.getStringExtra("Usuari"));

        // Sharing the ranking must start an image/jpeg intent whose stream points at a file that
        // is not empty.
        ranking.Compartir(null);
        Intent share = shadowOf(ranking).getNextStartedActivity();
        assertEquals("image/jpeg", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void rankingOfALeagueShowsOnlyItsMembers() throws Exception {
        signUp("pere", "secret", "");
        signUp("anna", "secret", "");
        signUp("joan", "secret", "");
        // crear_lliga answers with an array whose first object holds the new league's id_lliga;
        // joan joins it, anna does not.
        String id = call("crear_lliga", "Lliga", "Lliga del barri", "Usuari", "pere").getJSONObject(0).getString("id_lliga");
        call("unir_lliga", "IdLliga", id, "Usuari", "joan");
        MapaBanderes mapa = openMap("pere");

        // The Id_Lliga extra makes the screen open on that league rather than on the full ranking.
        Intent intent = new Intent(mapa, Classificacio.class).putExtra("Usuari", "pere").putExtra("Id_Lliga", id);
        Classificacio ranking = open(intent, Classificacio.class);
        ListView list = ranking.findViewById(R.id.lvLlista);
        // The spinner is backed by a cursor, so its selected item is a Cursor on the chosen row,
        // whose column 0 holds the league name.
        assertEquals("Lliga del barri", ((android.database.Cursor) ((Spinner) ranking.findViewById(R.id.cmbLligues))
                .getSelectedItem()).getString(0));
        // Only pere and joan are members, so anna is left out: 2 rows, with pere first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("pere", cell(list, 0, R.id.tvUsuari));
        assertEquals("joan", cell(list, 1, R.id.tvUsuari));

        ((Spinner) ranking.findViewById(R.id.cmbLligues)).setSelection(0);
        settle();
        assertEquals(3, ((ListView) ranking.findViewById(R.id.lvLlista)).getAdapter().getCount());
    }

    /** Taps a row of a list screen, then checks that the map comes back centred on that flag. */
    private void tapRowReturnsToMap(MapaBanderes mapa, Activity screen, int row, String codi) {
        ListView list = screen.findViewById(R.id.lvLlista);
        list.performItemClick(null, row, row);
        assertTrue(screen.isFinishing());
        // A tapped row must close its screen; pausing and resuming mapController then acts out the
        // map coming back to the front, after which its code label must show codi and the flag
        // detail must be visible.
        mapController.pause().resume();
        settle();
        assertEquals(codi, ((TextView) mapa.findViewById(R.id.tvCodBand)).getText().toString());
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.detall_bandera).getVisibility());
    }

    @Test
    public void userHistoryListsTheUsersActions() throws Exception {
        MapaBanderes mapa = playedMap();
        HistorialUsuari history = open(new Intent(mapa, HistorialUsuari.class).putExtra("Usuari", "pere"),
                HistorialUsuari.class);
        ListView list = history.findViewById(R.id.lvLlista);

        // In playedMap pere plants two flags and validates one, so his history has three rows.
        assertEquals(3, list.getAdapter().getCount());
        String actions = "";
        for (int row = 0; row < 3; row++) {
            actions += cell(list, row, R.id.tvAccio) + ";";
        }
        // Each cell is followed by ';', so splitting on "Plantada" gives one more piece than there
        // are plants: "Plantada;Plantada;Validació;" splits into "", ";" and ";Validació;", length
        // 3 for two plants.
        assertTrue(actions.contains("Validació") && actions.split("Plantada").length == 3);
        // Row 0's code is read before tapping, so the check holds whatever order the history uses.
        tapRowReturnsToMap(mapa, history, 0, cell(list, 0, R.id.tvElement));
    }

    @Test
    public void flagListShowsEveryFlagNewestFirst() throws Exception {
        MapaBanderes mapa = playedMap();
        LlistaBanderes flags = open(drawer(mapa, 2), LlistaBanderes.class);
        ListView list = flags.findViewById(R.id.lvLlista);

        // Newest first puts anna's flag 3 at row 0 and pere's flag 1 at row 2, where its one
        // denial, joan's, is counted.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3", cell(list, 0, R.id.tvElement));
        assertEquals("anna", cell(list, 0, R.id.tvElement2));
        assertEquals("1", cell(list, 2, R.id.tvDesmentiments));
        tapRowReturnsToMap(mapa, flags, 2, "1");
    }

    @Test
    public void validationsListShowsEachAction() throws Exception {
        MapaBanderes mapa = playedMap();
        LlistaValidacions actions = open(drawer(mapa, 3), LlistaValidacions.class);
        ListView list = actions.findViewById(R.id.lvLlista);

        // Only pere's validation of 3 and joan's denial of 1 are actions, so two rows, the
        // validation first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("3", cell(list, 0, R.id.tvElement));
        assertEquals("pere", cell(list, 0, R.id.tvElement4));
        assertEquals("Validació", cell(list, 0, R.id.tvElement5));
        assertEquals(Color.rgb(28, 164, 5), colour(list, 0, R.id.tvElement5));
        assertEquals(Color.BLUE, colour(list, 0, R.id.tvElement));
        assertEquals("Desmentiment", cell(list, 1, R.id.tvElement5));
        assertEquals(Color.RED, colour(list, 1, R.id.tvElement5));
        tapRowReturnsToMap(mapa, actions, 1, "1");

        // pere is placed at flag 1's own spot, 41.61, 2.11, before selecting it, and the annul
        // button must then be offered.
        locate(mapa, 41.61, 2.11);
        tap(mapa, "1");
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.anular).getVisibility());
        click(mapa, R.id.anular);
        // Confirming the dialog annuls flag 1; the reopened list then marks its row 1 with "pere
        // (Anul·lada)".
        press(DialogInterface.BUTTON_POSITIVE);
        LlistaValidacions after = open(drawer(mapa, 3), LlistaValidacions.class);
        ListView rows = after.findViewById(R.id.lvLlista);
        assertEquals("pere (Anul·lada)", cell(rows, 1, R.id.tvElement2));
        // Unlike the earlier rows, a row of an annulled flag only shows a toast and leaves the
        // list open.
        rows.performItemClick(null, 1, 1);
        assertEquals("Aquesta bandera va ser Anul·lada.", ShadowToast.getTextOfLatestToast());
        assertFalse(after.isFinishing());
    }

    @Test
    public void privateLeaguesCreateJoinAndRowMenu() throws Exception {
        signUp("pere", "secret", "");
        signUp("anna", "secret", "");
        // anna's league exists before pere opens the screen, yet his list must hold only what he
        // creates or joins.
        String annas = call("crear_lliga", "Lliga", "Lliga de l'Anna", "Usuari", "anna").getJSONObject(0).getString("id_lliga");
        MapaBanderes mapa = openMap("pere");
        LliguesPrivades leagues = open(drawer(mapa, 4), LliguesPrivades.class);
        ListView list = leagues.findViewById(R.id.lvLlista);

        // "Curta" has 5 characters, below the 10 to 20 a name needs; "Lliga del barri" has 15 and
        // is accepted.
        type(leagues, R.id.etLliga, "Curta");
        click(leagues, R.id.bCrear);
        assertEquals("El Nom de la Lliga ha de tenir entre 10 i 20 caràcters.", ShadowToast.getTextOfLatestToast());
        type(leagues, R.id.etLliga, "Lliga del barri");
        click(leagues, R.id.bCrear);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lliga del barri", cell(list, 0, R.id.tvNom));
        // The new league counts one member, its creator, and its code is 20 characters long.
        assertEquals("1", cell(list, 0, R.id.tvUsuaris));
        String mine = cell(list, 0, R.id.tvCodi);
        assertEquals(20, mine.length());

        // Joining is checked in turn: "ABC" fails the 20-character length, pere's own code is
        // already his, twenty Z's are well formed but match no league, and anna's code finally
        // adds her league as row 1 with 2 members.
        type(leagues, R.id.etId_Lliga, "ABC");
        click(leagues, R.id.bUnir);
        assertEquals("El Identificador de la Lliga ha de tenir 20 caràcters.", ShadowToast.getTextOfLatestToast());
        type(leagues, R.id.etId_Lliga, mine);
        click(leagues, R.id.bUnir);
        assertEquals("Ja formes part d'aquesta Lliga.", ShadowToast.getTextOfLatestToast());
        type(leagues, R.id.etId_Lliga, "ZZZZZZZZZZZZZZZZZZZZ");
        click(leagues, R.id.bUnir);
        assertEquals("No existeix cap lliga amb aquest identificador.", ShadowToast.getTextOfLatestToast());
        type(leagues, R.id.etId_Lliga, annas);
        click(leagues, R.id.bUnir);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lliga de l'Anna", cell(list, 1, R.id.tvNom));
        assertEquals("2", cell(list, 1, R.id.tvUsuaris));

        // settle lets the list lay out its rows, so getChildAt(1) returns anna's row view for the
        // click.
        settle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Menu item 1 must open Classificacio on anna's league, passing its id as Id_Lliga.
        leagues.onContextItemSelected(new RoboMenuItem(1));
        Intent ranking = shadowOf(leagues).getNextStartedActivity();
        assertEquals(Classificacio.class.getName(), ranking.getComponent().getClassName());
        assertEquals(annas, ranking.getStringExtra("Id_Lliga"));
        // Menu item 2 must start an intent whose EXTRA_TEXT begins with that same id.
        leagues.onContextItemSelected(new RoboMenuItem(2));
        assertTrue(shadowOf(leagues).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith(annas));
    }

    @Test
    public void configurationChangesMailAndPassword() throws Exception {
        signUp("pere", "secret", "pere@example.test");
        MapaBanderes mapa = openMap("pere");
        // Drawer entry 8 leads to Configuracio, whose mail field starts with the address given at
        // sign-up.
        Configuracio config = open(drawer(mapa, 8), Configuracio.class);
        assertEquals("pere@example.test", ((EditText) config.findViewById(R.id.etMail)).getText().toString());

        // A new mail must reach both the server's user record and the DADES preferences.
        type(config, R.id.etMail, "nou@example.test");
        click(config, R.id.bGuardarMail);
        assertEquals("S'ha modificat el mail de recuperació de contrasenya.", ShadowToast.getTextOfLatestToast());
        assertEquals("nou@example.test", call("recuperar_info_usuari_v13", "usuari", "pere").getJSONObject(0).getString("mail"));
        assertEquals("nou@example.test", config.getSharedPreferences("DADES", Context.MODE_PRIVATE).getString("mail", ""));

        // "abc" has 3 characters, below the 4 to 10 allowed; "nova1" against "nova2" then fails
        // the repeat check.
        type(config, R.id.etPasswrd, "abc");
        type(config, R.id.etRepContrasenya, "abc");
        click(config, R.id.bModifPasswrd);
        assertEquals("La Contrasenya ha de tenir entre 4 i 10 caràcters.", ShadowToast.getTextOfLatestToast());
        type(config, R.id.etPasswrd, "nova1");
        type(config, R.id.etRepContrasenya, "nova2");
        click(config, R.id.bModifPasswrd);
        assertEquals("La Contrasenya i la Repetició de la Contrasenya son diferents.", ShadowToast.getTextOfLatestToast());

        // With the repeat matching and cbRecordar checked, the new password is also kept in DADES
        // under contrasenya.
        type(config, R.id.etRepContrasenya, "nova1");
        ((CheckBox) config.findViewById(R.id.cbRecordar)).setChecked(true);
        click(config, R.id.bModifPasswrd);
        assertEquals("S'ha modificat la contrasenya.", ShadowToast.getTextOfLatestToast());
        assertEquals("nova1", config.getSharedPreferences("DADES", Context.MODE_PRIVATE).getString("contrasenya", ""));

        // The server must accept the new password, answering correcte as 1.
        JSONArray login = call("validar_usuari_data", "usuari", "pere", "contrasenya", "nova1");
        assertEquals(1, login.getJSONObject(0).getInt("correcte"));
        // A fresh Login, once its dialog's positive button is pressed, must go on to MapaBanderes.
        Login again = launchLogin();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MapaBanderes.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
