package cn.com.brirerel.mooc.view;

/**
 * Marks an adapter whose items can be chosen in a tag view.
 */
public interface Selectable {
}
