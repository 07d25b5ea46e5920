/*
 * Main-menu page that lists launchable installed apps in a two-row horizontal leanback grid and
 * launches the one clicked. setupRows, run by every constructor, builds the row presenter with the
 * click listener and binds a single ListRow backed by arrayObjectAdapter. refreshData rebuilds
 * that adapter from the package manager. It keeps packages that have a launch intent and are not
 * this application, and fills each entry's name and icon from that package's own resources. A
 * click resolves the launch intent again and starts it.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.stb.ui.common.lean.LeanFrameHorizontalLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MainPageApps extends LeanFrameHorizontalLayout implements MainPagesLayout.MainPageInterface {
    /**
     * Created in setupRows and refilled by refreshData; every constructor calls setupRows, so it
     * is set before any refresh.
     */
    private ArrayObjectAdapter arrayObjectAdapter;
    OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // refreshData adds only AppItemData items to the adapter, so this cast holds.
            AppItemData appItemData = (AppItemData) item;
            PackageManager pm = getContext().getPackageManager();
            // The launch intent is looked up again at click time. If the app was removed or lost
            // its launcher entry after the list was built, the result is null and the click is
            // ignored.
            Intent intent = pm.getLaunchIntentForPackage(appItemData.getApplicationInfo().packageName);
            if (intent == null) {
                return;
            }
            // Started through the application context rather than the page's own context.
            getContext().getApplicationContext().startActivity(intent);
        }
    };

    public MainPageApps(@NonNull Context context) {
        super(context);
        setupRows();
    }

    public MainPageApps(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupRows();
    }

    public MainPageApps(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRows();
    }

    public MainPageApps(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupRows();
    }

    public void setupRows() {
        AppsListRowPresenter listRowPresenter = new AppsListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        // Items wrap across two rows of the horizontal grid.
        listRowPresenter.setNumRows(2);
        listRowPresenter.enableChildRoundedCorners(true);
        listRowPresenter.setShadowEnabled(false);
        listRowPresenter.setItemClickListener(onItemViewClickedListener);
        setGridPresenter(listRowPresenter);

        AppsRowPresenter appsRowPresenter = new AppsRowPresenter(getContext());
        arrayObjectAdapter = new ArrayObjectAdapter(appsRowPresenter);
        ListRow listRow = new ListRow(arrayObjectAdapter);
        setAdapter(listRow);
    }

    /**
     * Tries the localized label first, then the non-localized label, else an empty string.
     * resources must belong to the target package, because labelRes is a resource id inside that
     * package.
     */
    private AppItemData setAppName(ApplicationInfo packageInfo, AppItemData appItemData, Resources resources) {
        int stringId = packageInfo.labelRes;
        String appName;
        if (stringId != 0) {
            appName = resources.getString(stringId);
        } else {
            if (packageInfo.nonLocalizedLabel != null) {
                appName = packageInfo.nonLocalizedLabel.toString();
            } else {
                appName = "";
            }
        }
        appItemData.setAppName(appName);
        return appItemData;
    }

    /**
     * Loads the icon at a raised density so it stays sharp when the focused tile zooms. Below API
     * 17, the shared configuration is switched to XLARGE screen layout for the load. A copy of the
     * original is taken first and restored afterwards, so later lookups through the same Resources
     * see the original settings.
     */
    private AppItemData setAppIcon(Resources resources, ApplicationInfo packageInfo, AppItemData appItemData) throws PackageManager.NameNotFoundException {
        Drawable appIcon;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = resources.getConfiguration();
            Configuration originalConfig = new Configuration(config);
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_XLARGE;
            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(config, dm);
            appIcon = resources.getDrawable(packageInfo.icon);
            appItemData.setIcon(appIcon);
            resources.updateConfiguration(originalConfig, dm);
        } else {
            // Request the icon at a high density so it stays sharp when scaled up
            Configuration config = resources.getConfiguration();
            // API 18 and up ask for xxxhigh density; API 17 asks for xxhigh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                config.densityDpi = DisplayMetrics.DENSITY_XXXHIGH;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
                }
            }
            // Resolves the icon through a context for the target package. If that package no
            // longer exists, NameNotFoundException propagates to the handler in refreshData.
            Context context = getContext().createPackageContext(packageInfo.packageName, 0);
            // The Lollipop overload takes a theme; passing null loads the drawable without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appIcon = context.getResources().getDrawableForDensity(packageInfo.icon, config.densityDpi, null);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    appIcon = context.getResources().getDrawableForDensity(packageInfo.icon, config.densityDpi);
                } else {
                    appIcon = context.getResources().getDrawable(packageInfo.icon);
                }
            }
            appItemData.setIcon(appIcon);
        }
        return appItemData;
    }

    @Override
    public void setVisibility(boolean visibility) {
        setVisibility((visibility) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isExitFromPageAvailable() {
        return true;
    }

    @Override
    public boolean isExitFromApplicationAvailable() {
        return true;
    }

    @Override
    public MainMenuItem getMenuItem() {
        return MainMenuItem.APPS;
    }

    @Override
    public void refreshData() {
        // Clearing first keeps repeated refreshes from duplicating entries. The new list is built
        // apart from the adapter and added in one addAll at index 0.
        arrayObjectAdapter.clear();
        PackageManager pm = getContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<AppItemData> appItemDataList = new ArrayList<>();
        for (ApplicationInfo packageInfo : packages) {
            try {
                // Only packages with a launch intent are listed, and the next check excludes this
                // application's own package.
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    if (!getContext().getApplicationContext().getPackageName().equals(packageInfo.packageName)) {
                        AppItemData appItemData = new AppItemData();
                        appItemData.setApplicationInfo(packageInfo);
                        Resources res;
                        // If the resources lookup fails, the item is still added with neither name
                        // nor icon. If only the icon load fails, it keeps its name but has no
                        // icon. Either way the failure is logged as non-fatal.
                        try {
                            res = pm.getResourcesForApplication(packageInfo);
                            appItemData = setAppName(packageInfo, appItemData, res);
                            appItemData = setAppIcon(res, packageInfo, appItemData);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);
                        }
                        appItemDataList.add(appItemData);
                    }
                }
            } catch (Throwable e) {
                // Any other failure for one package is logged and skips only that package, so the
                // rest of the list is still built.
                e.printStackTrace();
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);
            }
        }
        arrayObjectAdapter.addAll(0, appItemDataList);
    }

    @Override
    public void onUpdatedDataFromDB(String whatExactlyWasUpdated, Bundle additionalData) {

    }
}
