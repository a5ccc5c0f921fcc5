package cn.com.brirerel.mooc.reader_deserted;

/**
 * Names the listener that changed reader view settings are given to.
 */
public class ViewerSettingsDialog {

    public interface OnViewerSettingsChange {
        void onViewerSettingsChange(ViewerSettings settings);
    }
}
