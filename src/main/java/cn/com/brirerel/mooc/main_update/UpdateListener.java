package cn.com.brirerel.mooc.main_update;

/**
 * 主页各页请求切换页面：onStart 打开课程页的搜索，onProgress 切到第 index 页，onSelect 切到课程页。
 */
public interface UpdateListener {
    public void onStart();

    public void onProgress(int index);

    public void onSelect(String entry);
}
