package com.dralerex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralerex.app.R;
import com.dralerex.app.ui.list.SearchList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The home screen: the tabs of SlidingShowMainActivityFinal with the side menu (LeftMenu) in a
 * SlidingMenu. The title bar's left button opens and closes the menu, the right one searches.
 */
public class MainActivity extends SlidingShowMainActivityFinal {

    public SlidingMenu mMenu;
    private LeftMenu mLeftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class looks up its title views in onCreate, so the layout is set first.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        setActionBarType(TYPE_IMG, true, null);
        View menuView = getLayoutInflater().inflate(R.layout.left_menu, null);
        mMenu = new SlidingMenu(this);
        // SLIDING_CONTENT attaches the menu to the content view rather than to the whole window.
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mMenu.setMenu(menuView);
        // LeftMenu gets the same view the SlidingMenu now holds as its menu.
        mLeftMenu = new LeftMenu(this, menuView);
    }

    @Override
    public void onBackClick(View v) {
        mMenu.toggle();
    }

    @Override
    public void onTopRightClick(View v) {
        startActivity(new Intent(this, SearchList.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning child, whatever its result, refreshes the left menu, so a login shows up
        // there.
        mLeftMenu.refresh();
    }

    @Override
    protected void onDestroy() {
        // LeftMenu is told before super.onDestroy, while the activity is still intact.
        mLeftMenu.onActivityDestroy();
        super.onDestroy();
    }
}
