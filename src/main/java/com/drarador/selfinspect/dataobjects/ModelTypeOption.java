/*
 * Represents a selectable model-type option that carries an identifier, a display description, and
 * trade and retail prices, all as strings. It can be passed between Android components in a
 * Parcel. writeToParcel packs the four values into one string array, and the Parcel constructor,
 * reached through CREATOR, reads them back by position. Both must therefore keep the order
 * identifier, description, trade price, retail price.
 */
package com.drarador.selfinspect.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelTypeOption implements OptionInterface, Parcelable {

    final private String identifier, description, tradePrice, retailPrice;

    public ModelTypeOption(final String identifier, final String description, final String tradePrice, final String retailPrice) {
        this.identifier = identifier;
        this.description = description;
        this.tradePrice = tradePrice;
        this.retailPrice = retailPrice;
    }


    @Override
    public final String getIdentifier() {
        return identifier;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    public final String getTradePrice() {
        return this.tradePrice;
    }

    public final String getRetailPrice() {
        return this.retailPrice;
    }

    @Override
    public String toString() {
        // Returning the description lets an adapter that displays toString, such as ArrayAdapter,
        // show the option's readable text instead of the object reference.
        return getDescription();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.identifier, this.description, this.tradePrice, this.retailPrice});

    }

    public ModelTypeOption(Parcel in) {
        // Sized 4 to match the array written by writeToParcel; readStringArray fills the given
        // array in place.
        String[] data = new String[4];
        in.readStringArray(data);

        this.identifier = data[0];
        this.description = data[1];
        this.tradePrice = data[2];
        this.retailPrice = data[3];
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ModelTypeOption createFromParcel(Parcel source) {
            return new ModelTypeOption(source);
        }

        @Override
        public ModelTypeOption[] newArray(int size) {
            return new ModelTypeOption[size];
        }
    };
}
