/*
 * Downloads the user's account-book data through an authorized request and converts the "userData"
 * object into one AccountBookData. Each top-level array (accounts, transactions, categories, tags,
 * transaction tags, budgets, bills, projects) becomes a list of its bean. A missing key leaves
 * that field as AccountBookData initialises it. Merchants have no array of their own; they are
 * derived from the merchant names on transactions and given local ids.
 */
package bravevex.lonicerabook.request.user;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountBookData;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Merchant;
import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionTag;
import bravevex.lonicerabook.request.AuthorizeRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户数据接口
 * 
 * 
 */
public class UserDataRequest extends AuthorizeRequest<AccountBookData> {

	public void setVersionCode(long versionCode) {
		addParam("versionCode", String.valueOf(versionCode));
	}


	@Override
	public AccountBookData createObjectFrom(int resultCode, Object object) throws Exception {
		AccountBookData userData = null;
		// A non-200 code or a non-object body yields null, as does a body without "userData".
		if (resultCode == 200 && object != null && object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			userData = parseUserData(jsonObject);
		}
		return userData;
	}

	@Override
	public String getPath() {
		return "/user/userData";
	}

	private AccountBookData parseUserData(JSONObject object) throws Exception {
		AccountBookData userData = null;
		if (object.has("userData")) {
			JSONObject jsonUserData = object.getJSONObject("userData");
			// The base currency defaults to the device locale's currency. For a locale without a
			// supported country the field keeps the value AccountBookData initialises it with.
			userData = new AccountBookData();

			// 基础货币码
			try {
				userData.baseCurrencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
			} catch (IllegalArgumentException e) {
				// 区域没有受支持的国家，保持初始值
			}
			// When books exist, the first book's currency code overrides the locale default and
			// any later books are ignored. A first book without "currencyCode" makes getString
			// throw.
			if (jsonUserData.has("books")) {
				JSONArray jsonBooks = jsonUserData.getJSONArray("books");
				if (jsonBooks.length() > 0) {
					JSONObject jsonBook = jsonBooks.getJSONObject(0);
					userData.baseCurrencyCode = jsonBook.getString("currencyCode");
				}
			}

			// 账户
			if (jsonUserData.has("accounts")) {
				userData.accounts = new ArrayList<Account>();
				JSONArray jsonAccounts = jsonUserData.getJSONArray("accounts");
				for (int i = 0; i < jsonAccounts.length(); i++) {
					userData.accounts.add(new Account(jsonAccounts.getJSONObject(i)));
				}
			}

			// 交易记录
			if (jsonUserData.has("transactions")) {
				userData.transactions = new ArrayList<Transaction>();

				// key 是商户名称
				Map<String, Merchant> merchantMap = new HashMap<String, Merchant>();
				// nSeq merchant的序列号
				long nSeq = 10000;

				// Each distinct non-empty merchant name gets the next id from 10000, in order of
				// first appearance, and transactions with the same name share that id. E.g. the
				// names "A", "B", "A" give ids 10000, 10001, 10000.
				JSONArray jsonTransactions = jsonUserData.getJSONArray("transactions");
				for (int i = 0; i < jsonTransactions.length(); i++) {
					Transaction transaction = new Transaction(jsonTransactions.getJSONObject(i));

					// Transactions with a null or empty merchant name keep whatever merchantId the
					// Transaction constructor set.
					if (!TextUtils.isEmpty(transaction.nMerchant)) {
						// 处理商户
						Merchant merchant = merchantMap.get(transaction.nMerchant);
						if (merchant == null) {
							merchant = new Merchant(nSeq, transaction.nMerchant);
							// 构建merchantMap
							merchantMap.put(transaction.nMerchant, merchant);
							nSeq++;
						}
						transaction.merchantId = merchant.id;
					}

					userData.transactions.add(transaction);
				}

				// 构建merchants
				if (!merchantMap.isEmpty()) {
					// The list follows HashMap iteration order, not id order. When no transaction
					// names a merchant, merchants is left untouched.
					userData.merchants = new ArrayList<Merchant>(merchantMap.values());
				}

			}

			// 分类
			if (jsonUserData.has("categories")) {
				userData.categories = new ArrayList<Category>();
				JSONArray jsonCategories = jsonUserData.getJSONArray("categories");
				for (int i = 0; i < jsonCategories.length(); i++) {
					userData.categories.add(new Category(jsonCategories.getJSONObject(i)));
				}
			}

			// 标签信息
			if (jsonUserData.has("tags")) {
				userData.tags = new ArrayList<Tag>();
				JSONArray jsonTags = jsonUserData.getJSONArray("tags");
				for (int i = 0; i < jsonTags.length(); i++) {
					userData.tags.add(new Tag(jsonTags.getJSONObject(i)));
				}
			}

			// 交易标签
			if (jsonUserData.has("transactionTags")) {
				userData.transactionTags = new ArrayList<TransactionTag>();
				JSONArray jsonTransactionTags = jsonUserData.getJSONArray("transactionTags");
				for (int i = 0; i < jsonTransactionTags.length(); i++) {
					// Transaction tag ids come from array position: 10000 for the first, 10001 for
					// the second and so on. If the server reorders the array, the same tag gets a
					// different id.
					userData.transactionTags.add(new TransactionTag(10000L + i, jsonTransactionTags
							.getJSONObject(i)));
				}
			}

			// 预算
			if (jsonUserData.has("budgets")) {
				userData.budgets = new ArrayList<Budget>();
				JSONArray jsonBudgets = jsonUserData.getJSONArray("budgets");
				for (int i = 0; i < jsonBudgets.length(); i++) {
					userData.budgets.add(new Budget(jsonBudgets.getJSONObject(i)));
				}
			}

			// 定时记账
			if (jsonUserData.has("bills")) {
				userData.bills = new ArrayList<Bill>();
				JSONArray jsonBills = jsonUserData.getJSONArray("bills");
				for (int i = 0; i < jsonBills.length(); i++) {
					userData.bills.add(new Bill(jsonBills.getJSONObject(i)));
				}
			}

			// 项目
			if (jsonUserData.has("projects")) {
				userData.projects = new ArrayList<Project>();
				JSONArray jsonProjects = jsonUserData.getJSONArray("projects");
				for (int i = 0; i < jsonProjects.length(); i++) {
					userData.projects.add(new Project(jsonProjects.getJSONObject(i)));
				}
			}

		}
		// Null only when the reply has no "userData" object.
		return userData;
	}

}
