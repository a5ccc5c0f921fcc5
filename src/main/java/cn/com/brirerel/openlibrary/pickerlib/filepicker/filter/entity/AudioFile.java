/*
 * Adds nothing to BaseFile but its own type. Its CREATOR rebuilds an AudioFile from a parcel
 * through BaseFile's reader, so a picker can return it in a parcelable list.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio file.
 */
public class AudioFile extends BaseFile {

    public AudioFile(String path, long size) {
        super(path, size);
    }

    protected AudioFile(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AudioFile> CREATOR = new Parcelable.Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
