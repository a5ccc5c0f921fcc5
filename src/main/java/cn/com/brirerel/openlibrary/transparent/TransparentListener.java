package cn.com.brirerel.openlibrary.transparent;

/**
 * Told how opaque a TransparentRelativeLayout has become while its content scrolls; progress
 * runs from 0 (transparent) to 1 (opaque).
 */
public interface TransparentListener {
    /** The layout became fully transparent. */
    void onFadeOut(float progress);

    /** The layout became fully opaque. */
    void onFadeIn(float progress);

    /** Any change of progress. */
    void onScrollProgress(float progress);
}
