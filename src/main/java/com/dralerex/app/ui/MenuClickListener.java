/*
 * Forwards each clicked view's id to the owning BaseActivity's onMenuItemClick hook.
 */
package com.dralerex.app.ui;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final BaseActivity activity;

    MenuClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.onMenuItemClick(view.getId());
    }
}
