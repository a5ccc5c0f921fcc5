/*
 * Holds a file's path, its name (the part of the path after the last slash) and its size.
 * writeToParcel and the Parcel constructor must keep the same order of path, name, size.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file offered by a file picker: path, name and size in bytes.
 */
public abstract class BaseFile implements Parcelable {
    private String path;
    private String name;
    private long size;

    protected BaseFile(String path, long size) {
        this.path = path;
        // lastIndexOf returns -1 when there is no slash, so a bare path is its own name. For
        // example, "a.mp3" gives "a.mp3", and "/music/a.mp3" also gives "a.mp3".
        this.name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        this.size = size;
    }

    protected BaseFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
    }
}
