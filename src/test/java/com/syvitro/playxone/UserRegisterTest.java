package com.syvitro.playxone;

import android.content.Intent;

import com.syvitro.playxone.fragment.FragmentSettingHome;
import com.syvitro.playxone.object.SystemSettingObject;
import com.syvitro.playxone.settings.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The user register job: settings tile 98, sign-in or sign-up on the account server, then the stored account. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(true);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private UserRegisterActivity openFromSettings() {
        SettingActivity setting = host.start(SettingActivity.class, new Intent());
        host.run(300);
        FragmentSettingHome home = (FragmentSettingHome) setting.getFragmentManager()
                .findFragmentById(R.id.fragment_setting_home);
        home.onClick(new SystemSettingObject(98, "", 0));
        return host.runUntil(UserRegisterActivity.class, 5000);
    }

    @Test
    public void newAccountIsMadeThenStoredAndShown() {
        UserRegisterActivity user = openFromSettings();
        assertNotNull(user);
        // The account chosen on the device (the Google sign-in hands it over) goes to the check.
        user.goToChecking("Lan", "lan@example.com", "http://img.example/lan.jpg");
        long end = System.currentTimeMillis() + 10000;
        while (user.getSupportFragmentManager().findFragmentByTag("TAG_USER_DONE") == null
                && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertNotNull(user.getSupportFragmentManager().findFragmentByTag("TAG_USER_DONE"));
        // The account server refused the unknown email, then made its account.
        assertTrue(host.vendor().requests().toString(),
                host.vendor().requests().toString().matches(".*/login.*/account.*"));
        assertEquals("lan@example.com", SettingManager.getEmail(user));
        assertEquals("Lan", SettingManager.getName(user));
        assertTrue(SettingManager.getAccessToken(user).length() > 0);

        // Opened again, the screen shows the stored account.
        user = openFromSettings();
        assertNotNull(user.getSupportFragmentManager().findFragmentByTag("TAG_USER_INFO"));
        assertTrue(AppHost.texts(user).toString(), AppHost.texts(user).contains("lan@example.com"));
    }
}
