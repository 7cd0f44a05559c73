/*
 * Represents an option with only an identifier and a description, like the model-type option but
 * without prices, that can travel in a Parcel. The two strings go out as a two-element array and
 * come back as index 0 and index 1. writeToParcel and the Parcel constructor must agree on that
 * order.
 */
package com.drarador.selfinspect.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

// Data-type used for a basic option
public final class SimpleOption implements OptionInterface, Parcelable {

    final String identifier, description;

    public SimpleOption(final String identifier, final String description){
        this.identifier = identifier;
        this.description = description;
    }

    public SimpleOption(Parcel in) {
        // Sized 2 to match the array written by writeToParcel, so index 0 is the identifier and
        // index 1 the description.
        String[] data = new String[2];
        in.readStringArray(data);

        this.identifier = data[0];
        this.description = data[1];
    }

    @Override
    public final String getIdentifier() {
        return identifier;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns the description so that list and spinner adapters built on toString show
        // readable text.
        return getDescription();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.identifier, this.description});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SimpleOption createFromParcel(Parcel source) {
            return new SimpleOption(source);
        }

        @Override
        public SimpleOption[] newArray(int size) {
            return new SimpleOption[size];
        }
    };
}
