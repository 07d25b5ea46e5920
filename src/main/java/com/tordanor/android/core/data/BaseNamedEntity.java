/*
 * Adds a name to the id-keyed base entity. Equality still rests on the id alone, so the name never
 * affects equals or hashCode.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entity of the server with an id and a name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseNamedEntity extends BaseEntity {

    private String name;

    public BaseNamedEntity() {
    }

    /**
     * super(in) must come first because writeToParcel writes the id before the name.
     */
    protected BaseNamedEntity(Parcel in) {
        super(in);
        this.name = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
    }

    /**
     * Its own CREATOR, so unparcelling yields a BaseNamedEntity rather than a bare BaseEntity.
     */
    public static final Parcelable.Creator<BaseNamedEntity> CREATOR = new Parcelable.Creator<BaseNamedEntity>() {
        @Override
        public BaseNamedEntity createFromParcel(Parcel source) {
            return new BaseNamedEntity(source);
        }

        @Override
        public BaseNamedEntity[] newArray(int size) {
            return new BaseNamedEntity[size];
        }
    };
}
