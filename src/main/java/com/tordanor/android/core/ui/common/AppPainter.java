/*
 * Static helpers that read the account's UserData afresh on each call and apply its logo,
 * background picture and theme color to image views, windows, selectors and the bottom navigation.
 * Wherever a value is absent, they fall back to resources supplied by the caller. The theme color
 * is parsed from a hex string with or without a leading hash. An empty or unparsable value counts
 * as no color: the background then falls back to the default picture, and the other color helpers
 * leave their view as it is. Logos load through Picasso with the default drawable as placeholder
 * and error image.
 */
package com.tordanor.android.core.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;

/**
 * Paints the screens with the theme of the account: logo, background picture and theme color (UserData logoUrl, backgroundUrl, backgroundColor).
 */
public final class AppPainter {
    private static final String TAG = "AppPainter";
    /**
     * Factor applied to each RGB channel of the theme color to get the status bar color.
     */
    private static final float STATUS_BAR_DARKEN_FACTOR = 0.8f;

    private AppPainter() {
    }

    /**
     * Logo of the init and sign in screens.
     */
    public static void refreshInitLogo(Context context, ImageView imageView, @DrawableRes int defaultLogo) {
        // Same as refreshMobileLogo: both use the one-view logic of refreshLogo.
        refreshLogo(context, imageView, defaultLogo);
    }

    /**
     * Logo of the init screens: the logo of the account replaces the default one when there is one.
     */
    public static void refreshInitLogo(Context context, ImageView defaultIcon, @Nullable ImageView iconFromServer, @DrawableRes int defaultLogo) {
        // Passing 0 for both limit and target size loads the account logo at its own size.
        refreshLogo(context, defaultIcon, iconFromServer, defaultLogo, 0, 0);
    }

    public static void refreshLogo(Context context, ImageView imageView, @DrawableRes int defaultLogo) {
        String logoUrl = getLogoUrl(context);
        // With no account logo URL, the default resource is set at once. Otherwise Picasso shows
        // the default while loading and again if the load fails.
        if (TextUtils.isEmpty(logoUrl)) {
            imageView.setImageResource(defaultLogo);
        } else {
            Picasso.with(context).load(logoUrl).placeholder(defaultLogo).error(defaultLogo).into(imageView);
        }
    }

    public static void refreshMobileLogo(Context context, ImageView imageView, @DrawableRes int defaultLogo) {
        refreshLogo(context, imageView, defaultLogo);
    }

