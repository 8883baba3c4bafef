/*
 * Wraps one evidence path so it can be passed as a Parcelable, for example inside a Bundle.
 * writeToParcel writes the single string and CREATOR reads it back into a new instance. If fields
 * are added, the write and read order must stay in step.
 */
package com.cyrivia.otc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Evidence implements Parcelable {
    private String eviPath;

    public Evidence() {
    }

    public Evidence(String eviPath) {
        this.eviPath = eviPath;
    }

    public String getEviPath() {
        return eviPath;
    }

    public void setEviPath(String path) {
        eviPath = path;
    }

    @Override
    public String toString() {
        // Falls back to Object's text of class name and hash, not the path.
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        dest. writeString(eviPath);
    }
    public static final Parcelable.Creator<Evidence> CREATOR = new Creator<Evidence>() {
        @Override
        public Evidence createFromParcel( Parcel source) {
            Evidence copy = new Evidence();
            copy. eviPath = source. readString();
            return copy;
        }
        @Override
        public Evidence[] newArray( int size) {
            return new Evidence[size];
        }
    };
}
