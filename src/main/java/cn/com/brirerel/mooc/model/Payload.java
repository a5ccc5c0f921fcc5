/*
 * Carries an int status and code with untyped data and extra objects, which readers have to cast.
 */
package cn.com.brirerel.mooc.model;

public class Payload {
    public int status;
    public Object data;
    public Object extra;
    public int code;
}
