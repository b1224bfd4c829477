/*
 * Holds one account's stored fields plus figures computed for display. Constructors either create
 * a new account stamped with the current time or rebuild one from JSON. toJSONObject writes the
 * same eleven keys the JSON constructor reads. Equality and hashing use only id.
 */
package bravevex.lonicerabook.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 8166901030221556805L;

	/**
	 * 账户ID
	 */
	public long id;

	/**
	 * 账户名称
	 */
	public String name;

	/**
	 * 账户类型
	 */
	public AccountType type;

	/**
	 * 账户余额
	 */
	public double balance;

	/**
	 * 创建时间（时间戳，单位是s）
	 */
	public int createTime;

	/**
	 * 账户余额发生变动的时间（时间戳，单位是s）
	 */
	public int balanceTime;

	/**
	 * 最近更新时间（时间戳，单位是s）
	 */
	public int updateTime;

	/**
	 * 最近使用时间（时间戳，单位是s）
	 */
	public int accessTime;

	/**
	 * 该账户下的流水记录是否已被隐藏
	 */
	public boolean isHidden;

	/**
	 * 账户币种
	 */
	public String currencyCode;

	/**
	 * 账户可见度
	 */
	public Visibility visibility = Visibility.VISIBLE;

	// =================其他字段（不参与JSON序列化）================

	/**
	 * 以账本基础币种表示的账户余额
	 */
	public double nBaseRealBalance;

	/**
	 * 实际的账户余额，以账户币种表示
	 */
	public double nRealBalance;

	/**
	 * 流入记录总金额，以账户币种表示
	 */
	public double nFlowin;

	/**
	 * 流出记录总金额，以账户币种表示
	 */
	public double nFlowout;

	/**
	 * 记录总数
	 */
	public int nNumTransactions;

	/**
	 * 跨币种记录数量
	 */
	public int nNumForeignTransactions;

	public Account() {
	}

	public Account(long id, String name, AccountType type, double balance,
			Visibility visibility, String currencyCode) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.balance = balance;
		// Seconds since the epoch cast to int. All four timestamps share this value, so a new
		// account starts as just created, updated, balanced and used.
		this.createTime = (int) (System.currentTimeMillis() / 1000);
		this.updateTime = this.createTime;
		this.balanceTime = this.createTime;
		this.accessTime = this.createTime;
		this.visibility = visibility;
		this.currencyCode = currencyCode;
	}

	public Account(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getLong("id");
		this.name = jsonObject.getString("name");
		// Type and visibility are stored as their nativeInt codes, and AccountType.valueOf throws
		// IllegalArgumentException for an unknown code.
		this.type = AccountType.valueOf(jsonObject.getInt("type"));
		this.createTime = jsonObject.getInt("createTime");
		this.balanceTime = jsonObject.getInt("balanceTime");
		this.updateTime = jsonObject.getInt("updateTime");
		this.accessTime = jsonObject.getInt("accessTime");
		// Every key is required: a missing key makes its getter throw JSONException.
		this.isHidden = jsonObject.getBoolean("isHidden");
		this.balance = jsonObject.getDouble("balance");
		this.currencyCode = jsonObject.getString("currencyCode");
		this.visibility = Visibility
				.valueOf(jsonObject.getInt("visibility"));
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", this.id);
		jsonObject.put("name", this.name);
		// A null type or visibility makes these lines throw NullPointerException, and the no-arg
		// constructor leaves type null.
		jsonObject.put("type", this.type.nativeInt);
		jsonObject.put("createTime", this.createTime);
		jsonObject.put("balanceTime", this.balanceTime);
		jsonObject.put("updateTime", this.updateTime);
		jsonObject.put("accessTime", this.accessTime);
		jsonObject.put("isHidden", this.isHidden);
		jsonObject.put("balance", this.balance);
		jsonObject.put("currencyCode", this.currencyCode);
		jsonObject.put("visibility", this.visibility.nativeInt);
		return jsonObject;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XOR of its high and low halves, matching equals,
		// which compares id only. For example, id 5 hashes to 31 + 5 = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance with the same id is not equal.
		if (getClass() != obj.getClass())
			return false;
		Account other = (Account) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
