/*
 * Checks the help screen reached from map drawer entry 9. Its three tabs list as many rows as
 * their title arrays, and only the first instructions row opens the planting video. The video
 * screen plays its raw resource and closes on its button.
 */
package com.synevex.plantalasenyera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends Harness {

    private static ListView tabList(Ajuda help, String tag) {
        // Each tab's list fragment is registered under the tab's own tag.
        return ((ListFragment) help.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    @Test
    public void helpTabsListTheirRowsAndComPlantarOpensTheVideo() throws Exception {
        signUp("pere", "secret", "");
        MapaBanderes mapa = openMap("pere");
        Intent intent = drawer(mapa, 9);
        Ajuda help = Robolectric.buildActivity(Ajuda.class, intent).setup().get();
        settle();
        FragmentTabHost tabs = help.findViewById(android.R.id.tabhost);
        assertEquals("Instruccions", tabs.getCurrentTabTag());

        ListView instructions = tabList(help, "Instruccions");
        assertEquals(help.getResources().getStringArray(R.array.Inst_Titols).length, instructions.getAdapter().getCount());
        View comPlantar = instructions.getAdapter().getView(0, null, instructions);
        assertEquals("Com Plantar", ((TextView) comPlantar.findViewById(R.id.title_item)).getText().toString());
        // The second row's click starts nothing, which shows that the video link belongs to row 0
        // alone.
        instructions.getAdapter().getView(1, null, instructions).performClick();
        assertNull(shadowOf(help).getNextStartedActivity());
        comPlantar.performClick();
        assertEquals(Ajuda_plantar.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        String[] tags = {"Puntuacions", "Trucs"};
        int[] titles = {R.array.Punt_Titols, R.array.Trucs_Titols};
        for (int i = 0; i < 2; i++) {
            // Tab index i + 1 pairs with tags[i] and titles[i], so tab 1 is Puntuacions and tab 2
            // is Trucs.
            tabs.setCurrentTab(i + 1);
            settle();
            assertEquals(help.getResources().getStringArray(titles[i]).length, tabList(help, tags[i]).getAdapter().getCount());
        }
    }

    @Test
    public void plantingVideoPlaysFromItsResourceAndClosesWithItsButton() {
        // Built without an intent; the screen sets up without any extras.
        Ajuda_plantar video = Robolectric.buildActivity(Ajuda_plantar.class).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vvVideo));

        assertEquals("android.resource://com.synevex.plantalasenyera/2130968576", player.getVideoURIString());
        // START means playback was requested when the screen was set up.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(video.getResources().openRawResource(R.raw.demo_plantar_senyera) != null);
        video.findViewById(R.id.button1).performClick();
        assertTrue(video.isFinishing());
    }
}
