/*
 * Serializable value object for one account book template, filled from the bundled template list.
 * Its coverUri and logoUri hold file URIs into the app's files directory.
 */
package bravevex.lonicerabook.assets;

import java.io.Serializable;

import bravevex.lonicerabook.db.accountbook.AccountBookType;

/**
 * 账本模板
 */
public class AccountBookTemplate implements Serializable {
	private static final long serialVersionUID = -6570837524988238266L;

	/**
	 * 名称
	 */
	public String name;

	/**
	 * 类型
	 */
	public AccountBookType type;

	/**
	 * 封面uri地址
	 */
	public String coverUri;

	/**
	 * Logo地址
	 */
	public String logoUri;

	/**
	 * 描述信息
	 */
	public String description;

}
