package cn.com.brirerel.mooc.download.library;

/**
 * A snapshot of one download task for lists: name, id, whether it runs and its sizes.
 */
public class DownloadTask2 {
    private String fileName;
    private String taskId;
    private boolean running;
    private boolean selected;
    private long fileSize;
    private long downloadSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * Whole percent of the file downloaded, 0 while the size is unknown.
     */
    public int getProgress() {
        return fileSize > 0 ? (int) (downloadSize * 100 / fileSize) : 0;
    }
}
