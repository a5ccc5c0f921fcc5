package cn.com.brirerel.mooc.reader_deserted.util;

import org.readium.sdk.android.Container;

import java.util.HashMap;
import java.util.Map;

/**
 * The opened books, by their container id, so screens can pass the id instead of the book.
 */
public class ContainerHolder {

    private static ContainerHolder instance;

    private final Map<Long, Container> containers = new HashMap<>();

    public static synchronized ContainerHolder getInstance() {
        if (instance == null) {
            instance = new ContainerHolder();
        }
        return instance;
    }

    public synchronized void put(long id, Container container) {
        containers.put(id, container);
    }

    public synchronized Container get(long id) {
        return containers.get(id);
    }

    /** The opened book whose default package this is, or null. */
    synchronized Container findByPackage(org.readium.sdk.android.Package bookPackage) {
        for (Container container : containers.values()) {
            if (container.getDefaultPackage() == bookPackage) {
                return container;
            }
        }
        return null;
    }
}
