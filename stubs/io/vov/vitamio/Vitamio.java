// Stand-in for Vitamio (Vitamio), which is not served: playback goes through the platform's own player.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /** True: the platform player needs no decoder libraries unpacked first. */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
