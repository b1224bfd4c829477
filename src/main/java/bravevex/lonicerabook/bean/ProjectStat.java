/*
 * Holds one project's income or expense for a period and its change from the previous period;
 * sorting puts total rows after the others.
 */
package bravevex.lonicerabook.bean;

import java.io.Serializable;

/**
 * 项目收支数据
 */
public class ProjectStat implements Comparable<ProjectStat>, Serializable {
    private static final long serialVersionUID = 1L;

    public long projectId;
    public String projectName;
    public TransactionType type;
    public double amount;
    /**
     * 比上一周期增长的额度
     */
    public double increaseAmount;
    /**
     * 相对比例
     */
    public double relativeRatio;
    public boolean isTotal;

    /**
     * Totals sort last; the rest by amount ascending, as CategoryStat.
     */
    @Override
    public int compareTo(ProjectStat another) {
        // Two totals or two non-totals fall through to the amount comparison.
        if (isTotal != another.isTotal) {
            return isTotal ? 1 : -1;
        }
        // Double.compare gives a consistent order even for NaN and -0.0.
        return Double.compare(amount, another.amount);
    }
}
