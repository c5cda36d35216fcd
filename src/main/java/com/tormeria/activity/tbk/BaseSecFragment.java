/*
 * Lets a pager page defer its loading: each time the page becomes visible to the user, lazyLoad()
 * runs. This happens on every return to the page, not just the first, so subclasses that want to
 * load only once must guard against it themselves.
 */
package com.tormeria.activity.tbk;

import android.support.v4.app.Fragment;

/**
 * Fragment of a pager that loads its data only once it becomes visible.
 */
public abstract class BaseSecFragment extends Fragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept so that subclasses can check visibility from other callbacks as well, since this
        // hint can arrive before the view has been created.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
