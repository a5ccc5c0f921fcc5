/*
 * Carries one play-list entry between Android components as a Parcelable. The public constructor
 * fills the five address and name fields, and the other fields are filled by the setters or by
 * direct writes. writeToParcel and the Parcel constructor copy all sixteen fields in the same
 * fixed order. CREATOR is the hook Android calls to rebuild single items and arrays of them from a
 * parcel.
 */
package cn.com.brirerel.mooc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a play list: a video or audio material of a course, with what the players keep
 * about it (position, durations, download state).
 */
public class PlayItem implements Parcelable {

    public String url;              // 播放地址
    public String videoUrl;         // 下载地址，其md5为本地文件名
    public String title;            // 课程名字
    public String name;             // 资料名字
    public String courseUrl;        // 课程地址
    public String courseId;
    public String materialId;
    public String playId;
    public String screenshot;
    public String size;
    /** 0 not playable, 1 document, 2 video, 3 audio. */
    public int type;
    /** 100 downloaded, 101 deleted, 102 download failed. */
    public int downloadStatus;
    public long totalTime;
    public long savedDuration;
    /** Last played position in ms. */
    public long position;
    public long duration;

    /**
     * Fills only the address and name fields. The ids, type, download state and times keep Java
     * defaults (null or 0) until something sets them.
     */
    public PlayItem(String url, String videoUrl, String title, String name, String courseUrl) {
        this.url = url;
        this.videoUrl = videoUrl;
        this.title = title;
        this.name = name;
        this.courseUrl = courseUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the ten strings, then the
     * two ints, then the four longs. Adding or moving a field means changing both methods the same
     * way, or every later field is read from the wrong slot.
     */
    protected PlayItem(Parcel in) {
        url = in.readString();
        videoUrl = in.readString();
        title = in.readString();
        name = in.readString();
        courseUrl = in.readString();
        courseId = in.readString();
        materialId = in.readString();
        playId = in.readString();
        screenshot = in.readString();
        size = in.readString();
        type = in.readInt();
        downloadStatus = in.readInt();
        totalTime = in.readLong();
        savedDuration = in.readLong();
        position = in.readLong();
        duration = in.readLong();
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(courseUrl);
        dest.writeString(courseId);
        dest.writeString(materialId);
        dest.writeString(playId);
        dest.writeString(screenshot);
        dest.writeString(size);
        dest.writeInt(type);
        dest.writeInt(downloadStatus);
        dest.writeLong(totalTime);
        dest.writeLong(savedDuration);
        dest.writeLong(position);
        dest.writeLong(duration);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this static field. Android calls it to rebuild items, and
     * arrays of items, from a parcel.
     */
    public static final Creator<PlayItem> CREATOR = new Creator<PlayItem>() {
        @Override
        public PlayItem createFromParcel(Parcel in) {
            return new PlayItem(in);
        }

        @Override
        public PlayItem[] newArray(int size) {
            return new PlayItem[size];
        }
    };
}
