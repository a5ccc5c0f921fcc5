/*
 * Callback with a single no-argument method, execute, that callers invoke to run a refresh.
 */
package cn.com.brirerel.mooc.main_update;

/**
 * 刷新函数的接口
 */
public interface Refreshable {
	void execute();
}
