package com.dralerex.app.ui.fragment;

import android.support.v4.app.Fragment;

import java.lang.reflect.Field;

/**
 * Base of fragments that keep child fragments. The support library keeps the child fragment
 * manager of a detached fragment, so a re-attached one would find it destroyed; it is dropped on
 * detach and made anew.
 */
public class NestingFragment extends Fragment {

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The field name belongs to the support library's private code. If it changes, every
            // detach throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
