/*
 * Shared defaults; patternVisibleDefault is the fallback for the trackway-visibility preference.
 */
package cn.com.brirerel.mooc.pattern.store;

public class PatternConfig {
    public static final Boolean patternVisibleDefault = true;
    public static final String defaultKey = null;
}
