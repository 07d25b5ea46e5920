/*
 * Supplies a fragment base that forwards error and announcement callbacks to its host activity and
 * takes part in a bottom-navigation screen manager. The manager calls the final onShow with its
 * filter, scroll and navigation collaborators; the fragment keeps them until
 * clearScreenViewManagerInterfaces drops them. showingState moves from CLEAR to PENDING_SHOW to
 * SHOW, and onForegroundShow runs only on that last step, once a context is attached. A show
 * requested before attachment therefore waits until onResume retries it. Subclasses put their
 * RecyclerView on onScrollListenerHideBottomBar to report scroll direction to the manager.
 */
package com.tordanor.android.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.mobile.ui.main.DataSynchronizable;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationDriver;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationFragmentItem;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterContainer;
import com.tordanor.android.mobile.ui.main.viewsmanager.VerticalListScrollListener;

import retrofit2.Response;

public abstract class BaseFragment extends Fragment implements GlobView, BottomNavigationFragmentItem {
  public static final String KEY_ARG_BOTTOM_NAVIGATION_MENU_ITEM_ID = "KEY_ARG_BOTTOM_NAVIGATION_MENU_ITEM_ID";

  protected DataSynchronizable dataSynchronizable;
  @Nullable
  protected ScreenLauncher screenLauncher;
  @Nullable
  protected FilterContainer filterContainer;

  @Nullable
  protected VerticalListScrollListener verticalListScrollListener;

  /**
   * Starts as CLEAR, so a resume before any onShow request does not trigger onForegroundShow.
   */
  private BottomNavigationFragmentItemState showingState = BottomNavigationFragmentItemState.CLEAR;
  @Nullable
  private BottomNavigationDriver bottomNavigationDriver;
  @Nullable
  private GlobView globView;

  public BaseFragment() {

  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.d("BaseFragment", "onActivityCreated " + this.getClass().getName());

  }

  @Override
  public void onResume() {
    super.onResume();
    // Completes a show that was requested while the fragment had no context.
    showIfNeedAndPossible();
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ScreenLauncher) {
      screenLauncher = (ScreenLauncher) context;
    }
    // The cast is unconditional, so the host activity must implement GlobView; the other two
    // interfaces are optional.
    globView = (GlobView) context;
    if (context instanceof DataSynchronizable) {
      dataSynchronizable = (DataSynchronizable) context;
    }
  }

  @Override
  public void getAnnouncement() {
    // globView is null after onDetach, so these forwarding calls do nothing once the fragment is
    // detached.
    if (globView != null) globView.getAnnouncement();
  }

  @Override
  public void onError(@Nullable Throwable throwable) {
    if (globView != null) globView.onError(throwable);
  }

  @Override
  public void onUnsuccessful(Response response) {
    if (globView != null) globView.onUnsuccessful(response);
  }

  public abstract boolean onDispatchEvent(MotionEvent event);

  @Override
  public BottomNavigationItem getBottomNavigationItem() {
    // Returns null when no arguments were set, so setBottomNavigationItem must be called first for
    // a menu item to be found.
    return getArguments() != null ? BottomNavigationItem.getBottomNavigationItemByItemMenuID(getArguments().getInt(KEY_ARG_BOTTOM_NAVIGATION_MENU_ITEM_ID)) : null;
  }

  public void setBottomNavigationItem(int itemmenuID) {
    // A new Bundle replaces any arguments set earlier, leaving only the menu item id.
    Bundle args = new Bundle();
    args.putInt(KEY_ARG_BOTTOM_NAVIGATION_MENU_ITEM_ID, itemmenuID);
    setArguments(args);
  }

  @Override
  public final BottomNavigationFragmentItem onShow(@NonNull FilterContainer filterContainer, @NonNull VerticalListScrollListener verticalListScrollListener, @NonNull BottomNavigationDriver bottomNavigationDriver) {
    Log.d("BaseFragment", "onForegroundShow() " + this.getClass().getName() + "  bottomNavigationDriver" + bottomNavigationDriver + "this=" + this);
    this.filterContainer = filterContainer;
    // Resets the shared search control each time this fragment is shown, so the previous screen's
    // search settings are not carried over.
    this.filterContainer.prepareSearchControl(null, false, null);
    this.bottomNavigationDriver = bottomNavigationDriver;
    this.verticalListScrollListener = verticalListScrollListener;

    // Highlights this fragment's menu item before onForegroundShow runs.
    bottomNavigationDriver.setItemSelection(getBottomNavigationItem());
    onShow();
    return this;
  }

  @Override
  public void onShow() {
    // Only marks the show as pending; it happens immediately if a context exists, otherwise on the
    // next onResume.
    showingState = BottomNavigationFragmentItemState.PENDING_SHOW;
    showIfNeedAndPossible();
  }

  @Override
  public void clearScreenViewManagerInterfaces() {
    // Back to CLEAR, so a later onResume will not call onForegroundShow until onShow is requested
    // again.
    showingState = BottomNavigationFragmentItemState.CLEAR;
    filterContainer = null;
    bottomNavigationDriver = null;
    verticalListScrollListener = null;
  }

  private void showIfNeedAndPossible() {
    if (getContext() == null || !BottomNavigationFragmentItemState.PENDING_SHOW.equals(showingState)) return;
    showingState = BottomNavigationFragmentItemState.SHOW;
    onForegroundShow();

  }

  protected abstract void onForegroundShow();

  @Override
  public void onDetach() {
    super.onDetach();
    globView = null;
  }

  /**
   * Reads verticalListScrollListener on every event, so it stops reporting after
   * clearScreenViewManagerInterfaces sets it to null.
   */
  protected RecyclerView.OnScrollListener onScrollListenerHideBottomBar = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);

      if (verticalListScrollListener != null
          && newState == RecyclerView.SCROLL_STATE_IDLE) {
        verticalListScrollListener.stopScrolling();
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      if (verticalListScrollListener != null) {
        Log.d("BaseFragment", "onScrolled " + dy);
        // Negative dy (content moving toward the top) reports scrollUP and positive dy reports
        // scrollDown; a dy of 0 reports nothing.
        if (dy < 0) {
          verticalListScrollListener.scrollUP();
        } else if (dy > 0) {
          verticalListScrollListener.scrollDown();
        }
      }
    }
  };
}
