package cn.com.brirerel.mooc.event;

/**
 * Marker event: a course's exercises were downloaded, screens showing them refresh.
 */
public class ExerciseUpdateEvent {
}
