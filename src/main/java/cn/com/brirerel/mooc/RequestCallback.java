/*
 * Every method has an empty body, so an outcome that a subclass does not override is ignored.
 */
package cn.com.brirerel.mooc;

/**
 * 请求回调：成功、失败码、异常。子类只覆盖用到的方法。
 */
public abstract class RequestCallback {
    public void onSuccess(Object result) {
    }

    public void onFail(int code) {
    }

    public void onError(Exception e) {
    }
}
