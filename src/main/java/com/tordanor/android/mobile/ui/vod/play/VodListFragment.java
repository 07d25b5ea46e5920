/*
 * Shows a paged VOD list in a retained fragment and keeps one RecyclerView and adapter across view
 * rebuilds. On attach it uses the host activity as its error and announcement target, play-control
 * listener and refresh listener. It also registers itself with the host as refreshable. It then
 * creates a ShiftLogic from the saved search text or, failing that, the saved category id. The
 * first view build hands the list and adapter to ShiftLogic, and later builds move the existing
 * list into the new layout. Refresh calls go to ShiftLogic, and loading state drives a center and
 * a bottom progress bar.
 */
package com.tordanor.android.mobile.ui.vod.play;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.vod.start.VodAdapter;
import com.tordanor.android.mobile.ui.vod.start.VodRecyclerView;

import java.util.List;

import retrofit2.Response;

public class VodListFragment extends Fragment implements VodView, ShiftVodListRefreshable, VodPlayActivityMobile.VodListDataContainer {
    private VodRecyclerView recyclerView;
    private VodAdapter vodAdapter;
    private GlobView globView;

    /**
     * Because the instance is retained, this survives activity recreation, so onAttach builds it
     * once and afterwards only swaps its refresh listener.
     */
    private ShiftLogic shiftLogic;

    private ProgressBar progressBarCenter;
    private ProgressBar progressBarBottom;

    VodAdapter.PlayControlListener playControlListener;
    ShiftVodListRefreshable.VodListRefreshListener vodListRefreshListener;

    public VodListFragment() {
        Log.d("VodListFragment", "VodFragment()" + getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: the host must implement GlobView, and further down
        // VodListRefreshableManager, or attaching throws ClassCastException.
        globView = (GlobView) context;

        // Set to null when the host lacks the interface, so no reference to an earlier activity is
        // kept after recreation.
        if (context instanceof VodAdapter.PlayControlListener) {
            playControlListener = (VodAdapter.PlayControlListener) context;
        } else {
            playControlListener = null;
        }

        if (context instanceof VodListRefreshListener) {
            vodListRefreshListener = (VodListRefreshListener) context;
        } else {
            vodListRefreshListener = null;
        }

        ((VodListRefreshableManager)context).addRefreshable(VodListFragment.this);

        // A non-empty search text wins over the category, and null or "" falls back to the
        // category id. This choice is made only when shiftLogic is first built.
        String categorySearch = UtilsCore.getCurrentVodSearch(getContext());
        if (categorySearch != null && !categorySearch.isEmpty()) {
            if (shiftLogic == null) {
                shiftLogic = new ShiftLogic(vodListRefreshListener, categorySearch);
            } else {
                shiftLogic.setVodListRefreshListener(vodListRefreshListener);
            }
        } else {
            long categoryId = UtilsCore.getCurrentVodCategory(getContext());
            if (shiftLogic == null) {
                shiftLogic = new ShiftLogic(vodListRefreshListener, categoryId);
            } else {
                shiftLogic.setVodListRefreshListener(vodListRefreshListener);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps recyclerView, vodAdapter and shiftLogic alive across configuration changes, which
        // is what the reuse branch in onCreateView relies on.
        setRetainInstance(true);
        Log.d("VodListFragment", "onCreate" + getContext() + "\n" + VodListFragment.this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("VodFragment", "onCreateView" + getContext());
        View view = inflater.inflate(R.layout.vod_list_fragment, container, false);

        progressBarCenter = (ProgressBar) view.findViewById(R.id.vod_fragment_progressbar_center);
        // The center spinner stays visible until onMediaObjectsLoaded hides it.
        progressBarCenter.setVisibility(View.VISIBLE);
        progressBarBottom = (ProgressBar) view.findViewById(R.id.vod_fragment_progressbar_bottom);
        progressBarBottom.setVisibility(View.GONE);

        // On reuse, the list still belongs to the previous layout, so it is detached first, since
        // a view may have only one parent. The listener is re-set for the new host, and the center
        // spinner is hidden because the data is already loaded.
        if (recyclerView != null && vodAdapter != null) {
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);

            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vodAdapter.setPlayControlListener(playControlListener);
            vodAdapter.updateViews();
            onMediaObjectsLoaded();
        } else {
            recyclerView = new VodRecyclerView(getContext());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            vodAdapter = new VodAdapter(playControlListener);
            recyclerView.setAdapter(vodAdapter);
            recyclerView.setOnShowProgressBarListener(onShowProgressBarListener);

            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Runs only on the first build, giving ShiftLogic the list and adapter it loads pages
            // into.
            shiftLogic.onCreateView((AppTordanor) getActivity().getApplication(), VodListFragment.this , getContext(), recyclerView, vodAdapter);
        }

        return view;
    }

    /**
     * The bottom spinner is shown only while the list reports that more items must be loaded.
     */
    VodRecyclerView.OnShowProgressBarListener onShowProgressBarListener = new VodRecyclerView.OnShowProgressBarListener() {
        @Override
        public void onRefreshProgressBar() {
            Log.d("VOD", "Visibility Progressbar " + recyclerView.isLoadNeed());
            progressBarBottom.setVisibility(recyclerView.isLoadNeed() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void categoriesLoaded(List<Category> list) {

    }

    @Override
    public void onEmptyResponse(boolean b) {

    }

    @Override
    public int getItemsSize() {
        // Reports the adapter's current item count.
        return vodAdapter.getItemCount();
    }

    @Override
    public void onMediaObjectsLoaded() {
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    public void startedPagination(int i) {
        // Starting pagination again drops the items shown so far, so the new pages replace them.
        vodAdapter.clearData();
    }

    @Override
    public void onSearchChanged(String s) {

    }

    @Override
    public void getAnnouncement() {
        // globView is set in onAttach; the check skips forwarding when it was never set.
        if (globView != null) {
            globView.getAnnouncement();
        }
    }

    @Override
    public void onError(@Nullable Throwable throwable) {
        if (globView != null) {
            globView.onError(throwable);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (globView != null) {
            globView.onUnsuccessful(response);
        }
    }

    @Override
    public void refreshData(int startPage, int vodPositionInCategory) {
        // Delegates to ShiftLogic, which owns paging and the listener.
        shiftLogic.refreshData(startPage, vodPositionInCategory);
    }

    @Override
    public void setVodListRefreshListener(VodListRefreshListener vodListRefreshListener) {
        shiftLogic.setVodListRefreshListener(vodListRefreshListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("VodListFragment", "onDestroy() " + getFragmentManager().getFragments());
        // With a retained instance this runs only when the fragment is really removed, not on
        // rotation, so ShiftLogic is torn down once.
        shiftLogic.onDestroyVodView();
    }
}
