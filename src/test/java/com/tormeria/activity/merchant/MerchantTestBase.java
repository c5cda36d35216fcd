package com.tormeria.activity.merchant;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormeria.R;
import com.tormeria.ServerTest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the merchant tests share: the seeded agent and shop owner, the places a geocoder knows, small waits. */
@Config(shadows = MerchantTestBase.PlacesGeocoder.class)
public abstract class MerchantTestBase extends ServerTest {

    /** The seeded agent (seed-merchant.json) and shop owner of shop 1 (seed-nearby.json). */
    static final String AGENT = "agent01", AGENT_PWD = "888888", OWNER = "mianguan", OWNER_PWD = "123456";

    /** The device's geocoder: finds the places a test names, nothing else. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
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
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(button).performClick();
        waitFor(login::isFinishing);
        return next(login);
    }

    static SellerCenterActivity sellerCenter() {
        SellerCenterActivity c = Robolectric.buildActivity(SellerCenterActivity.class,
                merchantLogin(R.id.system_login, AGENT, AGENT_PWD)).setup().get();
        waitFor(() -> "城东代理".equals(text(c, R.id.title)));
        return c;
    }

    static ShopCenterActivity shopCenter() {
        return Robolectric.buildActivity(ShopCenterActivity.class, merchantLogin(R.id.shop_login, OWNER, OWNER_PWD))
                .setup().get();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The rows of a pull-to-refresh list, without its label rows. */
    static ListAdapter rows(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** A finger pulling the list up from its end (dy < 0) or down from its top (dy > 0) and letting go. */
    static void pull(PullToRefreshListView list, float dy) {
        ListView view = list.getRefreshableView();
        if (dy < 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            while (view.canScrollVertically(1)) {
                view.scrollListBy(400);
            }
        }
        long t = SystemClock.uptimeMillis();
        float y = 400;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] at = {y, y + dy / 2, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, at[i], 0));
        }
    }
}
