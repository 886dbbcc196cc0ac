/*
 * Builds MHConfiguration from the app's assets and checks the parsed fields, how colours are
 * normalised, and how copyFrom replaces values.
 */
package edu.uci.health.MyUCIHealth1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MHConfigurationTest {

    @Test
    public void readsAppConfigAndMovesTrailingAlphaToTheFront() {
        Context context = RuntimeEnvironment.getApplication();
        MHConfiguration config = new MHConfiguration(context.getAssets());

        assertEquals("myucihealth", config.customUrlScheme);
        assertEquals("myucihealth://medinav", config.mainButtons[0].url);
        // "#RRGGBBAA" becomes "#AARRGGBB"
        assertEquals("#FF0B2D52", config.backgroundColor);
        assertEquals("#FFE87722", config.mainButtons[0].bgColor);
        // a 7-character colour passes through, and so does a missing one
        assertEquals("#0B2D52", config.sideMenuBackgroundColor);
        assertEquals("#0064A4", config.mainButtons[1].bgColor);
        assertNull(config.extraButtons[0].textColor);

        // a configuration without button lists leaves them out
        config.copyFrom(new Gson().fromJson("{\"customUrlScheme\": \"other\"}", MHConfiguration.class));
        assertEquals("other", config.customUrlScheme);
        assertNull(config.mainButtons);
    }
}
