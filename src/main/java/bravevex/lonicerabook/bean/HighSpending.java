package bravevex.lonicerabook.bean;

/**
 * 异常支出: an expense category whose spending this month is well above its usual level.
 */
public class HighSpending {
    public long categoryId;
    public String mCategoryName;
    public double mSpentAmount;
    public double mUsualAmount;
}
