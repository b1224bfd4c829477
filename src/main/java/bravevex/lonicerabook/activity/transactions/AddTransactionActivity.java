/*
 * Lets the user enter one expense, income or transfer and save it through TransactionDao. Most
 * screen state sits in pointer, a Project cached per type in projectMap. point picks it from the
 * cache or the best match for the amount and time. adjustProject fills its type, accounts,
 * category and amount sign from the project, remembered preferences and database defaults.
 * adjustCurrencyAndRate then derives currency codes and rates for the base, account, out and in
 * currencies. refreshView writes every label and calls switchView to show only the rows for the
 * current type; dialogs and child screens change pointer or the amount, then re-run the matching
 * adjust step, adjustCurrencyAndRate and refreshView in that order.
 */
package bravevex.lonicerabook.activity.transactions;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.bean.Merchant;
import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionAttr;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.ProjectDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.AnswerUtils;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.PermissionHelper;
import bravevex.lonicerabook.utils.ToastUtils;
import bravevex.lonicerabook.widget.DatePickerDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EditValueDialog;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.ListDialog;
import bravevex.lonicerabook.widget.LocationView;
import bravevex.lonicerabook.widget.OnIntervalClickListener;
import bravevex.lonicerabook.widget.TimePickerDialog;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

/**
 * 添加一条交易流水。
 */
public class AddTransactionActivity extends BaseActivity {

	/**
	 * Request code for PageRouter.jumpToCalculatorForResult; onActivityResult reads "value" and
	 * "currencyCode" from the reply under this code.
	 */
	private static final int ARC_CALCULATOR = 101;

	/**
	 * Request code for adding an account from the transaction-account list; the returned account
	 * becomes pointer's nAccountId.
	 */
	private static final int ARC_ADD_ACCOUNT = 201;

	/**
	 * Request code for adding an account from the transfer-out list; the returned account fills
	 * pointer's out account.
	 */
	private static final int ARC_ADD_ACCOUNT_OUT = 202;

	/**
	 * Request code for adding an account from the transfer-in list; the returned account fills
	 * pointer's in account.
	 */
	private static final int ARC_ADD_ACCOUNT_IN = 203;

