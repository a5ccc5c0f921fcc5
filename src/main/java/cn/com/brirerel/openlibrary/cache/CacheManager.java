package cn.com.brirerel.openlibrary.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's key-value store: strings and Serializable objects, one file a key under the app's files
 * folder, each with an optional lifetime in seconds after which it reads as absent.
 */
public class CacheManager {

    private static CacheManager instance;

    private final File folder;

    private CacheManager(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        File folder = new File(context.getApplicationContext().getFilesDir(), "cache_manager");
        if (instance == null || !instance.folder.equals(folder)) {
            instance = new CacheManager(folder);
        }
        return instance;
    }

    public void put(String key, String value) {
        put(key, (Serializable) value, -1);
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    /**
     * Stores the value; with saveSeconds > 0 it expires that many seconds from now.
     */
    public synchronized void put(String key, Serializable value, int saveSeconds) {
        long expiry = saveSeconds > 0 ? System.currentTimeMillis() + saveSeconds * 1000L : -1;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeLong(expiry);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the user's status under "status", as the other values are kept. */
    public void setStatus(String status) {
        put("status", status);
    }

    public String getString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long expiry = in.readLong();
            if (expiry > 0 && System.currentTimeMillis() > expiry) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    private File fileOf(String key) {
        return new File(folder, String.valueOf(key.hashCode()));
    }
}
