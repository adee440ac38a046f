/*
 * Robolectric tests at a 360x640dp screen with native graphics that fill the server with users,
 * flags and actions, open the map and each list screen, and check that their text can be read and
 * their buttons pressed. assertFits walks a view tree and fails on the first shown, non-empty
 * TextView that is clipped, too short for its laid-out lines, or narrower than one of its words.
 * tap sends a down and up pair through the window's decor view at a view's centre, so the touch
 * goes wherever a real finger would land. Location permission is granted before every test.
 */
package com.synevex.plantalasenyera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** On a common phone screen, 360x640dp: what the jobs show can be read and pressed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreenTest extends Harness {

    /**
     * Runs before each test, so every test starts with fine location already granted to the
     * application.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Every text shown under root is wholly on screen, as high as its lines, and breaks no word. */
    static void assertFits(View root) {
        // Hidden views and empty texts are not checked; isShown is false when the view or any
        // ancestor is not visible.
        if (root instanceof TextView && root.isShown() && ((TextView) root).length() > 0) {
            TextView text = (TextView) root;
            String name = "'" + text.getText() + "'";
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is visible, and
            // otherwise fills shown with the visible part.
            assertTrue(name + " is off screen", text.getGlobalVisibleRect(shown));
            // The visible part lies inside the view, so equal areas mean the whole view is
            // visible; a 200x40 view clipped to 200x30 gives 8000 against 6000 and fails.
            assertEquals(name + " is cut", text.getWidth() * text.getHeight(), shown.width() * shown.height());
            // Total padding includes compound drawables, so width is the room left for the text
            // itself.
            int width = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
            // Words are split on single spaces; a word measuring wider than that room could only
            // be shown by breaking it.
            for (String word : text.getText().toString().split(" ")) {
                assertTrue(name + " breaks " + word, text.getPaint().measureText(word) <= width);
            }
            // The laid-out text must fit in the height left after top and bottom padding,
            // otherwise its last lines are cut.
            assertTrue(name + " is cut", text.getLayout().getHeight()
                    <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
        }
        // Recursing into every child checks the whole tree below root.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                assertFits(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** A finger's tap on the middle of a view, through the window, as a user presses it. */
    private void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Location in window plus half the size gives the centre in the window's coordinates,
        // which is what the decor view expects.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up share the down time t, and the up comes 50 ms later, so the pair reads as a
        // short tap.
        long t = SystemClock.uptimeMillis();
        // Dispatching from the decor view runs the normal hit testing, so if another view covers
        // the target, that view gets the tap.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void mapButtonsFitAndEachFlagTypeIsPlantedByPressingItsButton() throws Exception {
        signUp("pere", "secret", "");
        plantOnServer("anna", MapTest.NEAR_LAT, MapTest.NEAR_LNG, 1);
        MapaBanderes mapa = openMap("pere");
        locate(mapa, MapTest.LAT, MapTest.LNG);
        View screen = mapa.findViewById(R.id.LayoutPrincipal);
        View map = MapTest.mapView(mapa);

        // Button order matches type numbers: types[tipus - 1] is the button for type tipus.
        int[] types = {R.id.senyera, R.id.estelada, R.id.estelada_vermella};
        for (int tipus = 1; tipus <= 3; tipus++) {
            tap(mapa, R.id.afegir);
            assertFits(screen);
            // With the type buttons shown, the map must still keep over half the screen's height.
            assertTrue(map.getHeight() > screen.getHeight() / 2);
            tap(mapa, types[tipus - 1]);
            press(DialogInterface.BUTTON_POSITIVE);
            // All flags since 2000 are fetched; each pass adds one, so pass tipus expects tipus +
            // 2 rows and the last, at index tipus + 1, must carry the type just chosen, e.g. 3
            // rows with row 2 of type 1 on the first pass.
            JSONArray flags = call("recuperar_info_banderes_data", "data", "2000-01-01 00:00:00");
            assertEquals(tipus + 2, flags.length());
            assertEquals(tipus, flags.getJSONObject(tipus + 1).getInt("tipus"));
        }

        // Tapping "1" brings up the validate and deny buttons, which must fit too and leave the
        // map over half the screen.
        tap(mapa, "1");
        assertTrue(MapTest.shown(mapa, R.id.validar) && MapTest.shown(mapa, R.id.denunciar));
        assertFits(screen);
        assertTrue(map.getHeight() > screen.getHeight() / 2);
    }

    @Test
    public void listRowsFitAndTheSharedRankingHasTheScreensLightBackground() throws Exception {
        // Three users, two flags, a validation, a denial, an annulment and a league are set up so
        // each list screen below has rows to lay out.
        signUp("pere", "secret", "");
        signUp("anna", "secret", "");
        signUp("joanet1234", "secret", "");
        plantOnServer("pere", 41.61, 2.11, 1);
        plantOnServer("anna", 41.62, 2.12, 3);
        call("validar_bandera", "codi", "2", "usuari", "pere");
        call("desmentir_bandera", "codi", "1", "usuari", "joanet1234");
        call("anular_bandera", "codi", "2", "usuari", "anna");
        call("crear_lliga", "Lliga", "Lliga del barri", "Usuari", "pere");
        MapaBanderes mapa = openMap("pere");

        // Classificacio stays last: the loop leaves it in screen, which is cast to it after the
        // loop.
        Class<?>[] screens = {LlistaBanderes.class, LlistaValidacions.class, HistorialUsuari.class,
                LliguesPrivades.class, Classificacio.class};
        Activity screen = null;
        for (Class<?> kind : screens) {
            screen = (Activity) Robolectric.buildActivity(kind.asSubclass(Activity.class),
                    new Intent(mapa, kind).putExtra("Usuari", "pere")).setup().get();
            settle();
            // getChildCount counts only row views laid out on screen, so this proves a row was
            // drawn and then measured, not just held by the adapter.
            assertTrue(((ListView) screen.findViewById(R.id.lvLlista)).getChildCount() > 0);
            assertFits(screen.getWindow().getDecorView());
        }

        ((Classificacio) screen).Compartir(null);
        // The started share intent carries the image as EXTRA_STREAM, and its path is read as a
        // local file.
        Uri shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] jpeg = Files.readAllBytes(new File(shared.getPath()).toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Color.luminance lies between 0 and 1; above 0.8 at mid-width, three quarters down, means
        // the shared picture is light at that point.
        assertTrue(Color.luminance(image.getPixel(image.getWidth() / 2, image.getHeight() * 3 / 4)) > 0.8f);

        tap(mapa, "1");
        click(mapa, R.id.detall_bandera);
        // The detail screen is built from the intent the map started, so it receives whatever
        // extras the map put in.
        HistorialBandera history = Robolectric.buildActivity(HistorialBandera.class,
                shadowOf(mapa).getNextStartedActivity()).setup().get();
        settle();
        assertFits(history.getWindow().getDecorView());
    }
}
