package com.synevex.plantalasenyera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends Harness {

    MapaBanderes openMap(String usuari) throws Exception {
        signUp(usuari, "secret", usuari + "@example.test");
        Login login = launchLogin();
        type(login, R.id.etUsuari, usuari);
        type(login, R.id.etPasswrd, "secret");
        click(login, R.id.bValidar);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent map = shadowOf(login).getNextStartedActivity();
        MapaBanderes mapa = Robolectric.buildActivity(MapaBanderes.class, map).setup().get();
        settle();
        return mapa;
    }

    @Test
    public void loadShowsFlags() throws Exception {
        MapaBanderes mapa = openMap("pere");
        assertEquals("pere", ((TextView) mapa.findViewById(R.id.tvBanderer)).getText().toString());
        assertEquals("0 / 0", ((TextView) mapa.findViewById(R.id.tvUsuariPlantades)).getText().toString());
    }
}
