/*
 * Holds a reader's display settings (spread mode, scroll mode, font size and column gap) and turns
 * them into a JSONObject with the keys syntheticSpread, scroll, fontSize and columnGap. Both modes
 * are fixed at construction, and only font size and column gap have setters.
 */
package cn.com.brirerel.mooc.reader_deserted;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSettings{

    /**
     * Controls how pages are paired; toJSON writes these as "auto", "double" and "single".
     */
    public enum SyntheticSpreadMode {
        AUTO,
        DOUBLE,
        SINGLE
    }

    /**
     * toJSON writes these as "auto", "scroll-doc" and "scroll-continuous".
     */
    public enum ScrollMode {
        AUTO,
        DOCUMENT,
        CONTINUOUS
    }

    private SyntheticSpreadMode mSyntheticSpreadMode;

    private ScrollMode mScrollMode;

    private int mFontSize;

    private int mColumnGap;

    public ViewerSettings(SyntheticSpreadMode syntheticSpreadMode,
                          ScrollMode scrollMode, int fontSize, int columnGap) {
        mSyntheticSpreadMode = syntheticSpreadMode;
        mScrollMode = scrollMode;
        mFontSize = fontSize;
        mColumnGap = columnGap;
    }

    public int getColumnGap() {
        return mColumnGap;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public ScrollMode getScrollMode() {
        return mScrollMode;
    }

    public SyntheticSpreadMode getSyntheticSpreadMode() {
        return mSyntheticSpreadMode;
    }

    public void setmColumnGap(int mColumnGap) {
        this.mColumnGap = mColumnGap;
    }

    public void setmFontSize(int mFontSize) {
        this.mFontSize = mFontSize;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonSettings = new JSONObject();
        // Every current constant is mapped below, so sp is always replaced; a null mode instead
        // throws NullPointerException at the switch, so both modes must be set.
        String sp = "";

        switch (mSyntheticSpreadMode) {
            case AUTO:
                sp = "auto";
                break;
            case SINGLE:
                sp = "single";
                break;
            case DOUBLE:
                sp = "double";
                break;
            default:
                break;
        }

        jsonSettings.put("syntheticSpread", sp);

        String sc = "";

        switch (mScrollMode) {
            case AUTO:
                sc = "auto";
                break;
            case DOCUMENT:
                sc = "scroll-doc";
                break;
            case CONTINUOUS:
                sc = "scroll-continuous";
                break;
            default:
                break;
        }

        jsonSettings.put("scroll", sc);
        // Font size and column gap are written as plain numbers, exactly as last set through the
        // constructor or the setters.
        jsonSettings.put("fontSize", mFontSize);
        jsonSettings.put("columnGap", mColumnGap);

        return jsonSettings;
    }

    @Override
    public String toString() {
        return "ViewerSettings{" +
                "mSyntheticSpreadMode=" + mSyntheticSpreadMode +
                ", mScrollMode=" + mScrollMode +
                ", mFontSize=" + mFontSize +
                ", mColumnGap=" + mColumnGap +
                '}';
    }
}
