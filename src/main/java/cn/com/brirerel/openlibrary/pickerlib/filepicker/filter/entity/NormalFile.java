/*
 * Adds nothing to BaseFile but its own type. Its CREATOR rebuilds a NormalFile from a parcel
 * through BaseFile's reader, so a picker can return it in a parcelable list.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document file.
 */
public class NormalFile extends BaseFile {

    public NormalFile(String path, long size) {
        super(path, size);
    }

    protected NormalFile(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NormalFile> CREATOR = new Parcelable.Creator<NormalFile>() {
        @Override
        public NormalFile createFromParcel(Parcel in) {
            return new NormalFile(in);
        }

        @Override
        public NormalFile[] newArray(int size) {
            return new NormalFile[size];
        }
    };
}
