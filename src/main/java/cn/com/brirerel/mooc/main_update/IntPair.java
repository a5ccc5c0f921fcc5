/*
 * Serializable holder for two public mutable ints, first and second, with no behavior.
 */
package cn.com.brirerel.mooc.main_update;

import java.io.Serializable;

public class IntPair implements Serializable {
    public int first;
    public int second;
}
