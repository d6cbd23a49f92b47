/*
 * Rebuilds an IMProduct from a Parcel by reading four strings into a new instance. It also sizes
 * the arrays that the platform's parcel code asks for.
 */
package com.valsaro.im.xmppsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an IMProduct back in the order IMProduct.writeToParcel wrote it.
 */
class IMProductCreator implements Parcelable.Creator<IMProduct> {

    @Override
    public IMProduct createFromParcel(Parcel source) {
        IMProduct product = new IMProduct();
        // Parcel strings carry no keys, so reading them in another order would silently put each
        // value in the wrong field, such as a price in imageUrl.
        product.title = source.readString();
        product.imageUrl = source.readString();
        product.price = source.readString();
        product.url = source.readString();
        return product;
    }

    @Override
    public IMProduct[] newArray(int size) {
        return new IMProduct[size];
    }
}
