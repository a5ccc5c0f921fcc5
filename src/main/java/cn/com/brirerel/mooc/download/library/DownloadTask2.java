package cn.com.brirerel.mooc.download.library;

/**
 * A snapshot of one download task for lists: name, id, whether it runs and its sizes.
 */
public class DownloadTask2 {
    private String fileName;
    private String taskId;
    private boolean running;
    private long fileSize;
    private long downloadSize;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
