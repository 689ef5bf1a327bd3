package com.syvitro.playxone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.KeyEvent;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user register job: settings tile 98, the box's Google account signed in or signed up on the
 * account server, then the stored account.
 */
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
        // The 300 ms run lets the setting screen set up before its home fragment is looked up and
        // clicked.
        SettingActivity setting = host.start(SettingActivity.class, new Intent());
        host.run(300);
        FragmentSettingHome home = (FragmentSettingHome) setting.getFragmentManager()
                .findFragmentById(R.id.fragment_setting_home);
        home.onClick(new SystemSettingObject(98, "", 0));
        // Waits up to 5000 ms for the user register screen that tile 98 opens.
        return host.runUntil(UserRegisterActivity.class, 5000);
    }

    @Test
    public void googleAccountOfTheBoxIsRefusedThenMadeStoredAndShown() {
        UserRegisterActivity user = openFromSettings();
        assertNotNull(user);
        // A box without a Google account: OK on "Google account" does nothing.
        pressOk(user);
        // No check fragment means the press, made without an account, started no check.
        assertNull(user.getSupportFragmentManager().findFragmentByTag("TAG_USER_CHECK"));

        // The box's Google account, as Android's account list holds it (the host's part).
        shadowOf(AccountManager.get(AppHost.app())).addAccount(new Account("lan@example.com", "com.google"));
        pressOk(user);
        // The sign-in goes through the account server over later host runs, so this polls in 200
        // ms steps for at most 10 s.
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
        assertTrue(SettingManager.getAccessToken(user).length() > 0);

        // Opened again, the screen shows the stored account.
        user = openFromSettings();
        assertNotNull(user.getSupportFragmentManager().findFragmentByTag("TAG_USER_INFO"));
        assertTrue(AppHost.texts(user).toString(), AppHost.texts(user).contains("lan@example.com"));
    }

    /** OK on the remote, on the highlighted option ("Google account" when the screen opens). */
    private void pressOk(UserRegisterActivity user) {
        // Only a key-down is sent, straight to the activity's onKeyDown; the 500 ms run then lets
        // the press take effect.
        user.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        host.run(500);
    }
}
