/*
 * Stores pages of media objects in a SparseArray keyed by page number and finds which loaded page
 * holds an item by comparing media ids. Responses come in through addMediaData, which fills the
 * store. OnFirstMediaDataAdded fires when a page lands in an empty store, and OnLoadedPage fires
 * for every added page. totalPages comes from the latest page's metadata and bounds the search in
 * getElementPageNum. VideoPagingSwitcherLogic in this package steps between videos through the
 * package-private getters.
 */
package com.tordanor.android.core.ui.common.pagination.mediaplayer;

import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.List;

/**
 * Default keeper for paging data. Keeps loaded pages by page number for switching video from mediaplayer page
 */

public class VideoPagingKeeper<T extends MediaObject, C>
        implements DataKeeper<C> {

    /**
     * Called when a page is added while no page was stored yet.
     */
    public interface OnFirstMediaDataAdded {
        void onReadyForPlay();
    }

    public interface OnLoadedPage {
        void onLoadedPage();
    }

    public static final String KEEPER_LOG = "keeper";

    private int totalPages;
    /**
     * Key is the page number, value that page's items. Pages may arrive in any order and with
     * gaps.
     */
    private SparseArray<List<T>> mediaList = new SparseArray<>();
    @Nullable
    private OnFirstMediaDataAdded onFirstMediaDataAdded;
    @Nullable
    private OnLoadedPage onLoadedPage;

    public void setOnFirstMediaDataAdded(@Nullable OnFirstMediaDataAdded onFirstMediaDataAdded) {
        this.onFirstMediaDataAdded = onFirstMediaDataAdded;
    }

    public void setOnLoadedPage(@Nullable OnLoadedPage onLoadedPage) {
        this.onLoadedPage = onLoadedPage;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addMediaData(C data) {
        // Data is either a BaseResponseData wrapping Content, or Content itself; anything else
        // fails the cast.
        Content<T> content = (data instanceof BaseResponseData) ? ((BaseResponseData<Content<T>>) data).getPayload() : (Content<T>) data;
        // A null payload adds nothing and fires no callback.
        if (content == null) {
            return;
        }
        PageMetaData pageMetaData = PageMetaData.createFormContent(content);
        addMediaData(content.getContent(), pageMetaData);
    }

    public void addMediaData(List<T> data, PageMetaData pageMetaData) {
        // Read before the put, so only a page added to an empty store counts as the first.
        boolean isFirstData = mediaList.size() == 0;
        int pageNum = pageMetaData.getNumber();
        // The same page number again replaces the earlier list.
        mediaList.put(pageNum, data);
        // Overwritten by each page, so the latest response decides the page count.
        totalPages = pageMetaData.getTotalPages();
        Log.d(KEEPER_LOG, " addMediaData data " + data
                + " metaData number " + pageMetaData.getNumber()
                + " mediaList " + mediaList.size());
        if (isFirstData && onFirstMediaDataAdded != null) {
            onFirstMediaDataAdded.onReadyForPlay();
        }
        if (onLoadedPage != null) {
            onLoadedPage.onLoadedPage();
        }
    }

    private boolean isPageLoaded(int pageNum) {
        return mediaList.get(pageNum) != null;
    }

    public T getElement(int pageNum, int position) {
        T res = null;
        if (isPageLoaded(pageNum)) {
            // Position must lie within that page's list. An unloaded page gives null.
            res = mediaList.get(pageNum).get(position);
        }
        return res;
    }

    int getPageCount() {
        return totalPages;
    }

    List<T> getPageByNum(int pageNum) {
        return mediaList.get(pageNum);
    }

    private boolean isElementInList(List<T> list, T element) {
        for (T elementInList : list) {
            // Items match by media id rather than by the list's equals.
            if (elementInList.getMediaId() == element.getMediaId()) {
                return true;
            }
        }
        return false;
    }

    public List<T> getPageList(int num) {
        return mediaList.get(num);
    }

    /**
     * @return the number of the loaded page that holds the element, -1 if none does
     */
    public int getElementPageNumSafe(T element) {
        // Walks only loaded pages, in ascending key order, and returns the lowest page number
        // holding the element. A null element gives -1 rather than an exception.
        for (int i = 0; i < mediaList.size(); i++) {
            List<T> list = mediaList.valueAt(i);
            if (list != null && element != null && isElementInList(list, element)) {
                return mediaList.keyAt(i);
            }
        }
        return -1;
    }

    public int getElementPageNum(T element) {
        int res = -1;
        // Only pages 0 to totalPages - 1 are searched, so a page numbered outside that range is
        // never found.
        for (int i = 0; i < totalPages; i++) {
            if (mediaList.get(i) == null) {
                continue;
            }
            List<T> list = mediaList.get(i);
            if (isElementInList(list, element)) {
                res = i;
                break;
            }
        }
        // Returns -1 only when nothing is stored. If pages are stored but none holds the element,
        // it throws AssertionError.
        if (res == -1 && mediaList != null && mediaList.size() > 0) {
            throw new AssertionError();
        }
        return res;
    }

}
