/*
 * Hosts one NearbyListFragment, made with an empty type, and a checkbox that filters it. Ticking
 * or unticking the box writes haveCoupon and then calls fragment.reload(). That order matters: the
 * value has to be set before the reload, because the fragment reads it on every request.
 */
package com.tormeria.activity.seller;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;

/**
 * Nearby shops: hosts a NearbyListFragment of all types. "只看有券" limits the list to shops with
 * coupons; the fragment reads haveCoupon on every request.
 */
public class NearbySellerListActivity extends BaseActivity {
    /**
     * Package-private so that the fragment can read it; it starts unfiltered, to match the
     * checkbox's initial state.
     */
    boolean haveCoupon = false;
    private NearbyListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_seller_list);
        setToolbarTitle("附近商家");
        // After a recreation the fragment manager has already restored the fragment, so it is
        // reused instead of adding a second one into the same container.
        fragment = (NearbyListFragment) getSupportFragmentManager().findFragmentById(R.id.nearby_list_container);
        if (fragment == null) {
            fragment = NearbyListFragment.newInstance("");
            getSupportFragmentManager().beginTransaction().add(R.id.nearby_list_container, fragment).commit();
        }
        CheckBox onlyCoupon = (CheckBox) findViewById(R.id.cb_have_coupon);
        onlyCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written before reload() so that the request the reload starts already carries
                // the new filter.
                haveCoupon = isChecked;
                fragment.reload();
            }
        });
    }
}
