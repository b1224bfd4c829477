/*
 * Serializable totals for one year and month: amount earned, amount spent and the net, with
 * toString listing all five fields.
 */
package bravevex.lonicerabook.bean;

import java.io.Serializable;

public class CashflowStat implements Serializable {
	private static final long serialVersionUID = -7276305136132614437L;

	public int year;

	public int month;

	public double earnedAmount;

	public double spentAmount;

	/**
	 * 净流入
	 */
	public double numAmount;

	@Override
	public String toString() {
		return "CashflowStat [year=" + year + ", month=" + month + ", earnedAmount=" + earnedAmount
				+ ", spentAmount=" + spentAmount + ", numAmount=" + numAmount + "]";
	}

}
