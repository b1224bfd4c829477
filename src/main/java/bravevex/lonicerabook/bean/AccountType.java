/*
 * Enumerates account kinds, each with a fixed integer code used as its stored form. It maps codes
 * back to constants and to localized display names.
 */
package bravevex.lonicerabook.bean;

import android.content.Context;

import bravevex.lonicerabook.R;

/**
 * 账户类型
 */
public enum AccountType {
	/**
	 * 现金
	 */
	CASH(0x01),

	/**
	 * 借记卡
	 */
	DEBIT(0x02),

	/**
	 * 信用卡
	 */
	CREDIT(0x03),

	/**
	 * 网络账户
	 */
	ONLINE(0x04),

	/**
	 * 预付杂费
	 */
	PREPAID(0x05),

	/**
	 * 投资账户
	 */
	INVEST(0x06),

	/**
	 * 应收款项
	 */
	RECEIVABLE(0x07),

	/**
	 * 应付款项
	 */
	PAYABLE(0x08);

	/**
	 * Code written out for storage and read back through valueOf(int), so changing a value breaks
	 * data already saved with the old one.
	 */
	public final int nativeInt;

	private AccountType(int nativeInt) {
		this.nativeInt = nativeInt;
	}

	/**
	 * Overloads the built-in valueOf(String) with a lookup by code. Any code outside 1 to 8 throws
	 * IllegalArgumentException rather than returning null.
	 */
	public static AccountType valueOf(int nativeInt) {
		AccountType result = null;
		switch (nativeInt) {
		case 0x01:
			result = CASH;
			break;
		case 0x02:
			result = DEBIT;
			break;
		case 0x03:
			result = CREDIT;
			break;
		case 0x04:
			result = ONLINE;
			break;
		case 0x05:
			result = PREPAID;
			break;
		case 0x06:
			result = INVEST;
			break;
		case 0x07:
			result = RECEIVABLE;
			break;
		case 0x08:
			result = PAYABLE;
			break;
		default:
			throw new IllegalArgumentException("unknown value:" + nativeInt);
		}

		return result;
	}

	/**
	 * Picks the string resource by nativeInt. Every constant has a case, so no valid constant
	 * reaches the default branch.
	 */
	public String getName(Context context) {
		String result = null;
		switch (nativeInt) {
		case 0x01:
			result = context.getResources().getString(R.string.app_cash);
			break;
		case 0x02:
			result = context.getResources().getString(R.string.app_debit_card);
			break;
		case 0x03:
			result = context.getResources().getString(R.string.app_credit_card);
			break;
		case 0x04:
			result = context.getResources().getString(R.string.app_online);
			break;
		case 0x05:
			result = context.getResources().getString(R.string.app_prepaid);
			break;
		case 0x06:
			result = context.getResources().getString(R.string.app_invest);
			break;
		case 0x07:
			result = context.getResources().getString(R.string.app_receivable);
			break;
		case 0x08:
			result = context.getResources().getString(R.string.app_payable);
			break;
		default:
			throw new IllegalArgumentException("unknown value:" + nativeInt);
		}

		return result;
	}

}
