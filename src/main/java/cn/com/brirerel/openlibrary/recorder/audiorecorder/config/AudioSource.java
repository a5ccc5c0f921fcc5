/*
 * Audio inputs a recorder can use; each maps to the integer source code passed to the recorder
 * configuration.
 */
package cn.com.brirerel.openlibrary.recorder.audiorecorder.config;

public enum  AudioSource {
    MIC,
    CAMCORDER;

    private AudioSource() {
    }

    public int getSourceValue() {
        switch(this) {
            case MIC:
                return 1;
            case CAMCORDER:
                return 5;
            default:
                return 1;
        }
    }
}
