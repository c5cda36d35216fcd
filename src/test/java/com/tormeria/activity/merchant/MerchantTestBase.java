/*
 * Shared set-up for the merchant tests. A Robolectric shadow replaces Geocoder, so an address
 * lookup finds only the names a test has put into PLACES. A @Before method empties that static
 * map, so places never carry from one test to another. The helpers log in through
 * MerchantLoginActivity and then build the agent's or shop owner's centre from the Intent that
 * login started, the same way the app launches it.
 */
package com.tormeria.activity.merchant;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.tormeria.R;
import com.tormeria.ServerTest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** What the merchant tests share: the seeded agent and shop owner, the places a geocoder knows, the sign-ins. */
@Config(shadows = MerchantTestBase.PlacesGeocoder.class)
public abstract class MerchantTestBase extends ServerTest {

    /** The seeded agent (seed-merchant.json) and shop owner of shop 1 (seed-nearby.json). */
    static final String AGENT = "agent01", AGENT_PWD = "888888", OWNER = "mianguan", OWNER_PWD = "123456";

    /** The device's geocoder: finds the places a test names, nothing else. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Maps an address name to {latitude, longitude}; a test fills it just before the action
         * that geocodes.
         */
        static final Map<String, double[]> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            if (PLACES.containsKey(name)) {
                Address a = new Address(Locale.CHINA);
                a.setLatitude(PLACES.get(name)[0]);
                a.setLongitude(PLACES.get(name)[1]);
                found.add(a);
            }
            return found;
        }
    }

    @Before
    public void noPlaces() {
        PlacesGeocoder.PLACES.clear();
    }

    /** Signs in on the merchant login screen with one of its two buttons (B1, B2) and returns the screen it opens. */
    static Intent merchantLogin(int button, String name, String pwd) {
        MerchantLoginActivity login = Robolectric.setupActivity(MerchantLoginActivity.class);
        type(login, R.id.et_account, name);
        type(login, R.id.et_pwd, pwd);
        login.findViewById(button).performClick();
        // The login screen finishes only when a login succeeds, so reaching this point means
        // next(login) returns the screen it opened.
        waitFor(login::isFinishing);
        return next(login);
    }

    static SellerCenterActivity sellerCenter() {
        // Passes the login's own Intent, so the seller centre gets the extras (such as manager) it
        // would get in the app.
        SellerCenterActivity c = Robolectric.buildActivity(SellerCenterActivity.class,
                merchantLogin(R.id.system_login, AGENT, AGENT_PWD)).setup().get();
        // The title shows the agent's name only after the agent's profile has arrived, so callers
        // get a fully loaded screen.
        waitFor(() -> "城东代理".equals(text(c, R.id.title)));
        return c;
    }

    static ShopCenterActivity shopCenter() {
        // Unlike sellerCenter, nothing waits here for the shop to load; callers wait on what they
        // need.
        return Robolectric.buildActivity(ShopCenterActivity.class, merchantLogin(R.id.shop_login, OWNER, OWNER_PWD))
                .setup().get();
    }
}
