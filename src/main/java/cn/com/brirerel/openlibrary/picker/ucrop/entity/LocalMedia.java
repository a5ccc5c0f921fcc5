package cn.com.brirerel.openlibrary.picker.ucrop.entity;

import java.io.Serializable;

/**
 * A picture or video picked from the device: its file path.
 */
public class LocalMedia implements Serializable {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
