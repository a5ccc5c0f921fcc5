/*
 * Adds nothing to BaseFile but its own type. Its CREATOR rebuilds a VideoFile from a parcel
 * through BaseFile's reader, so a picker can return it in a parcelable list.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video file.
 */
public class VideoFile extends BaseFile {

    public VideoFile(String path, long size) {
        super(path, size);
    }

    protected VideoFile(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<VideoFile> CREATOR = new Parcelable.Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