    /**
     * @param limitValue the largest height of the logo of the account (0: no limit)
     * @param targetSize the size the logo of the account is resized to (0: its own size)
     */
    public static void refreshLogo(Context context, final ImageView defaultIcon, @Nullable final ImageView iconFromServer,
                                   @DrawableRes int defaultLogo, int limitValue, int targetSize) {
        // The default image is set first, so it is in place on every path below.
        defaultIcon.setImageResource(defaultLogo);
        String logoUrl = getLogoUrl(context);
        // Two cases share this fallback: the account has no logo, or there is no second view to
        // show it in.
        if (TextUtils.isEmpty(logoUrl) || iconFromServer == null) {
            defaultIcon.setVisibility(View.VISIBLE);
            if (iconFromServer != null) {
                iconFromServer.setVisibility(View.GONE);
            }
            // If there is a URL but no second view, the account logo loads into the default view
            // itself through the one-view refreshLogo.
            if (iconFromServer == null && !TextUtils.isEmpty(logoUrl)) {
                refreshLogo(context, defaultIcon, defaultLogo);
            }
            return;
        }

        RequestCreator request = Picasso.with(context).load(logoUrl);
        // targetSize takes precedence over limitValue. For example, targetSize 96 fits the logo
        // inside 96x96 keeping its ratio, while limitValue 120 alone caps only the height, and
        // width 0 keeps the ratio. With onlyScaleDown, smaller logos keep their own size.
        if (targetSize > 0) {
            request = request.resize(targetSize, targetSize).centerInside().onlyScaleDown();
        } else if (limitValue > 0) {
            request = request.resize(0, limitValue).onlyScaleDown();
        }
        // Afterwards exactly one of the two views is visible: the loaded logo on success, the
        // default on error. Until the load ends, visibilities stay as they were.
        request.into(iconFromServer, new Callback() {
            @Override
            public void onSuccess() {
                iconFromServer.setVisibility(View.VISIBLE);
                defaultIcon.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                iconFromServer.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Window background: the background picture of the account, else its theme color, else the default picture.
     *
     * @param target receives the loaded background picture
     */
    public static void refreshActivityBackground(Activity activity, Target target, @DrawableRes int defaultBackground, @ColorRes int defaultColor) {
        UserData userData = UtilsCore.getUserData(activity.getApplicationContext());
        String backgroundUrl = userData != null ? userData.getBackgroundUrl() : null;
        Integer themeColor = getThemeColor(activity);
        // A background picture takes priority over the theme color, which is looked up even when
        // unused.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            // The default color fills the window while the picture loads into the target. If
            // loading fails, Picasso gives the target the default picture instead.
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, defaultColor)));
            Picasso.with(activity).load(backgroundUrl).error(defaultBackground).into(target);
        } else if (themeColor != null) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(themeColor));
        } else {
            activity.getWindow().setBackgroundDrawableResource(defaultBackground);
        }
    }

    public static void refreshViewBackgroundColor(Context context, @Nullable View view) {
        Integer themeColor = getThemeColor(context);
        // Does nothing when the view is null or the account has no usable theme color.
        if (view != null && themeColor != null) {
            view.setBackgroundColor(themeColor);
        }
    }

    public static void refreshWindowStatusBarColor(Activity activity, Context context) {
        Integer themeColor = getThemeColor(context);
        // setStatusBarColor exists only from Lollipop (API 21), so on older devices the status bar
        // keeps its color.
        if (themeColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darken(themeColor));
        }
    }

    /**
     * Background of a selectable view: the theme color when selected or pressed, else the given color, with rounded corners.
     */
    public static void refreshDrawableSelector(Context context, View view, @ColorInt int defaultColor, @DimenRes int cornerRadius) {
        Integer themeColor = getThemeColor(context);
        // Without a theme color, the view keeps whatever background it had; the default color
        // passed in is not applied either.
        if (themeColor == null) {
            return;
        }
        float radius = context.getResources().getDimension(cornerRadius);
        // A StateListDrawable uses the first entry whose states match, so selected wins over
        // pressed. The empty state set matches everything and must stay last.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_selected}, createRoundRect(themeColor, radius));
        selector.addState(new int[]{android.R.attr.state_pressed}, createRoundRect(themeColor, radius));
        selector.addState(new int[]{}, createRoundRect(defaultColor, radius));
        view.setBackground(selector);
    }

    /**
     * Icons and titles of the bottom navigation: the theme color for the chosen item, else the given color.
     */
    public static void refreshBottomNavigationViewColors(Context context, @Nullable BottomNavigationView bottomNavigationView, @ColorRes int defaultColor) {
        Integer themeColor = getThemeColor(context);
        if (bottomNavigationView == null || themeColor == null) {
            return;
        }
        // Checked items take the theme color and all others the default. One list serves both the
        // icons and the titles.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{themeColor, ContextCompat.getColor(context, defaultColor)});
        bottomNavigationView.setItemIconTintList(colors);
        bottomNavigationView.setItemTextColor(colors);
    }

    private static GradientDrawable createRoundRect(@ColorInt int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    @ColorInt
    private static int darken(@ColorInt int color) {
        // Each channel is scaled by 0.8 and truncated, for example 0x3366CC (51,102,204) becomes
        // (40,81,163). Color.rgb returns an opaque color, so any alpha in the theme color is
        // dropped.
        return Color.rgb((int) (Color.red(color) * STATUS_BAR_DARKEN_FACTOR),
                (int) (Color.green(color) * STATUS_BAR_DARKEN_FACTOR),
                (int) (Color.blue(color) * STATUS_BAR_DARKEN_FACTOR));
    }

    @Nullable
    private static String getLogoUrl(Context context) {
        // Returns null when there is no stored UserData.
        UserData userData = UtilsCore.getUserData(context.getApplicationContext());
        return userData != null ? userData.getLogoUrl() : null;
    }

    /**
     * @return the theme color of the account, null if it has none
     */
    @Nullable
    private static Integer getThemeColor(Context context) {
        UserData userData = UtilsCore.getUserData(context.getApplicationContext());
        String backgroundColor = userData != null ? userData.getBackgroundColor() : null;
        if (TextUtils.isEmpty(backgroundColor)) {
            return null;
        }
        try {
            // A missing hash is added, so "3366CC" and "#3366CC" parse alike.
            return Color.parseColor(backgroundColor.startsWith("#") ? backgroundColor : "#" + backgroundColor);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "wrong theme color " + backgroundColor);
            return null;
        }
    }
}
