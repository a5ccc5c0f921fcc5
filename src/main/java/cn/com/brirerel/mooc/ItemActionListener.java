package cn.com.brirerel.mooc;

/**
 * ItemClickListener under a second name, for classes whose own nested ItemClickListener hides it.
 */
public interface ItemActionListener extends ItemClickListener {
}
