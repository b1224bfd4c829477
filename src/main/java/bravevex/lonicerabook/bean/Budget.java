/*
 * Holds a spending limit for one category, keyed by categoryId, plus fields computed for display
 * such as the used and remaining amounts.
 */
package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预算
 */
public class Budget {
	/**
	 * ID
	 */
	public long id;

	/**
	 * 预算分类ID
	 */
	public long categoryId;

	/**
	 * 预算金额
	 */
	public double amount;

	// =================其他字段================

	/**
	 * 是否有上级预算
	 */
	public boolean nHasParentBudget;

	/**
	 * 预算分类名称
	 */
	public String nCategoryName;

	/**
	 * 父预算分类ID
	 */
	public long nParentCategoryId;

	/**
	 * 预算分类可见度
	 */
	public Visibility nCategoryVisibility;

	/**
	 * 父预算分类名称
	 */
	public String nParentCategoryName;

	/**
	 * 已使用预算额度
	 */
	public double nUsedAmount;

	/**
	 * 预算已使用比例
	 */
	public double nUsedRatio;

	/**
	 * 预算剩余额度
	 */
	public double nLeftAmount;

	/**
	 * 预算分类是否已停用
	 */
	public boolean nCategoryIsDeprecated;

	/**
	 * 排序号
	 */
	public int nOrderNumber;

	public Budget() {
	}

	public Budget(long id, long categoryId, double amount) {
		this.id = id;
		this.categoryId = categoryId;
		this.amount = amount;
	}

	/**
	 * Reads only id, categoryId and amount, each required. The display fields keep their defaults
	 * of false, zero or null.
	 */
	public Budget(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getLong("id");
		this.categoryId = jsonObject.getLong("categoryId");
		this.amount = jsonObject.getDouble("amount");
	}

}
