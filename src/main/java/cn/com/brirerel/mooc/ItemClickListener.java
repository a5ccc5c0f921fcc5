/*
 * One callback lets a row report different kinds of click through the action code.
 */
package cn.com.brirerel.mooc;

/**
 * 列表项点击监听器：action 是点击的动作码，position 是项的位置
 */
public interface ItemClickListener {
    public void onClick(int action, int position);
}
