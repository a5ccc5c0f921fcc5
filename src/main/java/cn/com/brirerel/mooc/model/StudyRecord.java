/*
 * Links a course and a material to a time span, a progress value, a duration and a name, read
 * through getters. setName is the only mutator.
 */
package cn.com.brirerel.mooc.model;

public class StudyRecord {

	private Course course;
	private long startTime;
	private Material material;
	private long endTime;
	private float progress;
    private long duration;
	private String name;

	/**
	 * The full form. Every field is set from the arguments.
	 */
	public StudyRecord(Course course, long startTime, Material material, long endTime, float progress, long duration, String name) {
		this.course = course;
		this.startTime = startTime;
		this.material = material;
		this.endTime = endTime;
		this.progress = progress;
        this.duration = duration;
        this.name = name;
	}

    /**
     * A short form for a named duration. course and material stay null, and the times and progress
     * stay 0.
     */
    public StudyRecord(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Course getCourse() {
        return course;
    }

    public long getStartTime() {

        return startTime;
    }

    public Material getMaterial() {
        return material;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getProgress() {
        return progress;
    }
}
