/*
 * Maps a channel or VOD category from the server's JSON and parcels it, nested sub-categories
 * included. The FilterItem methods expose its name and id to the filter lists.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A category of channels or VODs; VOD categories may hold sub-categories.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category extends BaseNamedEntity implements FilterItem, Parcelable {

    @Nullable
    private List<Category> subCategories;
    @Nullable
    private Long parentId;
    private int views;
    /**
     * Neither filled from JSON nor parcelled, so it is null after unparcelling; subCategories and
     * parentId are all that survive of the tree.
     */
    @JsonIgnore
    @Nullable
    private Category parentCategory;

    public Category() {
    }

    /**
     * Reads after the id and name from super(in), in writeToParcel's order. Sub-categories are
     * rebuilt recursively through CREATOR, and a null list or null parentId comes back as null.
     */
    protected Category(Parcel in) {
        super(in);
        this.subCategories = in.createTypedArrayList(Category.CREATOR);
        this.parentId = (Long) in.readValue(Long.class.getClassLoader());
        this.views = in.readInt();
    }

    @Nullable
    public List<Category> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(@Nullable List<Category> subCategories) {
        this.subCategories = subCategories;
    }

    @Nullable
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(@Nullable Long parentId) {
        this.parentId = parentId;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    @Nullable
    public Category getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(@Nullable Category parentCategory) {
        this.parentCategory = parentCategory;
    }

    @Override
    public CharSequence getItemName() {
        return getName();
    }

    @Override
    public long getItemId() {
        return getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes each sub-category with this same method, so a deep tree is
        // parcelled whole. writeValue keeps a null parentId distinct from 0.
        dest.writeTypedList(this.subCategories);
        dest.writeValue(this.parentId);
        dest.writeInt(this.views);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