	/**
	 * 百度地图定位需要的权限组
	 */
	private static final String[] BAIDU_MAP_PERMISSION = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION};

	/**
	 * 交易日期
	 */
	private long datePosted;

	/**
	 * 交易金额
	 */
	private double amount;

	/**
	 * 交易币种
	 */
	private String currencyCode;

	/**
	 * 老交易币种
	 */
	private String oldCurrencyCode;

	/**
	 * 主币种
	 */
	private String baseCurrencyCode;

	/**
	 * 账户币种
	 */
	private String accountCurrencyCode;

	/**
	 * 转出账户币种
	 */
	private String outCurrencyCode;

	/**
	 * 转入账户币种
	 */
	private String inCurrencyCode;

	/**
	 * 主币种兑换率
	 */
	private double baseRate = -1;

	/**
	 * 账户币种兑换率
	 */
	private double accountRate = -1;

	/**
	 * 转出账户币种兑换率
	 */
	private double outRate = -1;

	/**
	 * 转入账户币种兑换率
	 */
	private double inRate = -1;

	/**
	 * Loaded once in onCreate and stays null when loading throws IOException; getRate then only
	 * knows that equal codes give 1.
	 */
	private ExchangeRate er;

	/**
	 * 备注
	 */
	private LinearLayout notesLL;

	/**
	 * Holds the note text itself: showNotesDialog writes it and addTransaction reads it back, so
	 * the note has no separate field.
	 */
	private TextView notesTV;

	/**
	 * 商户LL
	 */
	private LinearLayout merchantLL;

	/**
	 * 商户标签
	 */
	private TextView merchantTV;

	/**
	 * 主币种LL
	 */
	private LinearLayout baseRateLL;

	/**
	 * 主币种标签
	 */
	private TextView baseRateTV;

	/**
	 * 主币种分割线
	 */
	private View baseRateDivider;

	/**
	 * 账户币种LL
	 */
	private LinearLayout accountRateLL;

	/**
	 * 账户币种标签
	 */
	private TextView accountRateTV;

	/**
	 * 账户币种分割线
	 */
	private View accountRateDivider;

	/**
	 * 转出账户币种LL
	 */
	private LinearLayout outRateLL;

	/**
	 * 转出账户币种标签
	 */
	private TextView outRateTV;

	/**
	 * 转出账户币种分割线
	 */
	private View outRateDivider;

	/**
	 * 转入账户币种LL
	 */
	private LinearLayout inRateLL;

	/**
	 * 转入账户币种标签
	 */
	private TextView inRateTV;

	/**
	 * 转入账户币种分割线
	 */
	private View inRateDivider;

	/**
	 * 交易类型LL
	 */
	private LinearLayout typeLL;

	/**
	 * 交易类型标签
	 */
	private TextView typeTV;

	/**
	 * 金额LL
	 */
	private LinearLayout amountLL;

	/**
	 * 金额标签
	 */
	private TextView amountTV;

	/**
	 * 交易账户LL
	 */
	private LinearLayout accountLL;

	/**
	 * Divider under the account row; the show...View methods toggle it together with accountLL.
	 */
	private View accountDivider;

	/**
	 * 交易账户标签
	 */
	private TextView accountTV;

	/**
	 * 转出账户LL
	 */
	private LinearLayout outAccountLL;

	/**
	 * 转出账户&转入账户分割线
	 */
	private View outAccountDivider;

	/**
	 * 转出账户标签
	 */
	private TextView outAccountTV;

	/**
	 * 转入账户LL
	 */
	private LinearLayout inAccountLL;

	/**
	 * 转入账户&下一栏目分割线
	 */
	private View inAccountDivider;

	/**
	 * 转入账户标签
	 */
	private TextView inAccountTV;

	/**
	 * 日期LL
	 */
	private LinearLayout dateLL;

	/**
	 * One row holds both the date and time labels; adjustAttrViews shows it when either the DATE
	 * or TIME attribute is enabled.
	 */
	private LinearLayout timeLL;

	/**
	 * 日期标签
	 */
	private TextView dateTV;

	/**
	 * 时间标签
	 */
	private TextView timeTV;

	/**
	 * Category row; hidden when CATEGORY is not in attrs, in which case addTransaction saves
	 * categoryId -1.
	 */
	private LinearLayout categoryLL;

	/**
	 * Looked up at the end of initView, after the listeners are set, but still before onCreate's
	 * refreshView writes to it.
	 */
	private TextView categoryTV;

	/**
	 * 项目LL
	 */
	private LinearLayout projectLL;

	/**
	 * 项目标签
	 */
	private TextView projectTV;

	/**
	 * 交易界面的按钮列表
	 */
	private List<TransactionAttr> attrs;

	/**
	 * 位置对象
	 */
	private LocationView locationView;

	/**
	 * 交易类型列表对话框。
	 */
	private ListDialog typesDialog;

	/**
	 * 交易账户列表对话框。
	 */
	private AccountListDialog accountListDialog;

	/**
	 * 分类列表对话框
	 */
	private CategoryDialog categoryDialog;

	/**
	 * Recreated on every showDateDialog call after the previous instance is dismissed.
	 */
	private DatePickerDialog datePickerDialog;

	/**
	 * Recreated on every showTimeDialog call after the previous instance is dismissed.
	 */
	private TimePickerDialog timePickerDialog;

	/**
	 * 项目列表对话框
	 */
	private ProjectDialog projectDialog;

	/**
	 * 备注的对话框。
	 */
	private EditDialog notesDialog;

	/**
	 * 商户列表对话框。
	 */
	private MerchantDialog merchantDialog;

	/**
	 * 兑换率编辑对话框。
	 */
	private EditValueDialog editRateDialog;

	/**
	 * Saving runs only when checkAddEnabled passes; addTransaction then closes the screen.
	 */
	private Button saveBtn;

	/**
	 * 各类型对应的当前指针。
	 */
	private Project pointer;

	/**
	 * 交易账户。指针账户
	 */
	private Account account;

	/**
	 * 转入账户。
	 */
	private Account inAccount;

	/**
	 * 转出账户。
	 */
	private Account outAccount;

	/**
	 * 交易商户，默认为空，不必填。
	 */
	private Merchant merchant;

	/**
	 * Per-type cache of the chosen Project, keyed by TransactionType.nativeInt, so switching type
	 * and back keeps earlier choices; point reads and fills it, and onProjectDeleted removes an
	 * entry.
	 */
	private Map<Integer, Project> projectMap = new HashMap<>();

	/**
	 * 地图的权限辅助类
	 */
	private PermissionHelper permissionHelper;

	/**
	 * 记录最后一个被BOHE算法命中的项目id，-1代表从未被BOHE算法命中过
	 */
	private long hitProjectId = -1;

	/**
	 * 传入的类型参数
	 */
	private TransactionType paramType;

	/**
	 * 传入的转出账户的参数
	 */
	private Account parmOutAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionHelper = new PermissionHelper(this);
		setSupportSwipeBack(false);
		setContentView(R.layout.transaction_add);

		// A failure to load the rate table is only logged; er stays null and every rate then comes
		// from getRate's fallback.
		try {
			er = ExchangeRate.getLocalExchangeRate(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Order matters: initData sets pointer and loads attrs, initView needs attrs for
		// adjustAttrViews, and refreshView needs both the views and pointer.
		initData(savedInstanceState);
		initView();
		refreshView();
		// Location updates start only once the permissions are granted; on denial a toast is shown
		// instead.
		permissionHelper.checkPermissions(BAIDU_MAP_PERMISSION, new PermissionHelper.PermissionListener() {
			@Override
			public void onPermissionGranted() {
				//获取到权限，可以开启定位
				locationView.requestLocationUpdates();
			}

			@Override
			public void onPermissionDenied() {
				toast(R.string.trans_lack_permission_location);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to the helper that made the request in onCreate.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here are datePosted, amount, both currency codes, the passed-in type and out
		// account, pointer and hitProjectId; initData's restore branch reads them back under the
		// same keys.
		outState.putLong("datePosted", datePosted);
		outState.putDouble("amount", amount);
		outState.putString("currencyCode", currencyCode);
		outState.putString("oldCurrencyCode", oldCurrencyCode);

		if (paramType != null) {
			// Stored as nativeInt; the restore side treats only a value above zero as present, so
			// getInt's default 0 for a missing key means no type.
			outState.putInt("paramType", paramType.nativeInt);
		}

		if (parmOutAccount != null) {
			// Present only until adjustTransferOutAccount consumes it and sets it to null.
			outState.putSerializable("parmOutAccount", parmOutAccount);
		}

		if (pointer != null) {
			outState.putSerializable("pointer", pointer);
		}

		outState.putLong("hitProjectId", hitProjectId);
	}

	private void initData(Bundle savedInstanceState) {
		// Two paths: restore from the saved Bundle, or a first launch from the Intent extras
		// "value", "currencyCode", "type" and "outAccount".
		if (savedInstanceState != null) {
			datePosted = savedInstanceState.getLong("datePosted");
			amount = savedInstanceState.getDouble("amount");
			currencyCode = savedInstanceState.getString("currencyCode");
			oldCurrencyCode = savedInstanceState.getString("oldCurrencyCode");
			int restoreparamType = savedInstanceState.getInt("paramType");
			if (restoreparamType > 0) {
				paramType = TransactionType.valueOf(restoreparamType);
			}

			parmOutAccount = (Account) savedInstanceState.getSerializable("parmOutAccount");

			pointer = (Project) savedInstanceState.getSerializable("pointer");
			// On this path pointer comes straight from the Bundle without adjustProject, so
			// account, outAccount and inAccount are still null and adjustCurrencyAndRate clears
			// their codes and sets their rates to -1.
			adjustCurrencyAndRate();

			hitProjectId = savedInstanceState.getLong("hitProjectId");
		} else {
			Intent intent = getIntent();
			amount = intent.getDoubleExtra("value", 0d);
			currencyCode = intent.getStringExtra("currencyCode");
			// adjustCurrencyAndRate calls equalsIgnoreCase on oldCurrencyCode, so it is set here
			// before point runs that method.
			oldCurrencyCode = currencyCode;
			// A new entry defaults to the current time in milliseconds; addTransaction divides by
			// 1000 when saving.
			datePosted = System.currentTimeMillis();
			paramType = (TransactionType) intent.getSerializableExtra("type");

			parmOutAccount = (Account) intent.getSerializableExtra("outAccount");

			// point picks and adjusts the Project for the passed type, falling back to EXPENSE
			// when neither project nor parameter gives one, and sets pointer; its id becomes
			// hitProjectId, which addTransaction compares with the project actually saved.
			point(paramType);
			hitProjectId = pointer.id;
		}

		// Read on both paths: attrs decides which rows are shown and which fields addTransaction
		// saves.
		attrs = getUserPrefsManager().getAddTransactionAttrs();
	}

	/**
	 * 调整币种、兑换率
	 */
	private void adjustCurrencyAndRate() {
		// A rate below zero means unknown. If the transaction currency is unchanged and the base
		// code is known, an existing rate is kept, so a value typed in the rate dialog survives
		// later refreshes, and only an unknown rate is fetched again. A currency change, or a
		// first run with no base code, re-reads the base code and rate. Example: the user sets
		// baseRate to 7.1 and the calculator returns the same currency, so 7.1 stays; if it
		// returns another currency, the rate is fetched anew.
		if (oldCurrencyCode.equalsIgnoreCase(currencyCode) && !TextUtils.isEmpty(baseCurrencyCode)) {
			if (baseRate < 0) {
				baseRate = getRate(currencyCode, baseCurrencyCode);
			}
		} else {
			baseCurrencyCode = getBaseCurrencyCode();
			baseRate = getRate(currencyCode, baseCurrencyCode);
		}

		// The account, out and in blocks follow the same rule but also refetch when the selected
		// account's currency differs from the cached code, e.g. after switching from a USD account
		// to a EUR one.
		if (account != null) {
			if (oldCurrencyCode.equalsIgnoreCase(currencyCode)
					&& account.currencyCode.equalsIgnoreCase(accountCurrencyCode)) {
				if (accountRate < 0) {
					accountRate = getRate(currencyCode, accountCurrencyCode);
				}
			} else {
				accountCurrencyCode = account.currencyCode;
				accountRate = getRate(currencyCode, accountCurrencyCode);
			}
		} else {
			// With no account the code becomes empty and the rate -1; refreshView then skips its
			// label and the show...View methods hide its rate row.
			accountCurrencyCode = "";
			accountRate = -1;
		}

		if (outAccount != null) {
			if (oldCurrencyCode.equalsIgnoreCase(currencyCode)
					&& outAccount.currencyCode.equalsIgnoreCase(outCurrencyCode)) {
				if (outRate < 0) {
					outRate = getRate(currencyCode, outCurrencyCode);
				}
			} else {
				outCurrencyCode = outAccount.currencyCode;
				outRate = getRate(currencyCode, outCurrencyCode);
			}
		} else {
			outCurrencyCode = "";
			outRate = -1;
		}

		if (inAccount != null) {
			if (oldCurrencyCode.equalsIgnoreCase(currencyCode)
					&& inAccount.currencyCode.equalsIgnoreCase(inCurrencyCode)) {
				if (inRate < 0) {
					inRate = getRate(currencyCode, inCurrencyCode);
				}
			} else {
				inCurrencyCode = inAccount.currencyCode;
				inRate = getRate(currencyCode, inCurrencyCode);
			}
		} else {
			inCurrencyCode = "";
			inRate = -1;
		}
	}

	/**
	 * Looks up a rate in er. Without a local rate table, equal codes give 1 and others give -1
	 * (unknown).
	 */
	private double getRate(String from, String to) {
		if (er != null) {
			return er.getRate(from, to);
		}
		// Comparison ignores case, so "usd" to "USD" gives 1.
		return from.equalsIgnoreCase(to) ? 1 : -1;
	}

	/**
	 * 调整未设置的字段信息。
	 *
	 * @param project
	 * @return
	 */
	private Project adjustProject(Project project, TransactionType type) {
		// A null project becomes a blank Project that the steps below fill.
		if (project == null) {
			project = new Project();
		}

		// Type precedence: the project's own type first, then the requested one, then EXPENSE.
		if (project.nType == null) {
			project.nType = type;
		}

		// nType must be settled before the steps below, since each adjust method branches on it;
		// adjustAmount runs last and also fills an empty currencyCode with the base currency.
		if (project.nType == null) {
			project.nType = TransactionType.EXPENSE;
		}

		//调整账户
		adjustAccount(project);

		//调整转出账户
		adjustTransferOutAccount(project);

		//调整转入账户
		adjustTransferInAccount(project);

		//调整分类
		adjustCategory(project);

		//调整金额（主要是符号）
		adjustAmount(project);

		return project;
	}

	private void adjustAmount(Project project) {
		// Sign follows the type: expense negative, income and transfer positive. Example: 12.5 as
		// EXPENSE becomes -12.5, and switching to INCOME gives 12.5 again; any other type leaves
		// it unchanged.
		if (project.nType == TransactionType.EXPENSE) {
			amount = -Math.abs(amount); //支出应该为负数
		} else if (project.nType == TransactionType.INCOME) {
			amount = Math.abs(amount); //收入应该为正数
		} else if (project.nType == TransactionType.TRANSFER) {
			amount = Math.abs(amount); //转账应该为正数
		}

		// Gives later equalsIgnoreCase calls on currencyCode a value to work with.
		if (TextUtils.isEmpty(currencyCode)) {
			currencyCode = getBaseCurrencyCode();
		}
	}

	/**
	 * 调整分类
	 *
	 * @param project
	 */
	private void adjustCategory(Project project) {
		//优先使用传入的分类
		if (project.nCategoryId > 0) {
			// A category set on the project is kept only if it still exists, is VISIBLE and is not
			// deprecated; otherwise it is cleared so the fallback below runs.
			Category category = CategoryDao.find(getWorkDatabase(), project.nCategoryId);
			if (category != null && category.visibility == Visibility.VISIBLE//分类被设置为可见
					&& !category.isDeprecated //分类未被废弃
					) {
				project.nCategoryId = category.id;
				project.nCategoryName = category.name;
			} else {
				project.nCategoryId = -1;
				project.nCategoryName = null;
			}
		}

		//项目的分类不存在，则使用上次分类
		if (project.nCategoryId <= 0) {
			// Fallback: the last category used for this type, read from preferences; if none is
			// stored (id zero or below), the database default for the type. The same visibility
			// and deprecation check applies, so the result can still be -1 with no name.
			long lastUseCategoryId = -1;
			if (project.nType == TransactionType.EXPENSE) {
				lastUseCategoryId = getUserPrefsManager().getLastUseExpenseCategoryId();
			} else if (project.nType == TransactionType.INCOME) {
				lastUseCategoryId = getUserPrefsManager().getLastUseIncomeCategoryId();
			} else if (project.nType == TransactionType.TRANSFER) {
				lastUseCategoryId = getUserPrefsManager().getLastUseTransferCategoryId();
			}

			Category category = null;
			if (lastUseCategoryId > 0) {
				category = CategoryDao.find(getWorkDatabase(), lastUseCategoryId);
			} else {
				category = CategoryDao.getDefault(getWorkDatabase(), project.nType);
			}
			if (category != null && category.visibility == Visibility.VISIBLE//分类被设置为可见
					&& !category.isDeprecated //分类未被废弃
					) {
				project.nCategoryId = category.id;
				project.nCategoryName = category.name;
			} else {
				project.nCategoryId = -1;
				project.nCategoryName = null;
			}
		}

		//如果未用二级分类，则分类赋值为分类的父分类。
		if (!getUserPrefsManager().isUseSecondaryCategory() && project.nCategoryId > 0) {
			// With secondary categories off, a child category is replaced by its parent, one level
			// up only. Example: a child with parentId 3 becomes category 3 with the parent's name.
			Category category = CategoryDao.find(getWorkDatabase(), project.nCategoryId);
			if (category != null && category.parentId > 0) {
				Category parentCategory = CategoryDao.find(getWorkDatabase(), category.parentId);
				if (parentCategory != null) {
					project.nCategoryId = parentCategory.id;
					project.nCategoryName = parentCategory.name;
				}
			}
		}
	}

	/**
	 * 调整转出账户
	 *
	 * @param project
	 */
	private void adjustTransferOutAccount(Project project) {
		// Outside transfers the out account is cleared on both pointer and the outAccount field,
		// so adjustCurrencyAndRate drops the out rate.
		if (project.nType != TransactionType.TRANSFER) { //只在转账时，转出账户才有意义。
			project.nOutAccountId = -1;
			project.nOutAccountName = null;
			outAccount = null;
		} else {

			//优先使用从账户传入的转出账户
			if (parmOutAccount != null) {
				// The account passed in the Intent applies once: it is written to the project and
				// then set to null, so a later re-adjust after a type switch or a list pick keeps
				// the user's choice.
				project.nOutAccountId = parmOutAccount.id;
				project.nOutAccountName = parmOutAccount.name;
				outAccount = parmOutAccount;
				parmOutAccount = null;
			}

			//其次使用项目的账户
			if (project.nOutAccountId > 0) {
				// Whatever id is set, including the passed one, is re-read from the database; a
				// missing or non-VISIBLE account is cleared, and the fresh row replaces the name.
				Account account = AccountDao.find(getWorkDatabase(), project.nOutAccountId);
				if (account == null || account.visibility != Visibility.VISIBLE) {
					project.nOutAccountId = -1;
					project.nOutAccountName = null;
					outAccount = null;
				} else {
					project.nOutAccountId = account.id;
					project.nOutAccountName = account.name;
					outAccount = account;
				}
			}

			//最后使用上次记忆的账户
			if (project.nOutAccountId <= 0) {
				// Fallback to the remembered out account from preferences under the same
				// visibility rule; if none qualifies the id stays -1, which checkAddEnabled
				// rejects on save.
				Account account = null;
				if (parmOutAccount != null && parmOutAccount.visibility == Visibility.VISIBLE) {
					account = parmOutAccount;
					outAccount = account;
				}

				if (account == null) {
					long lastUseOutAccountId = getUserPrefsManager().getLastUseOutAccountId();
					if (lastUseOutAccountId > 0) {
						account = AccountDao.find(getWorkDatabase(), lastUseOutAccountId);
					}
				}

				if (account == null || account.visibility != Visibility.VISIBLE) {
					project.nOutAccountId = -1;
					project.nOutAccountName = null;
					outAccount = null;
				} else {
					project.nOutAccountId = account.id;
					project.nOutAccountName = account.name;
					outAccount = account;
				}
			}
		}
	}

	/**
	 * 调整转入账户
	 *
	 * @param project
	 */
	private void adjustTransferInAccount(Project project) {
		// Outside transfers the in account is cleared on pointer and in the inAccount field.
		if (project.nType != TransactionType.TRANSFER) { //只在转账时，转入账户才有意义。
			project.nInAccountId = -1;
			project.nInAccountName = null;
			inAccount = null;
		} else {
			//优先使用从项目的传入账户
			if (project.nInAccountId > 0) {
				// The project's in account is re-read; a missing or hidden one is cleared so the
				// fallback below runs.
				Account account = AccountDao.find(getWorkDatabase(), project.nInAccountId);
				if (account == null || account.visibility != Visibility.VISIBLE) {
					project.nInAccountId = -1;
					project.nInAccountName = null;
					inAccount = null;
				} else {
					project.nInAccountId = account.id;
					project.nInAccountName = account.name;
					inAccount = account;
				}
			}

			//最后使用上次记忆的账户
			if (project.nInAccountId <= 0) {
				// Fallback to the remembered in account from preferences, with the same visibility
				// rule; there is no Intent parameter on this side.
				long lastUseInAccountId = getUserPrefsManager().getLastUseInAccountId();
				Account account = null;
				if (lastUseInAccountId > 0) {
					account = AccountDao.find(getWorkDatabase(), lastUseInAccountId);
				}

				if (account == null || account.visibility != Visibility.VISIBLE) {
					project.nInAccountId = -1;
					project.nInAccountName = null;
					inAccount = null;
				} else {
					project.nInAccountId = account.id;
					project.nInAccountName = account.name;
					inAccount = account;
				}
			}
		}
	}

	/**
	 * 调整交易账户
	 *
	 * @param project
	 */
	private void adjustAccount(Project project) {
		// The transaction account applies only to EXPENSE and INCOME; for transfers it is cleared
		// and the account field set to null, so its rate is dropped.
		if (project.nType != TransactionType.EXPENSE && project.nType != TransactionType.INCOME) { //只在收入或支出时，账户才能用。
			project.nAccountId = -1;
			project.nAccountName = null;
			account = null;
		} else {
			//优先使用项目的账户
			if (project.nAccountId > 0) {
				// The local variable shadows the field, hence this.account for the screen state.
				Account account = AccountDao.find(getWorkDatabase(), project.nAccountId);
				if (account == null || account.visibility != Visibility.VISIBLE) {
					project.nAccountId = -1;
					project.nAccountName = null;
					this.account = null;
				} else {
					project.nAccountId = account.id;
					project.nAccountName = account.name;
					this.account = account;
				}
			}

			//最后使用记忆的上次使用账户
			if (project.nAccountId <= 0) {
				// Fallback per type: the last expense or income account from preferences, or
				// AccountDao.getDefault if none is stored. The result must still be VISIBLE or the
				// account stays empty, which checkAddEnabled allows for these types.
				long lastUseAccountId = -1;
				if (project.nType == TransactionType.EXPENSE) {
					lastUseAccountId = getUserPrefsManager().getLastUseExpenseAccountId();
				} else if (project.nType == TransactionType.INCOME) {
					lastUseAccountId = getUserPrefsManager().getLastUseIncomeAccountId();
				}

				Account account = null;
				if (lastUseAccountId > 0) {
					account = AccountDao.find(getWorkDatabase(), lastUseAccountId);
				} else {
					account = AccountDao.getDefault(getWorkDatabase());
				}

				if (account == null || account.visibility != Visibility.VISIBLE) {
					project.nAccountId = -1;
					project.nAccountName = null;
					this.account = null;
				} else {
					project.nAccountId = account.id;
					project.nAccountName = account.name;
					this.account = account;
				}
			}
		}
	}

	private void refreshView() {
		// Reads pointer and the rate fields, so pointer must be set before this runs. The amount
		// is shown with two decimals and the currency's symbol; colour is green for income, the
		// transfer colour for transfers and black otherwise.
		amountTV.setText(FormatUtils.formatCurrency(this, amount, 2,
				Currencies.getCurrency(getApplicationContext(), currencyCode).symbol));
		if (pointer.nType == TransactionType.INCOME) {
			amountTV.setTextColor(getResources().getColor(R.color.green));
		} else if (pointer.nType == TransactionType.TRANSFER) {
			amountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
		} else {
			amountTV.setTextColor(getResources().getColor(R.color.black));
		}
		typeTV.setText(pointer.nType.getName(getApplicationContext()));
		if (TextUtils.isEmpty(pointer.nAccountName)) {
			accountTV.setText(R.string.trans_no_accounts);
		} else {
			accountTV.setText(pointer.nAccountName);
		}
		if (TextUtils.isEmpty(pointer.nOutAccountName)) {
			outAccountTV.setText(R.string.trans_no_accounts);
		} else {
			outAccountTV.setText(pointer.nOutAccountName);
		}
		if (TextUtils.isEmpty(pointer.nInAccountName)) {
			inAccountTV.setText(R.string.trans_no_accounts);
		} else {
			inAccountTV.setText(pointer.nInAccountName);
		}
		if (TextUtils.isEmpty(pointer.name)) {
			projectTV.setText(R.string.trans_no_projects);
		} else {
			projectTV.setText(pointer.name);
		}
		if (TextUtils.isEmpty(pointer.nCategoryName)) {
			categoryTV.setText(R.string.trans_no_categories);
		} else {
			categoryTV.setText(pointer.nCategoryName);
		}

		dateTV.setText(FormatUtils.formatYearWeekPost(datePosted, true));
		timeTV.setText(FormatUtils.formatHourMinute(datePosted));

		// The base rate row appears only when a base code is known and differs from the
		// transaction currency; a rate below zero shows the failure text instead of a number.
		if (TextUtils.isEmpty(baseCurrencyCode) || currencyCode.equalsIgnoreCase(baseCurrencyCode)) {
			baseRateLL.setVisibility(View.GONE);
			baseRateDivider.setVisibility(View.GONE);
		} else { //只有在交易币种与主币种不一致，才显示主币种兑换率
			baseRateLL.setVisibility(View.VISIBLE);
			baseRateDivider.setVisibility(View.VISIBLE);
			if (baseRate >= 0) {
				baseRateTV.setText(getRateText(baseCurrencyCode, baseRate));
			} else {
				baseRateTV.setText(R.string.trans_get_rate_failed);
			}
		}

		// Labels for the account, out and in rates are written only when their code is set;
		// whether those rows are visible is decided afterwards by switchView.
		if (!TextUtils.isEmpty(accountCurrencyCode)) {
			if (accountRate >= 0) {
				accountRateTV.setText(getRateText(accountCurrencyCode, accountRate));
			} else {
				accountRateTV.setText(R.string.trans_get_rate_failed);
			}
		}

		if (!TextUtils.isEmpty(outCurrencyCode)) {
			if (outRate >= 0) {
				outRateTV.setText(getRateText(outCurrencyCode, outRate));
			} else {
				outRateTV.setText(R.string.trans_get_rate_failed);
			}
		}

		if (!TextUtils.isEmpty(inCurrencyCode)) {
			if (inRate >= 0) {
				inRateTV.setText(getRateText(inCurrencyCode, inRate));
			} else {
				inRateTV.setText(R.string.trans_get_rate_failed);
			}
		}

		// Runs last so the type-specific visibility overrides what adjustAttrViews set for the
		// account row.
		switchView(pointer.nType);
	}

	private String getRateText(String currencyCode, double rate) {
		// Builds the rate followed by the converted amount in brackets. Example: amount -10 with
		// rate 6.5 shows 6.5, then the trans_amount_to text holding -65 with the target currency's
		// symbol. Both numbers go through FormatUtils with 4 and 10 as arguments.
		return new StringBuilder(String.valueOf(FormatUtils.formatNumber(rate, 4, 10))).append(" (")
				.append(getResources().getString(R.string.trans_amount_to, FormatUtils.formatCurrency(this, amount * rate, 4, 10,
						Currencies.getCurrency(getApplicationContext(), currencyCode).symbol)))
				.append(")").toString();
	}

	private void initView() {
		locationView = (LocationView) findViewById(R.id.locationView);
		// When location is disabled in preferences the view is INVISIBLE, so it keeps its layout
		// space; the listener below re-applies the same rule after each location result.
		if (getUserPrefsManager().isLocationDisable()) {
			locationView.setVisibility(View.INVISIBLE);
		} else {
			locationView.setVisibility(View.VISIBLE);
		}
		locationView.setContinuous(false);
		locationView.setAutoLocation(true);
		locationView.setOnLocationListener(new LocationView.OnLocationListener() {
			@Override
			public void onLocation(BDLocation result) {
				if (getUserPrefsManager().isLocationDisable()) {
					locationView.setVisibility(View.INVISIBLE);
				} else {
					locationView.setVisibility(View.VISIBLE);
				}
			}
		});

		saveBtn = (Button) findViewById(R.id.save_btn);

		typeLL = (LinearLayout) findViewById(R.id.type_ll);
		typeTV = (TextView) findViewById(R.id.type_tv);

		projectLL = (LinearLayout) findViewById(R.id.project_ll);
		projectTV = (TextView) findViewById(R.id.project_tv);

		amountLL = (LinearLayout) findViewById(R.id.amount_ll);
		amountTV = (TextView) findViewById(R.id.amount_tv);

		baseRateLL = (LinearLayout) findViewById(R.id.base_rate_ll);
		baseRateTV = (TextView) findViewById(R.id.base_rate_tv);
		baseRateDivider = findViewById(R.id.base_rate_divider);

		accountLL = (LinearLayout) findViewById(R.id.account_ll);
		accountTV = (TextView) findViewById(R.id.account_tv);
		accountDivider = findViewById(R.id.account_divider);

		accountRateLL = (LinearLayout) findViewById(R.id.account_rate_ll);
		accountRateTV = (TextView) findViewById(R.id.account_rate_tv);
		accountRateDivider = findViewById(R.id.account_rate_divider);

		categoryLL = (LinearLayout) findViewById(R.id.category_ll);

		dateTV = (TextView) findViewById(R.id.date_tv);
		timeTV = (TextView) findViewById(R.id.time_tv);
		dateLL = (LinearLayout) findViewById(R.id.date_ll);
		timeLL = (LinearLayout) findViewById(R.id.time_ll);

		outAccountLL = (LinearLayout) findViewById(R.id.out_account_ll);
		outAccountTV = (TextView) findViewById(R.id.out_account_tv);
		outAccountDivider = findViewById(R.id.out_account_divider);

		outRateLL = (LinearLayout) findViewById(R.id.out_rate_ll);
		outRateTV = (TextView) findViewById(R.id.out_rate_tv);
		outRateDivider = findViewById(R.id.out_rate_divider);

		inAccountLL = (LinearLayout) findViewById(R.id.in_account_ll);
		inAccountTV = (TextView) findViewById(R.id.in_account_tv);
		inAccountDivider = findViewById(R.id.in_account_divider);

		inRateLL = (LinearLayout) findViewById(R.id.in_rate_ll);
		inRateTV = (TextView) findViewById(R.id.in_rate_tv);
		inRateDivider = findViewById(R.id.in_rate_divider);

		notesLL = (LinearLayout) findViewById(R.id.notes_ll);
		notesTV = (TextView) findViewById(R.id.notes_tv);

		merchantLL = (LinearLayout) findViewById(R.id.merchant_ll);
		merchantTV = (TextView) findViewById(R.id.merchant_tv);

		// Each rate row opens the edit dialog with a "from/to" label, e.g. "USD/CNY", and the
		// current rate. Only a value above zero is accepted; refreshView then redraws the label
		// and the converted amount, and adjustCurrencyAndRate keeps the manual rate until a
		// currency changes.
		baseRateLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditRateDialog(getResources().getString(R.string.trans_rate_to_base),
						new StringBuilder(String.valueOf(currencyCode)).append("/").append(baseCurrencyCode).toString(),
						baseRate, new EditValueDialog.OnSetValueLisenter() {
							@Override
							public void onSetValue(double value) {
								if (value > 0) {
									baseRate = value;
									refreshView();
								} else {
									toast(R.string.trans_rate_must_more_zero);
								}
							}
						});
			}
		});

		// Same flow for the account rate; the typed value replaces accountRate.
		accountRateLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditRateDialog(getResources().getString(R.string.trans_rate_to_account),
						new StringBuilder(String.valueOf(currencyCode)).append("/").append(accountCurrencyCode).toString(),
						accountRate, new EditValueDialog.OnSetValueLisenter() {
							@Override
							public void onSetValue(double value) {
								if (value > 0) {
									accountRate = value;
									refreshView();
								} else {
									toast(R.string.trans_rate_must_more_zero);
								}
							}
						});
			}
		});

		// Same flow for the transfer-out rate.
		outRateLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditRateDialog(getResources().getString(R.string.trans_rate_to_out),
						new StringBuilder(String.valueOf(currencyCode)).append("/").append(outCurrencyCode).toString(),
						outRate, new EditValueDialog.OnSetValueLisenter() {
							@Override
							public void onSetValue(double value) {
								if (value > 0) {
									outRate = value;
									refreshView();
								} else {
									toast(R.string.trans_rate_must_more_zero);
								}
							}
						});
			}
		});

		// Same flow for the transfer-in rate.
		inRateLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditRateDialog(getResources().getString(R.string.trans_rate_to_in),
						new StringBuilder(String.valueOf(currencyCode)).append("/").append(inCurrencyCode).toString(),
						inRate, new EditValueDialog.OnSetValueLisenter() {
							@Override
							public void onSetValue(double value) {
								if (value > 0) {
									inRate = value;
									refreshView();
								} else {
									toast(R.string.trans_rate_must_more_zero);
								}
							}
						});
			}
		});

		merchantLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMerchantDialog();
			}
		});

		notesLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotesDialog();
			}
		});

		amountLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calculator gets the absolute amount; adjustAmount restores the sign when the
				// result comes back.
				PageRouter.jumpToCalculatorForResult(AddTransactionActivity.this, ARC_CALCULATOR,
						Math.abs(amount), Currencies.getCurrency(getApplicationContext(), currencyCode), true);
			}
		});

		typeLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypesDialog();
			}
		});

		// The three account rows share one dialog builder; the constant picks which pointer field
		// a selection fills and which request code the add-account entry uses.
		accountLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDialog(ACCOUNT_DIALOG_ACCOUNT);
			}
		});

		outAccountLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDialog(ACCOUNT_DIALOG_OUT);
			}
		});

		inAccountLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDialog(ACCOUNT_DIALOG_IN);
			}
		});

		projectLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProjectDialog();
			}
		});

		dateLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});

		// The listener sits on the time label itself, not on timeLL.
		timeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimeDialog();
			}
		});

		saveBtn.setOnClickListener(new OnIntervalClickListener() {
			@Override
			public void onIntervalClick(View v) {
				if (checkAddEnabled()) {
					addTransaction();
				}
			}
		});

		categoryLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryDialog();
			}
		});
		categoryTV = (TextView) findViewById(R.id.category_tv);

		//将属性设置到视图上
		adjustAttrViews();
	}

	/**
	 * 调整与交易确认界面属性相关的视图
	 */
	private void adjustAttrViews() {
		//是否要用分类
		if (attrs.contains(TransactionAttr.CATEGORY)) {
			// Category, project, account, note and merchant rows follow the user's attrs list, and
			// addTransaction checks the same attrs before saving each of those fields, so a hidden
			// row's value is not stored.
			categoryLL.setVisibility(View.VISIBLE);
			findViewById(R.id.category_divider).setVisibility(View.VISIBLE);
		} else {
			categoryLL.setVisibility(View.GONE);
			findViewById(R.id.category_divider).setVisibility(View.GONE);
		}

		//是否要用项目
		if (attrs.contains(TransactionAttr.PROJECT)) {
			projectLL.setVisibility(View.VISIBLE);
			findViewById(R.id.project_divider).setVisibility(View.VISIBLE);
		} else {
			projectLL.setVisibility(View.GONE);
			findViewById(R.id.project_divider).setVisibility(View.GONE);
		}

		//是否要用账户
		if (attrs.contains(TransactionAttr.ACCOUNT)) {
			// switchView later re-applies account row visibility per type, so for transfers this
			// row is hidden even when ACCOUNT is on.
			accountLL.setVisibility(View.VISIBLE);
			findViewById(R.id.account_divider).setVisibility(View.VISIBLE);
		} else {
			accountLL.setVisibility(View.GONE);
			findViewById(R.id.account_divider).setVisibility(View.GONE);
		}

		//是否要用日期，日期、时间是一组，二者要显示哪个，还得根据属性单独判断。
		if (attrs.contains(TransactionAttr.TIME) || attrs.contains(TransactionAttr.DATE)) {
			// Date and time share one row: it shows when either attribute is on, then each half is
			// toggled. Example: with only TIME enabled the row shows the time label and hides the
			// date; datePosted is saved either way.
			timeLL.setVisibility(View.VISIBLE);
			findViewById(R.id.time_divider).setVisibility(View.VISIBLE);

			//根据情况，显示/隐藏日期
			if (attrs.contains(TransactionAttr.DATE)) {
				dateLL.setVisibility(View.VISIBLE);
			} else { //移除日期标签
				dateLL.setVisibility(View.GONE);
			}

			//根据情况，显示/隐藏时间
			if (attrs.contains(TransactionAttr.TIME)) {
				timeTV.setVisibility(View.VISIBLE);
			} else { //移除时间标签
				timeTV.setVisibility(View.GONE);
			}
		} else { //移除该行
			timeLL.setVisibility(View.GONE);
			findViewById(R.id.time_divider).setVisibility(View.GONE);
		}

		//是否要用备注
		if (attrs.contains(TransactionAttr.NOTE)) {
			notesLL.setVisibility(View.VISIBLE);
			findViewById(R.id.notes_divider).setVisibility(View.VISIBLE);
		} else {
			notesLL.setVisibility(View.GONE);
			findViewById(R.id.notes_divider).setVisibility(View.GONE);
		}

		//是否要用商家
		if (attrs.contains(TransactionAttr.MERCHANT)) {
			merchantLL.setVisibility(View.VISIBLE);
			findViewById(R.id.merchant_divider).setVisibility(View.VISIBLE);
		} else {
			merchantLL.setVisibility(View.GONE);
			findViewById(R.id.merchant_divider).setVisibility(View.GONE);
		}
	}

	/**
	 * 判断当前是否可以添加交易
	 *
	 * @return
	 */
	private boolean checkAddEnabled() {
		//转账需要转出账户和转入账户
		if (pointer.nType == TransactionType.TRANSFER) {
			// Only transfers are checked: both account ids must be above zero and differ. Expense
			// and income pass even with no account.
			if (pointer.nOutAccountId <= 0) {
				toast(R.string.trans_transfer_out_account_not_null);
				return false;
			}

			if (pointer.nInAccountId <= 0) {
				toast(R.string.trans_transfer_in_account_not_null);
				return false;
			}

			if (pointer.nOutAccountId == pointer.nInAccountId) {
				toast(R.string.trans_transfer_can_not_same_account);
				return false;
			}
		}

		return true;
	}

	/**
	 * 根据类型，显示对应的界面。
	 *
	 * @param type
	 */
	private void switchView(TransactionType type) {
		switch (type) {
			// PUBLIC is rejected and any other unlisted type throws, so pointer.nType must be
			// EXPENSE, INCOME or TRANSFER whenever refreshView runs.
			case PUBLIC:
				throw new UnsupportedOperationException("public type is deprecated.");
			case EXPENSE:
				showExpenseView();
				break;
			case INCOME:
				showIncomeView();
				break;
			case TRANSFER:
				showTransferView();
				break;
			default:
				throw new IllegalStateException("unknown type:" + type);
		}
	}

	private void showTransferView() {
		//不用交易账户
		accountLL.setVisibility(View.GONE);
		// Account rows are hidden for transfers regardless of the ACCOUNT attribute.
		accountDivider.setVisibility(View.GONE);
		accountRateLL.setVisibility(View.GONE);
		accountRateDivider.setVisibility(View.GONE);

		//用转出账户
		outAccountLL.setVisibility(View.VISIBLE);
		outAccountDivider.setVisibility(View.VISIBLE);
		outRateLL.setVisibility(View.VISIBLE);
		outRateDivider.setVisibility(View.VISIBLE);
		//只有不同币种，才显示转出账户兑换率行
		if (TextUtils.isEmpty(outCurrencyCode) || currencyCode.equalsIgnoreCase(outCurrencyCode)) {
			outRateLL.setVisibility(View.GONE);
			outRateDivider.setVisibility(View.GONE);
		}

		//用转入账户
		inAccountLL.setVisibility(View.VISIBLE);
		inAccountDivider.setVisibility(View.VISIBLE);
		inRateLL.setVisibility(View.VISIBLE);
		inRateDivider.setVisibility(View.VISIBLE);
		//只有不同币种，才显示转入账户兑换率行
		if (TextUtils.isEmpty(inCurrencyCode) || currencyCode.equalsIgnoreCase(inCurrencyCode)) {
			inRateLL.setVisibility(View.GONE);
			inRateDivider.setVisibility(View.GONE);
		}
	}

	private void showExpenseView() {
		//如果设置属性需要用交易账户就显示
		if (attrs.contains(TransactionAttr.ACCOUNT)) {
			// Rows are shown first, then the rate row is hidden again when the currencies match or
			// no account is set.
			accountLL.setVisibility(View.VISIBLE);
			accountDivider.setVisibility(View.VISIBLE);
			accountRateLL.setVisibility(View.VISIBLE);
			accountRateDivider.setVisibility(View.VISIBLE);

			//只有不同币种，才显示账户币种行
			if (TextUtils.isEmpty(accountCurrencyCode) || currencyCode.equalsIgnoreCase(accountCurrencyCode)) {
				accountRateLL.setVisibility(View.GONE);
				accountRateDivider.setVisibility(View.GONE);
			}
		} else {
			accountLL.setVisibility(View.GONE);
			accountDivider.setVisibility(View.GONE);
			accountRateLL.setVisibility(View.GONE);
			accountRateDivider.setVisibility(View.GONE);
		}

		//其它两个账户不用
		outAccountLL.setVisibility(View.GONE);
		outAccountDivider.setVisibility(View.GONE);
		outRateLL.setVisibility(View.GONE);
		outRateDivider.setVisibility(View.GONE);

		inAccountLL.setVisibility(View.GONE);
		inAccountDivider.setVisibility(View.GONE);
		inRateLL.setVisibility(View.GONE);
		inRateDivider.setVisibility(View.GONE);
	}

	private void showIncomeView() {
		//如果设置属性需要用交易账户就显示
		if (attrs.contains(TransactionAttr.ACCOUNT)) {
			// Same layout rules as the expense view.
			accountLL.setVisibility(View.VISIBLE);
			accountDivider.setVisibility(View.VISIBLE);
			accountRateLL.setVisibility(View.VISIBLE);
			accountRateDivider.setVisibility(View.VISIBLE);
			//只有不同币种，才显示账户币种行
			if (TextUtils.isEmpty(accountCurrencyCode) || currencyCode.equalsIgnoreCase(accountCurrencyCode)) {
				accountRateLL.setVisibility(View.GONE);
				accountRateDivider.setVisibility(View.GONE);
			}
		} else {
			accountLL.setVisibility(View.GONE);
			accountDivider.setVisibility(View.GONE);
			accountRateLL.setVisibility(View.GONE);
			accountRateDivider.setVisibility(View.GONE);
		}

		//其它两个账户不用
		outAccountLL.setVisibility(View.GONE);
		outAccountDivider.setVisibility(View.GONE);
		outRateLL.setVisibility(View.GONE);
		outRateDivider.setVisibility(View.GONE);

		inAccountLL.setVisibility(View.GONE);
		inAccountDivider.setVisibility(View.GONE);
		inRateLL.setVisibility(View.GONE);
		inRateDivider.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, and replies without data, leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ARC_CALCULATOR:
					if (data != null) {
						// The previous currency goes into oldCurrencyCode before the new one is
						// set, so adjustCurrencyAndRate sees the change and refetches rates;
						// adjustAmount first reapplies the type's sign to the returned value.
						amount = data.getDoubleExtra("value", 0d);
						String currencyCode = data.getStringExtra("currencyCode");
						oldCurrencyCode = this.currencyCode;
						this.currencyCode = currencyCode;
						adjustAmount(pointer);
						adjustCurrencyAndRate();
						refreshView();
					}
					break;
				case ARC_ADD_ACCOUNT: {
					if (data != null) {
						Account account = (Account) data.getSerializableExtra("account");
						if (account != null) {
							pointer.nAccountId = account.id;
							pointer.nAccountName = account.name;
							// Moves the posting time to ten seconds after the new account's
							// balanceTime, taken as seconds: balanceTime 1,000 gives 1,010,000 ms.
							// adjustAccount then re-reads the id from the database before rates
							// and labels are rebuilt.
							datePosted = (account.balanceTime + 10) * 1000L;
							adjustAccount(pointer);
							adjustCurrencyAndRate();
							refreshView();
						}
					}
				}
				break;
				case ARC_ADD_ACCOUNT_OUT: {
					if (data != null) {
						Account outAccount = (Account) data.getSerializableExtra("account");
						if (outAccount != null) {
							pointer.nOutAccountId = outAccount.id;
							pointer.nOutAccountName = outAccount.name;
							// Same ten-second offset and re-read as for the transaction account.
							datePosted = (outAccount.balanceTime + 10) * 1000L;
							adjustTransferOutAccount(pointer);
							adjustCurrencyAndRate();
							refreshView();
						}
					}
				}
				break;
				case ARC_ADD_ACCOUNT_IN: {
					if (data != null) {
						Account inAccount = (Account) data.getSerializableExtra("account");
						if (inAccount != null) {
							pointer.nInAccountId = inAccount.id;
							pointer.nInAccountName = inAccount.name;
							datePosted = (inAccount.balanceTime + 10) * 1000L;
							adjustTransferInAccount(pointer);
							adjustCurrencyAndRate();
							refreshView();
						}
					}
				}
				break;
				default:
					break;
			}
		}
	}

	private void addTransaction() {
		Transaction t = new Transaction();
		// The id comes from TransactionDao.nextId before the row is added.
		t.id = TransactionDao.nextId(getWorkDatabase());
		t.amount = amount;
		t.currencyCode = currencyCode;

		// The base currency and rate are stored as they are, including -1 when no rate was found.
		t.baseCurrencyCode = baseCurrencyCode;
		t.baseRate = baseRate;

		// Project, category and account are saved only when their attribute is enabled; otherwise
		// -1.
		if (attrs.contains(TransactionAttr.PROJECT)) {
			t.projectId = pointer.id;
		} else {
			t.projectId = -1;
		}

		t.type = pointer.nType;

		if (attrs.contains(TransactionAttr.CATEGORY)) {
			t.categoryId = pointer.nCategoryId;
		} else {
			t.categoryId = -1;
		}

		if (attrs.contains(TransactionAttr.ACCOUNT)) {
			t.accountId = pointer.nAccountId;
			t.accountCurrencyCode = accountCurrencyCode;
			t.accountRate = accountRate;
		} else {
			t.accountId = -1;
		}

		// Transfer-only fields; for expense and income they are not set here.
		if (pointer.nType == TransactionType.TRANSFER) {
			t.outAccountId = pointer.nOutAccountId;
			t.inAccountId = pointer.nInAccountId;

			t.outCurrencyCode = outCurrencyCode;
			t.outRate = outRate;
			t.inCurrencyCode = inCurrencyCode;
			t.inRate = inRate;
		}

		// Milliseconds to seconds, truncated: 1,010,500 ms is stored as 1010. createTime below
		// uses the same unit.
		t.datePosted = (int) (datePosted / 1000);
		t.latitude = locationView.getLatitude();
		t.longitude = locationView.getLongitude();
		t.address = locationView.getAddress();
		// The note is the trimmed label text; with notes off, null is stored even if text was
		// entered earlier.
		if (attrs.contains(TransactionAttr.NOTE)) {
			t.note = notesTV.getText().toString().trim();
		} else {
			t.note = null;
		}
		// A merchant is saved only if the attribute is on and one was picked; the field starts
		// null.
		if (attrs.contains(TransactionAttr.MERCHANT) && merchant != null) {
			t.merchantId = merchant.id;
		} else {
			t.merchantId = -1;
		}
		t.createTime = (int) (System.currentTimeMillis() / 1000);
		TransactionDao.add(getWorkDatabase(), t);
		getUserPrefsManager().setLastAddTransactionTime(t.createTime * 1000L);

		StatManager.onEvent(getApplicationContext(), "2001", getString(R.string.stat_event_save_trans));
		// Project-hit stats: with hitProjectId above zero, saving with that same project logs one
		// event, and saving with another project logs a second event only when
		// pointer.isEvaluable() is true. Example: hit 5 and saved 5 gives the success event; hit 5
		// and saved 8 gives the failure event if evaluable.
		if (hitProjectId > 0) {
			if (hitProjectId == t.projectId) {
				StatManager.onEvent(getApplicationContext(), "2003", getString(R.string.stat_event_project_hit_success));
			} else if (pointer != null && pointer.isEvaluable() && hitProjectId != t.projectId) {
				StatManager.onEvent(getApplicationContext(), "2002", getString(R.string.stat_event_project_hit_failed));
			}
		}

		//记忆交易流水账户
		if (pointer.nType == TransactionType.EXPENSE) {
			// Remembered ids feed the fallbacks in adjustAccount, adjustCategory and the transfer
			// adjust methods next time; ids of zero or below are not stored, so an earlier choice
			// survives an empty one.
			if (pointer.nAccountId > 0) {
				getUserPrefsManager().setLastUseExpenseAccountId(pointer.nAccountId);
			}
			if (pointer.nCategoryId > 0) {
				getUserPrefsManager().setLastUseExpenseCategoryId(pointer.nCategoryId);
			}
		} else if (pointer.nType == TransactionType.INCOME) {
			if (pointer.nAccountId > 0) {
				getUserPrefsManager().setLastUseIncomeAccountId(pointer.nAccountId);
			}
			if (pointer.nCategoryId > 0) {
				getUserPrefsManager().setLastUseIncomeCategoryId(pointer.nCategoryId);
			}
		} else if (pointer.nType == TransactionType.TRANSFER) {
			if (pointer.nOutAccountId > 0) {
				getUserPrefsManager().setLastUseOutAccountId(pointer.nOutAccountId);
			}
			if (pointer.nInAccountId > 0) {
				getUserPrefsManager().setLastUseInAccountId(pointer.nInAccountId);
			}
			if (pointer.nCategoryId > 0) {
				getUserPrefsManager().setLastUseTransferCategoryId(pointer.nCategoryId);
			}
		}

		//热度加一
		CategoryDao.hit(getWorkDatabase(), pointer.nCategoryId);

		// With the echo option on, a text from AnswerUtils for the creation time is shown instead
		// of the plain saved toast.
		if (getUserPrefsManager().isOpenBoheEcho()) {
			String answer = AnswerUtils.getAnswer(getApplicationContext(), t.createTime * 1000L);
			ToastUtils.showCustom(getApplicationContext(), answer);
		} else {
			toast(R.string.trans_saved);
		}
		requestPendingRefresh();
		finish();
	}

	/**
	 * 显示备注对话框
	 */
	private void showNotesDialog() {
		// The dialog is rebuilt on every call, after dismissing any old one, with a 256-character
		// limit and the emoji filter.
		if (notesDialog != null) {
			notesDialog.dismiss();
		}

		notesDialog = new EditDialog(this);
		notesDialog.setTitle(R.string.app_notes);
		notesDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256), new EmojiFilter()});
		notesDialog.setText(notesTV.getText());
		notesDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notesDialog.dismiss();
				// Done copies the text back into notesTV, the only place the note is kept.
				notesTV.setText(notesDialog.getText());
			}
		});

		String note = notesTV.getText().toString().trim();
		// A non-blank note puts the cursor at its end.
		if (!TextUtils.isEmpty(note)) {
			notesDialog.setSelection(notesTV.getText().length());
		}

		notesDialog.show();
	}

	/**
	 * 显示商户列表对话框
	 */
	private void showMerchantDialog() {
		// A new dialog is built only when none is showing, so a second tap while it is open does
		// nothing.
		if (merchantDialog == null || !merchantDialog.isShowing()) {
			merchantDialog = new MerchantDialog(this, getWorkDatabase());
			merchantDialog.setOnMerchantSelectedListener(new MerchantDialog.OnMerchantSelectedListener() {
				@Override
				public void onMerchantSelected(Merchant merchant) {
					// The picked merchant is kept in the field; addTransaction uses its id only
					// when MERCHANT is enabled.
					AddTransactionActivity.this.merchant = merchant;
					merchantTV.setText(merchant.name);
				}
			});
			merchantDialog.show();
		}
	}

	/**
	 * Selects which slot the account dialog fills: transaction account, transfer out or transfer
	 * in.
	 */
	private static final int ACCOUNT_DIALOG_ACCOUNT = 1;

	private static final int ACCOUNT_DIALOG_OUT = 2;

	private static final int ACCOUNT_DIALOG_IN = 3;

	/**
	 * 显示账户列表对话框。
	 *
	 * @param dialogType
	 */
	private void showAccountDialog(final int dialogType) {
		if (accountListDialog != null) {
			accountListDialog.dismiss();
		}
		accountListDialog = new AccountListDialog(this);
		accountListDialog.setCancelable(true);
		accountListDialog.setCanceledOnTouchOutside(true);
		accountListDialog.setTitle(R.string.app_account);
		// Only visible accounts are listed.
		List<Account> accounts = AccountDao.getVisibleAccounts(getWorkDatabase());

		AccountListDialog.AccountMenu create = new AccountListDialog.AccountMenu(getString(R.string.app_add_account),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogType == ACCOUNT_DIALOG_ACCOUNT) {
							PageRouter.jumpToAccountAddForResult(AddTransactionActivity.this, ARC_ADD_ACCOUNT);
						} else if (dialogType == ACCOUNT_DIALOG_OUT) {
							PageRouter.jumpToAccountAddForResult(AddTransactionActivity.this, ARC_ADD_ACCOUNT_OUT);
						} else if (dialogType == ACCOUNT_DIALOG_IN) {
							PageRouter.jumpToAccountAddForResult(AddTransactionActivity.this, ARC_ADD_ACCOUNT_IN);
						}
						// The dialog closes after the add-account screen is started; its result
						// arrives in onActivityResult under the chosen request code.
						accountListDialog.dismiss();
					}
				});
		create.isCreate = true;

		// The add-account entry is always appended last; when the list is null or empty its label
		// becomes the no-accounts text.
		if (accounts == null || accounts.isEmpty()) {
			create.name = getString(R.string.account_no_accounts);
		} else {
			for (int i = 0; i < accounts.size(); i++) {
				final Account account = accounts.get(i);
				AccountListDialog.AccountMenu accountMenu = new AccountListDialog.AccountMenu(account.name, account, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A pick writes the id and name onto pointer, then the matching adjust
						// method re-reads the account from the database and sets the account field
						// before rates and labels are rebuilt.
						if (dialogType == ACCOUNT_DIALOG_ACCOUNT) {
							pointer.nAccountId = account.id;
							pointer.nAccountName = account.name;
							adjustAccount(pointer);
						} else if (dialogType == ACCOUNT_DIALOG_OUT) {
							pointer.nOutAccountId = account.id;
							pointer.nOutAccountName = account.name;
							adjustTransferOutAccount(pointer);
						} else if (dialogType == ACCOUNT_DIALOG_IN) {
							pointer.nInAccountId = account.id;
							pointer.nInAccountName = account.name;
							adjustTransferInAccount(pointer);
						}
						adjustCurrencyAndRate();
						refreshView();
					}
				});
				accountListDialog.add(accountMenu);
			}
		}

		accountListDialog.add(create);
		accountListDialog.show();
	}

	/**
	 * 显示交易类型选择列表。
	 */
	private void showTypesDialog() {
		// Built once and reused; each entry calls point, so the cache in projectMap restores the
		// project, accounts and category last set for that type on this screen.
		if (typesDialog == null) {
			typesDialog = new ListDialog(this);
			typesDialog.setCanceledOnTouchOutside(true);
			typesDialog.setTitle(R.string.trans_type);
			typesDialog.add(getString(R.string.app_expense), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					point(TransactionType.EXPENSE);
					refreshView();
				}
			});
			typesDialog.add(getString(R.string.app_income), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					point(TransactionType.INCOME);
					refreshView();
				}
			});
			typesDialog.add(getString(R.string.app_transfer), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					point(TransactionType.TRANSFER);
					refreshView();
				}
			});
		}
		typesDialog.show();
	}

	/**
	 * 将指针切换到交易类型
	 *
	 * @param type
	 */
	private void point(TransactionType type) {
		Project project = null;
		// A null type skips the cache and is passed to ProjectDao as is.
		if (type != null) {
			project = projectMap.get(type.nativeInt);
		}

		if (project == null) {
			// Without a cached project, the best match for the type, current amount and current
			// time is fetched; a null result becomes a blank project in adjustProject.
			project = ProjectDao.getBestMatchProject(getWorkDatabase(), type, amount, System.currentTimeMillis());
		}
		// Cached projects are adjusted again too, so accounts and category are re-checked and the
		// amount sign follows the type.
		project = adjustProject(project, type);

		// Cached under the resolved type, which can differ from the requested one: point(null)
		// with a blank project stores it under EXPENSE.
		projectMap.put(project.nType.nativeInt, project);
		pointer = project;
		// Rates are recomputed for the new accounts; callers still call refreshView themselves.
		adjustCurrencyAndRate();
	}

	/**
	 * 显示日期选择对话框。
	 */
	private void showDateDialog() {
		if (datePickerDialog != null) {
			datePickerDialog.dismiss();
		}
		datePickerDialog = new DatePickerDialog(this);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(datePosted);
		// The month stays in Calendar's zero-based form both into the picker and back out of it.
		datePickerDialog.initDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				datePickerDialog.dismiss();

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(datePosted);
				// Only year, month and day change, so the time of day in datePosted is kept; only
				// the date label is updated, not the whole screen.
				calendar.set(year, monthOfYear, dayOfMonth);
				datePosted = calendar.getTimeInMillis();
				dateTV.setText(FormatUtils.formatYearWeekPost(datePosted, true));
			}
		});
		datePickerDialog.show();
	}

	/**
	 * 显示时间选择对话框
	 */
	private void showTimeDialog() {
		if (timePickerDialog != null) {
			timePickerDialog.dismiss();
		}

		timePickerDialog = new TimePickerDialog(this);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(datePosted);
		timePickerDialog.initTime(true, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				timePickerDialog.dismiss();

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(datePosted);
				// Hour and minute replace those in datePosted; the date, seconds and milliseconds
				// are kept.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				datePosted = calendar.getTimeInMillis();
				timeTV.setText(FormatUtils.formatHourMinute(datePosted));
			}
		});
		timePickerDialog.show();
	}

	/**
	 * 显示手工编辑兑换率的对话框。
	 *
	 * @param label
	 * @param lisenter
	 */
	private void showEditRateDialog(String title, String label, double value, EditValueDialog.OnSetValueLisenter lisenter) {
		if (editRateDialog != null) {
			editRateDialog.dismiss();
		}
		editRateDialog = new EditValueDialog(this);
		editRateDialog.setTitle(title);
		editRateDialog.setLabel(label);

		// A negative rate means unknown, so the field starts empty; otherwise the current rate is
		// filled in with 4 as the second argument. Checking the entered value is left to the
		// listener.
		if (value >= 0) {
			editRateDialog.setValue(value, 4);
		} else {
			editRateDialog.setValue(null);
		}

		editRateDialog.setOnSetValueLisenter(lisenter);
		editRateDialog.show();
	}

	/**
	 * 显示选择项目的对话框
	 */
	private void showProjectDialog() {
		// The first call creates the dialog and calls refresh with the amount and current time;
		// later calls reuse it and call show.
		if (projectDialog == null) {
			projectDialog = new ProjectDialog(this, getWorkDatabase());
			projectDialog.setProjectSelectedListener(new ProjectDialog.ProjectListener() {
				@Override
				public void onProjectCreated(Project project) {
					if (project != null) {
						// A newly created project only changes pointer's id and name; its type,
						// accounts and category stay as they were.
						pointer.id = project.id;
						pointer.name = project.name;
						refreshView();
					}
				}

				@Override
				public void onProjectSelected(Project project) {
					if (project != null) {
						// A project of the current type is cached for that type and point
						// re-adjusts it, so its own accounts and category take over; a project of
						// another type only lends its id and name.
						if (project.nType != null && project.nType == pointer.nType) {
							projectMap.put(project.nType.nativeInt, project);
							point(pointer.nType);
						} else { //仅更新项目
							pointer.name = project.name;
							pointer.id = project.id;
						}
						refreshView();
					}
				}

				@Override
				public void onProjectDeleted(Project project) {
					// Deleting the current project drops it from the cache and re-picks a best
					// match for the same type.
					if (project != null && pointer.id == project.id) {
						projectMap.remove(Integer.valueOf(pointer.nType.nativeInt));
						point(pointer.nType);
						refreshView();
					}
				}

				@Override
				public void onProjectRename(Project project) {
					// A rename of the current project only updates the shown name.
					if (project != null && pointer.id == project.id) {
						pointer.name = project.name;
						refreshView();
					}
				}
			});
			projectDialog.refresh(amount, System.currentTimeMillis());
		} else {
			projectDialog.show();
		}
	}

	private void showCategoryDialog() {
		if (categoryDialog != null) {
			categoryDialog.dismiss();
		}
		// Rebuilt on every call for the current type, with the current category preselected when
		// set; a pick writes id and name onto pointer without re-running adjustCategory.
		categoryDialog = new CategoryDialog(this, getWorkDatabase(), pointer.nType);
		categoryDialog.setOnCategorySelectedListener(new CategoryDialog.OnCategorySelectedListener() {
			@Override
			public void onCategorySelected(Category category) {
				pointer.nCategoryId = category.id;
				pointer.nCategoryName = category.name;
				refreshView();
			}
		});
		if (pointer.nCategoryId > 0) {
			categoryDialog.setSelected(pointer.nCategoryId);
		}
		categoryDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatManager.onPageStart(this, getString(R.string.stat_transaction_step2));

		// Location lifecycle calls are forwarded only while the permissions are held; the same
		// check guards onPause and onDestroy.
		if (permissionHelper.hasPermissions(BAIDU_MAP_PERMISSION)) {
			locationView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatManager.onPageEnd(this, getString(R.string.stat_transaction_step2));

		if (permissionHelper.hasPermissions(BAIDU_MAP_PERMISSION)) {
			locationView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if (permissionHelper.hasPermissions(BAIDU_MAP_PERMISSION)) {
			locationView.onDestroy();
		}

		// Every dialog still referenced is dismissed before super.onDestroy.
		if (typesDialog != null) {
			typesDialog.dismiss();
		}

		if (accountListDialog != null) {
			accountListDialog.dismiss();
		}

		if (categoryDialog != null) {
			categoryDialog.dismiss();
		}

		if (datePickerDialog != null) {
			datePickerDialog.dismiss();
		}

		if (timePickerDialog != null) {
			timePickerDialog.dismiss();
		}

		if (projectDialog != null) {
			projectDialog.dismiss();
		}

		if (notesDialog != null) {
			notesDialog.dismiss();
		}

		if (merchantDialog != null) {
			merchantDialog.dismiss();
		}

		if (editRateDialog != null) {
			editRateDialog.dismiss();
		}
		super.onDestroy();
	}
}
