package cn.com.brirerel.mooc.main_update;

/**
 * 主页各页请求切换页面：openCourseSearch 打开课程页的搜索，showPage 切到第 index 页，showCoursePage 切到课程页。
 */
public interface PageSwitchListener {
    public void openCourseSearch();

    public void showPage(int index);

    public void showCoursePage(String entry);
}
