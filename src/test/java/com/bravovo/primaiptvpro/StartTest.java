/*
 * Checks the first two screens: login saves the typed account and opens home. After create alone,
 * ActivityHome starts ErrorApps and finishes, yet still places a banner view in both ad slots.
 */
package com.bravovo.primaiptvpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loginStoresTheAccountAndOpensHome() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        HomeDriver.logIn(login, "http://panel.test:8080", "alice", "secret");

        SharedPreferences prefs = login.getSharedPreferences("loginPrefs", 0);
        // These keys are the ones ActivityLogin writes and HomeDriver.openHome also writes, so a
        // change to a key must be made in all three places.
        assertTrue(prefs.getBoolean("s", false));
        assertEquals("http://panel.test:8080", prefs.getString("z", null));
        assertEquals("alice", prefs.getString("u", null));
        assertEquals("secret", prefs.getString("p", null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeOpensErrorAppsWhenThePackageIsNotTheOriginal() {
        // Only create() runs, and that alone is enough for ActivityHome to start ErrorApps and
        // mark itself finishing.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).create().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ErrorApps.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeShowsABannerAtTheTopAndTheBottom() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).create().get();

        // Each slot's first child is an AdView, even though home is already finishing after create
        // here.
        assertTrue(((ViewGroup) home.findViewById(R.id.lin1)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) home.findViewById(R.id.lin2)).getChildAt(0) instanceof AdView);
    }
}
