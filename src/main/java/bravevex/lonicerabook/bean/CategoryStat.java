/*
 * Carries the total and transaction count for one category in a period, used as a sortable row in
 * statistics.
 */
package bravevex.lonicerabook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收支分类数据
 */
public class CategoryStat implements Serializable, Comparable<CategoryStat> {
	private static final long serialVersionUID = -4024295463023339840L;

	public long categoryId;

	public long parentCategoryId;

	public String categoryName;

	public TransactionType type;

	/**
	 * 总额
	 */
	public double amount;

	/**
	 * 交易笔数
	 */
	public int numTransactions;

	/**
	 * 比上一周期增长的额度
	 */
	public double increaseAmount;

	/**
	 * 相对比例
	 */
	public double relativeRatio;

	/**
	 * 年份
	 */
	public int year;

	/**
	 * 月份
	 */
	public int month;

	/**
	 * 是否是总额
	 */
	public boolean isTotal;

	/**
	 * 是否是其他
	 */
	public boolean isOther;

	/**
	 * 该分类下（包括子分类）的所有分类id
	 */
	public List<Long> categoryIds;

	@Override
	public int compareTo(CategoryStat another) {
		// A total row sorts after any non-total row. Other pairs compare by type code, then by
		// amount ascending, so amounts 50 and 80 of the same type sort 50 first.
		if (isTotal && !another.isTotal) {
			return 1;
		}

		if (another.isTotal && !isTotal) {
			return -1;
		}

		if (this.type != another.type) {
			return this.type.nativeInt > another.type.nativeInt ? 1
					: this.type.nativeInt < another.type.nativeInt ? -1 : 0;
		}

		return this.amount > another.amount ? 1 : this.amount < another.amount ? -1 : 0;
	}

}
