/*
 * Base model with a long id that gives subclasses id-based equality and parcels the id before any
 * subclass field.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entity of the server, known by its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseEntity implements Parcelable {

    private long id;

    public BaseEntity() {
    }

    protected BaseEntity(Parcel in) {
        this.id = in.readLong();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equal only for the same concrete class and id. A Category and a BaseNamedEntity with id
        // 5 differ, but two Categories with id 5 and different names are equal.
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((BaseEntity) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int: id 0x100000001 gives 0x100000001 ^ 1 = 0x100000000,
        // which casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
    }

    public static final Parcelable.Creator<BaseEntity> CREATOR = new Parcelable.Creator<BaseEntity>() {
        @Override
        public BaseEntity createFromParcel(Parcel source) {
            return new BaseEntity(source);
        }

        @Override
        public BaseEntity[] newArray(int size) {
            return new BaseEntity[size];
        }
    };
}
