/*
 * Creates and binds the bottom menu icons: each item is a focusable image view inflated from a
 * layout and filled with the drawable the wrapper returns for the item's enum name.
 */
package com.tordanor.android.stb.ui.main.menu.bottom_bar;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v17.leanback.widget.Presenter;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

class MainMenuPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        AppCompatImageView v = (AppCompatImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_main_menu_item, parent, false);
        // Focusable in both key and touch mode, so remote navigation can select the icon and
        // trigger the row's selection listener.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        MainMenuItem mainMenuItem = (MainMenuItem) item;
        // On API levels above N (24) the drawable is cast to VectorDrawableCompat, so there the
        // wrapper must return that type or binding throws ClassCastException; older levels accept
        // any Drawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            VectorDrawableCompat drawableCompat =
                    (VectorDrawableCompat) MainMenuItemsWrapper.getVectorDrawable(mainMenuItem.name());
            AppCompatImageView mainBottomBarItem = (AppCompatImageView) viewHolder.view;
            mainBottomBarItem.setImageDrawable(drawableCompat);
        } else {
            Drawable drawableCompat =
                    MainMenuItemsWrapper.getVectorDrawable(mainMenuItem.name());
            AppCompatImageView mainBottomBarItem = (AppCompatImageView) viewHolder.view;
            mainBottomBarItem.setImageDrawable(drawableCompat);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
