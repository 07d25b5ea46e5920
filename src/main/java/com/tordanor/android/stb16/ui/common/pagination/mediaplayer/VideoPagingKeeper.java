/*
 * Caches loaded pages of media items keyed by page number, together with the total page count
 * reported by the most recent page. Pages arrive through addMediaData, either as a Content wrapper
 * whose metadata is derived from it or as a list plus metadata. Readers look items up by page and
 * position, or find which loaded page holds an item by media id.
 */
package com.tordanor.android.stb16.ui.common.pagination.mediaplayer;

import android.util.Log;
import android.util.SparseArray;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.List;

/**
 * Default keeper for paging data. Keeps loaded pages by page number for switching video from mediaplayer page
 */

public class VideoPagingKeeper<T extends MediaObject, C extends Content<T>>
        implements DataKeeper<C> {

    public static final String KEEPER_LOG = "keeper";

    private int totalPages;
    /**
     * Page number to item list; a page counts as loaded when its key maps to a non-null list.
     */
    private SparseArray<List<T>> mediaList = new SparseArray<>();

    @Override
    public void addMediaData(C data) {
        PageMetaData pageMetaData = PageMetaData.createFormContent(data);
        addMediaData(data.getContent(), pageMetaData);
    }

    public void addMediaData(List<T> data, PageMetaData pageMetaData) {
        int pageNum = pageMetaData.getNumber();
        // A page that arrives again replaces the earlier list, and totalPages always takes the
        // value from the latest metadata.
        mediaList.put(pageNum, data);
        totalPages = pageMetaData.getTotalPages();
        Log.d(KEEPER_LOG, " addMediaData data " + data
                + " metaData number " + pageMetaData.getNumber()
                + " mediaList " + mediaList.size());
    }

    private boolean isPageLoaded(int pageNum) {
        return mediaList.get(pageNum) != null;
    }

    public T getElement(int pageNum, int position) {
        T res = null;
        if (isPageLoaded(pageNum)) {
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
            if (elementInList.getMediaId() == element.getMediaId()) {
                return true;
            }
        }
        return false;
    }

    public List<T> getPageList(int num) {
        return mediaList.get(num);
    }

    public int getElementPageNum(T element) {
        int res = -1;
        // Only pages 0 to totalPages-1 are scanned, and unloaded ones are skipped; the first page
        // holding an item with the same media id wins.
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
        // Not finding the item throws AssertionError once any page is loaded; with nothing loaded
        // the result stays -1.
        if (res == -1 && mediaList != null && mediaList.size() > 0) {
            throw new AssertionError();
        }
        return res;
    }

}
