/*
 * Gives subclasses an Activity field that stays null until a subclass assigns it.
 */
package com.tormeria;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. Subclasses set context to their activity in onCreateView.
 */
public class BaseFragment extends Fragment {
    protected Activity context;
}
