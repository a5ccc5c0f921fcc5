package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载数据
 */

public class MaterialPage implements Serializable {
	/**
	 * 页码
	 */
	public int page;
	/**
	 * 总数量
	 */
	public int total;
	/**
	 * 是否加载完成
	 */
	public boolean finished;
	/**
	 * 课件列表
	 */
	public List<Material> materials = new ArrayList<>();
	/**
	 * As a row of the cache list: its download state, edit mode (3 selecting, 4 browsing) and
	 * whether it is selected, as Course keeps them.
	 */
	public int cacheStatus;
	public int editMode;
	public boolean selected;
}
