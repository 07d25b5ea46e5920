/*
 * Holds paging counts for a list result (the current page number, element totals and page count)
 * and passes them between Android components as a Parcel, while createFormContent lifts the counts
 * from a Content page.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageMetaData implements Parcelable {

    private int number;

    private int totalElements;

    private int totalPages;

    private int numberOfElements;

    public PageMetaData() {

    }

    /**
     * Copies the four counts from the page content one to one; content must be non-null, and no
     * totals are recomputed, so the copy reports whatever the source reports.
     */
    public static PageMetaData createFormContent(Content<? extends MediaObject> content){
        PageMetaData pageMetaData = new PageMetaData();
        pageMetaData.setNumber(content.getNumber());
        pageMetaData.setTotalElements(content.getTotalElements());
        pageMetaData.setTotalPages(content.getTotalPages());
        pageMetaData.setNumberOfElements(content.getNumberOfElements());
        return pageMetaData;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Debug text with all four counts, such as " number 0 numberOfElements 20 totalElements 45
     * totalPages 3".
     */
    @Override
    public String toString() {
        return " number " + number +
                " numberOfElements " + numberOfElements +
                " totalElements " + totalElements +
                " totalPages " + totalPages;
    }

    /**
     * Writes number, totalElements, totalPages and numberOfElements in that order, and the Parcel
     * constructor reads them back in the same order; swapping either side would silently mix up
     * the counts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.number);
        dest.writeInt(this.totalElements);
        dest.writeInt(this.totalPages);
        dest.writeInt(this.numberOfElements);
    }

    /**
     * Every field is a plain int, so no null markers are needed, unlike the enum fields of
     * LibraryRecord.
     */
    protected PageMetaData(Parcel in) {
        this.number = in.readInt();
        this.totalElements = in.readInt();
        this.totalPages = in.readInt();
        this.numberOfElements = in.readInt();
    }

    public static final Parcelable.Creator<PageMetaData> CREATOR = new Parcelable.Creator<PageMetaData>() {
        @Override
        public PageMetaData createFromParcel(Parcel source) {
            return new PageMetaData(source);
        }

        @Override
        public PageMetaData[] newArray(int size) {
            return new PageMetaData[size];
        }
    };
}
