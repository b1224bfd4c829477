/*
 * Models a transaction category that may sit under a parent, identified by id and ordered by
 * orderNumber. Constructors build a new visible, active category stamped with the current time,
 * rebuild one from JSON, or set only a name. The n- and m-prefixed fields are not read from JSON.
 * Equality uses id while sorting uses orderNumber, so equal categories may compare as different
 * and the reverse.
 */
package bravevex.lonicerabook.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易分类
 */
public class Category implements Comparable<Category>, Serializable {
	private static final long serialVersionUID = 9090035712799543606L;

	/**
	 * 分类ID
	 */
	public long id;

	/**
	 * 分类名称
	 */
	public String name;

	/**
	 * 交易分类类型
	 */
	public TransactionType type;

	/**
	 * 排序号
	 */
	public int orderNumber;

	/**
	 * 上级分类ID
	 */
	public long parentId;

	/**
	 * 是否已停用
	 */
	public boolean isDeprecated;

	/**
	 * 可见度
	 */
	public Visibility visibility;

	/**
	 * 创建时间
	 */
	public int createTime;

	/**
	 * 最后更新时间
	 */
	public int updateTime;

	/**
	 * 最后使用时间
	 */
	public int accessTime;

	/**
	 * Sets only the name: id stays 0, and type and visibility stay null.
	 */
	public Category(String name) {
		this.name = name;
	}

	// =================其他字段================

	/**
	 * 上级分类名称
	 */
	public String nParentName;

	/**
	 * 上级分类可见度
	 */
	public Visibility nParentVisibility;

	/**
	 * 子类数量
	 */
	public int nChildCount;

	/**
	 * 交易数量
	 */
	public int nTransactionCount;

	/**
	 * 上级预算金额
	 */
	public double mParentBudgetAmount;

	/**
	 * 预算金额下限
	 */
	public double mMinBudgetAmount;

	/**
	 * 预算金额上限
	 */
	public double mMaxBudgetAmount;

	/**
	 * 未编入预算的支出金额
	 */
	public double mUnbudgetedSpendingAmount;

	/**
	 * 选中标识，用于多选场合
	 */
	public boolean mSelected;

	/**
	 * 是否是创建类别（用于UI显示）
	 */
	public boolean mCreate;

	/**
	 * 是否是最近类别（用于UI显示）
	 */
	public boolean mRecent;

	public Category(long id, String name, TransactionType type, int orderNumber, long parentId) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.isDeprecated = false;
		this.orderNumber = orderNumber;
		this.parentId = parentId;
		this.visibility = Visibility.VISIBLE;

		// Seconds since the epoch cast to int, shared by the three timestamps.
		this.createTime = (int) (System.currentTimeMillis() / 1000);
		this.updateTime = this.createTime;
		this.accessTime = this.createTime;
	}

	public Category() {
	}

	public Category(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getLong("id");
		this.name = jsonObject.getString("name");
		this.type = TransactionType.valueOf(jsonObject.getInt("type"));
		this.isDeprecated = jsonObject.getBoolean("isDeprecated");
		this.orderNumber = jsonObject.getInt("orderNumber");
		this.parentId = jsonObject.getLong("parentId");
		this.visibility = Visibility.valueOf(jsonObject.getInt("visibility"));
		this.createTime = jsonObject.getInt("createTime");
		this.updateTime = jsonObject.getInt("updateTime");
		this.accessTime = jsonObject.getInt("accessTime");
	}

	/**
	 * Returns false for every Category; the method is not final, so a subclass can override it.
	 */
	public boolean isUncategorized() {
		return false;
	}

	@Override
	public int compareTo(Category another) {
		// Compares order numbers without subtraction, so large values cannot overflow. For
		// example, 3 against 7 gives -1.
		return this.orderNumber > another.orderNumber ? 1
				: this.orderNumber < another.orderNumber ? -1 : 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain Category with
		// the same id.
		if (getClass() != obj.getClass())
			return false;
		Category other = (Category) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
