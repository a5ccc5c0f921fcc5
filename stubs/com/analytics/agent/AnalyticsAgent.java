// Stand-in for the analytics agent (com.analytics.agent.AnalyticsAgent), which is not served: nothing is recorded or sent.
package com.analytics.agent;

import android.content.Context;

public class AnalyticsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
