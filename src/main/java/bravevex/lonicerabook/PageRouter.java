/*
 * Opens every screen of the app from one place. Each static method builds an explicit Intent for a
 * single activity, copies its arguments into extras under fixed string keys, and starts the
 * activity from the caller. The class keeps no state, so the methods can be called in any order.
 * The extra keys ("email", "id", "value", "type" and the rest) are the only contract with the
 * receiving screens, which must read the same names with the same types. Methods whose names end
 * in ForResult use startActivityForResult, so the caller's onActivityResult later receives the
 * request code it passed in.
 */
package bravevex.lonicerabook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import bravevex.android.sdk.imagepicker.ImageRequest;
import bravevex.lonicerabook.activity.account.AccountActivity;
import bravevex.lonicerabook.activity.account.AccountDetailActivity;
import bravevex.lonicerabook.activity.account.AddAccountActivity;
import bravevex.lonicerabook.activity.accountbook.AccountBookAddActivity;
import bravevex.lonicerabook.activity.accountbook.AccountBookDetailActivity;
import bravevex.lonicerabook.activity.accountbook.AccountBookListActivity;
import bravevex.lonicerabook.activity.accountbook.ChooseTemplateActivity;
import bravevex.lonicerabook.activity.alert.AlertActivity;
import bravevex.lonicerabook.activity.billreminder.BrActivity;
import bravevex.lonicerabook.activity.billreminder.BrEditActivity;
import bravevex.lonicerabook.activity.budget.BudgetActivity;
import bravevex.lonicerabook.activity.calculator.CalculatorActivity;
import bravevex.lonicerabook.activity.cashflow.CashFlowActivity;
import bravevex.lonicerabook.activity.category.CategoryManageActivity;
import bravevex.lonicerabook.activity.crop.CropImageActivity;
import bravevex.lonicerabook.activity.currency.CurrencyChooserActivity;
import bravevex.lonicerabook.activity.currency.CurrencyConverterActivity;
import bravevex.lonicerabook.activity.currency.ExchangeRateActivity;
import bravevex.lonicerabook.activity.fs.FileChooserActivity;
import bravevex.lonicerabook.activity.fs.FileType;
import bravevex.lonicerabook.activity.help.AddQuestionActivity;
import bravevex.lonicerabook.activity.help.HelpActivity;
import bravevex.lonicerabook.activity.help.QuestionDetailActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.init.InitActivity;
import bravevex.lonicerabook.activity.launch.LaunchActivity;
import bravevex.lonicerabook.activity.login.LoginActivity;
import bravevex.lonicerabook.activity.merchant.MerchantActivity;
import bravevex.lonicerabook.activity.project.ProjectActivity;
import bravevex.lonicerabook.activity.resetpassword.ResetPasswordConfirmCheckCodeActivity;
import bravevex.lonicerabook.activity.resetpassword.ResetPasswordCreatePasswordActivity;
import bravevex.lonicerabook.activity.resetpassword.ResetPasswordGetCheckCodeActivity;
import bravevex.lonicerabook.activity.resetpassword.ResetPasswordSuccessActivity;
import bravevex.lonicerabook.activity.search.BoHeSearchActivity;
import bravevex.lonicerabook.activity.setting.AboutActivity;
import bravevex.lonicerabook.activity.setting.AdvancedActivity;
import bravevex.lonicerabook.activity.setting.MainDefaultShowActivity;
import bravevex.lonicerabook.activity.setting.OptionActivity;
import bravevex.lonicerabook.activity.setting.OverviewAccountTypeActivity;
import bravevex.lonicerabook.activity.setting.PasscodeConfirmActivity;
import bravevex.lonicerabook.activity.setting.PasscodeEnterActivity;
import bravevex.lonicerabook.activity.setting.PasscodeEnterForResultActivity;
import bravevex.lonicerabook.activity.setting.PasscodeSetActivity;
import bravevex.lonicerabook.activity.setting.PrivacyActivity;
import bravevex.lonicerabook.activity.setting.ReminderTypeActivity;
import bravevex.lonicerabook.activity.setting.SecurityActivity;
import bravevex.lonicerabook.activity.setting.SettingActivity;
import bravevex.lonicerabook.activity.setting.SyncActivity;
import bravevex.lonicerabook.activity.setting.ToolActivity;
import bravevex.lonicerabook.activity.setting.TransactionAttrsActivity;
import bravevex.lonicerabook.activity.setting.UseTermsActivity;
import bravevex.lonicerabook.activity.signup.SignupGreetActivity;
import bravevex.lonicerabook.activity.signup.SignupInputEmailActivity;
import bravevex.lonicerabook.activity.signup.SignupInputPasswordActivity;
import bravevex.lonicerabook.activity.signup.SignupSubmitActivity;
import bravevex.lonicerabook.activity.summary.SummaryActivity;
import bravevex.lonicerabook.activity.summary.WeekCategoryActivity;
import bravevex.lonicerabook.activity.summary.WeekDayActivity;
import bravevex.lonicerabook.activity.tag.TagActivity;
import bravevex.lonicerabook.activity.transactions.AddTransactionActivity;
import bravevex.lonicerabook.activity.transactions.EditTransactionActivity;
import bravevex.lonicerabook.activity.transactions.TransactionsActivity;
import bravevex.lonicerabook.activity.trends.CategoryActivity;
import bravevex.lonicerabook.activity.trends.MonthActivity;
import bravevex.lonicerabook.activity.trends.NetIncomeActivity;
import bravevex.lonicerabook.activity.trends.TrendsActivity;
import bravevex.lonicerabook.activity.user.UserProfileActivity;
import bravevex.lonicerabook.activity.welcome.WelcomeActivity;
import bravevex.lonicerabook.assets.AccountBookTemplate;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.Question;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;

/**
 * Has only static methods and no fields, so callers never create an instance and nothing is shared
 * between calls.
 */
public class PageRouter
{

    /**
     * app启动页面入口
     */
    public static void jumpToLaunch(Context from)
    {
        // Builds the same MAIN/LAUNCHER intent the home screen would send, so starting the launch
        // page here behaves like tapping the app icon rather than pushing a new page onto the
        // current stack.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(from, LaunchActivity.class);
        i.setComponent(cn);
        // A plain Context rather than an Activity is accepted, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        // RESET_TASK_IF_NEEDED lets an existing task for the app be brought forward and reset
        // instead of opening a second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        from.startActivity(i);
    }

    /**
     * 欢迎页面
     */
    public static void jumpToWelcome(Activity from)
    {
        Intent i = new Intent(from, WelcomeActivity.class);
        from.startActivity(i);
    }

    /**
     * 注册问候页面
     */
    public static void jumpToSignupGreet(Activity from, String email, String password)
    {
        // Both credentials travel as plain String extras under "email" and "password". If either
        // argument is null, a null extra is stored and the greet page reads back null.
        Intent i = new Intent(from, SignupGreetActivity.class);
        i.putExtra("email", email);
        i.putExtra("password", password);
        from.startActivity(i);
    }

    /**
     * 注册时输入邮箱页面
     */
    public static void jumpToSignupInputEmail(Activity from)
    {
        Intent i = new Intent(from, SignupInputEmailActivity.class);
        from.startActivity(i);
    }

    /**
     * 注册时设置密码页面
     */
    public static void jumpToSignupInputPassword(Activity from)
    {
        Intent i = new Intent(from, SignupInputPasswordActivity.class);
        from.startActivity(i);
    }

    /**
     * 注册时提交页面
     */
    public static void jumpToSignupSubmit(Activity from)
    {
        Intent i = new Intent(from, SignupSubmitActivity.class);
        from.startActivity(i);
    }

    /**
     * 登录页面
     */
    public static void jumpToLogin(Activity from, String email)
    {
        Intent i = new Intent(from, LoginActivity.class);
        // With SINGLE_TOP, a login page that is already on top is reused rather than stacked. In
        // that case the new email arrives through onNewIntent instead of onCreate.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("email", email);
        from.startActivity(i);
    }

    /**
     * 找回密码第一步：获取验证码页面
     */
    public static void jumpToResetPasswordGetCheckCode(Activity from, String email)
    {
        Intent i = new Intent(from, ResetPasswordGetCheckCodeActivity.class);
        // The caller's email is passed under "email", which lets the first reset step be filled in
        // from what the user already typed.
        i.putExtra("email", email);
        from.startActivity(i);
    }

    /**
     * 找回密码第二步：输入验证码页面
     */
    public static void jumpToResetPasswordConfirmCheckCode(Activity from)
    {
        // The confirm, create and success steps take no extras. Any data from earlier steps has to
        // be carried by those activities themselves, not by this router.
        Intent i = new Intent(from, ResetPasswordConfirmCheckCodeActivity.class);
        from.startActivity(i);
    }

    /**
     * 找回密码第三步:创建新密码页面
     */
    public static void jumpToResetPasswordCreatePassword(Activity from)
    {
        Intent i = new Intent(from, ResetPasswordCreatePasswordActivity.class);
        from.startActivity(i);
    }

    /**
     * 找回密码第四步：重置密码成功页面
     */
    public static void jumpToResetPasswordSuccess(Activity from)
    {
        Intent i = new Intent(from, ResetPasswordSuccessActivity.class);
        from.startActivity(i);
    }

    /******************************
     * 货币相关页面
     ***************************/

    /**
     * 货币选择器页面
     */
    public static void jumpToCurrencyChooserForResult(Activity from, int reqCode, boolean isMultiselect, int minSelectCount, ArrayList<Currency> currencies)
    {
        Intent i = new Intent(from, CurrencyChooserActivity.class);
        // The chooser receives the selection mode, the minimum count and the full candidate list.
        // ArrayList is Serializable, so this call resolves to the Serializable overload of
        // putExtra. The chosen currencies come back through onActivityResult tagged with reqCode.
        i.putExtra("isMultiselect", isMultiselect);
        i.putExtra("minSelectCount", minSelectCount);
        i.putExtra("currencies", currencies);
        from.startActivityForResult(i, reqCode);
    }

    /**
     * 货币换算页面
     */
    public static void jumpToCurrencyConverter(Activity from)
    {
        Intent i = new Intent(from, CurrencyConverterActivity.class);
        from.startActivity(i);
    }

    /**
     * 汇率页面
     */
    public static void jumpToExchangeRate(Activity from)
    {
        Intent i = new Intent(from, ExchangeRateActivity.class);
        from.startActivity(i);
    }

    /******************************
     * 文件选择器页面
     ***************************/

    /**
     * 文件选择器页面
     */
    public static void jumpToFileChooserForResult(Activity from, String title, String path, int requestCode)
    {
        Intent i = new Intent(from, FileChooserActivity.class);
        // This overload sends only "title" and "path", so the chooser sees no "type" extra and
        // applies whatever default it has for a missing type.
        i.putExtra("title", title);
        i.putExtra("path", path);
        from.startActivityForResult(i, requestCode);
    }

    /**
     * 文件选择器页面
     */
    public static void jumpToFileChooserForResult(Activity from, String title, FileType type, String path, int requestCode)
    {
        Intent i = new Intent(from, FileChooserActivity.class);
        i.putExtra("title", title);
        // Adds the FileType under "type" on top of the title and path; this is the only difference
        // from the overload above.
        i.putExtra("type", type);
        i.putExtra("path", path);
        from.startActivityForResult(i, requestCode);
    }

    /**
     * 帮助页面
     */
    public static void jumpToHelp(Activity from)
    {
        Intent i = new Intent(from, HelpActivity.class);
        from.startActivity(i);
    }

    /**
     * 首页
     */
    public static void jumpToHome(Activity from)
    {
        // Many calls to this page are expected from deep inside the stack.
        Intent i = new Intent(from, HomeActivity.class);
        // With SINGLE_TOP plus CLEAR_TOP, if HomeActivity is already in the back stack, every
        // activity above it is finished and the existing home instance receives the intent in
        // onNewIntent. The user returns to home instead of stacking another home page.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(i);
    }

    /**
     * 计算器页面
     */
    public static void jumpToCalculatorForResult(Activity from, int requestCode, double vaule)
    {
        Intent i = new Intent(from, CalculatorActivity.class);
        // The starting amount goes under "value" as a double, so the calculator must read it with
        // getDoubleExtra or it gets the default.
        i.putExtra("value", vaule);
        from.startActivityForResult(i, requestCode);
        // overridePendingTransition only takes effect when called right after startActivity. The
        // first resource animates the calculator in, and the second animates the current page as
        // it is covered.
        from.overridePendingTransition(R.anim.design_bottom_sheet_slide_in, R.anim.activity_close_enter);
    }

    /**
     * Same result flow as the overload above, plus a "currency" extra and the "isMultiCurrency"
     * flag. The shorter overload leaves both keys absent, so the calculator falls back to its own
     * defaults for them.
     */
    public static void jumpToCalculatorForResult(Activity from, int requestCode, double vaule, Currency currency, boolean isMultiCurrency)
    {
        Intent i = new Intent(from, CalculatorActivity.class);
        i.putExtra("value", vaule);
        i.putExtra("currency", currency);
        i.putExtra("isMultiCurrency", isMultiCurrency);
        from.startActivityForResult(i, requestCode);
        from.overridePendingTransition(R.anim.design_bottom_sheet_slide_in, R.anim.activity_close_enter);
    }

    /**
     * 计算器页面
     */
    public static void jumpToCalculator(Activity from, TransactionType transactionType, double vaule, boolean hasNext)
    {
        Intent i = new Intent(from, CalculatorActivity.class);
        // This entry has no request code, so nothing returns to the caller. The "type" and
        // "hasNextStep" extras are what the calculator receives to decide what follows once the
        // amount is entered.
        i.putExtra("type", transactionType);
        i.putExtra("value", vaule);
        // The key is "hasNextStep", not the parameter name hasNext; receivers must use this exact
        // key.
        i.putExtra("hasNextStep", hasNext);
        from.startActivity(i);
        from.overridePendingTransition(R.anim.design_bottom_sheet_slide_in, R.anim.activity_close_enter);
    }

    /**
     * 计算器页面
     */
    public static void jumpToTransfer(Activity from, Account outAccount, double vaule)
    {
        // Opens the same calculator as a transfer. The type is fixed to TRANSFER, and hasNextStep
        // and isMultiCurrency are always true here, whatever the caller's context.
        Intent i = new Intent(from, CalculatorActivity.class);
        i.putExtra("type", TransactionType.TRANSFER);
        // The account is put under "outAccount" even when it is null, so the extra key exists but
        // holds null.
        i.putExtra("outAccount", outAccount);
        i.putExtra("value", vaule);
        i.putExtra("hasNextStep", true);
        i.putExtra("isMultiCurrency", true);
        // The currency extra is looked up from the account's currency code only when an account is
        // given. With a null outAccount, no "currency" key is set, and the calculator falls back
        // as in the shorter overloads.
        if (null != outAccount)
        {
            Currency currency = Currencies.getCurrency(from, outAccount.currencyCode);
            i.putExtra("currency", currency);
        }
        // Unlike the other calculator entries, no overridePendingTransition follows, so the
        // default activity animation plays here.
        from.startActivity(i);
    }

    /**
     * 添加交易
     *
     * @param transactionType add transaction type
     * @param transactionValue default value
     * @param currencyCode    default currency
     */
    public static void jumpToAddTransaction(Activity from, TransactionType transactionType, double transactionValue, String currencyCode)
    {
        // The amount and currency code are defaults for the new transaction. No account extra is
        // set in this overload, so "outAccount" is absent for the add page.
        Intent i = new Intent(from, AddTransactionActivity.class);
        i.putExtra("type", transactionType);
        i.putExtra("value", transactionValue);
        i.putExtra("currencyCode", currencyCode);
        from.startActivity(i);
    }

    /**
     * 添加交易
     *
     * @param transactionType add transaction type
     * @param outAccount      default account
     * @param transactionValue default value
     * @param currencyCode    default currency
     */
    public static void jumpToAddTransaction(Activity from, TransactionType transactionType, Account outAccount, double transactionValue, String currencyCode)
    {
        Intent i = new Intent(from, AddTransactionActivity.class);
        // Same as the overload above, plus a preselected account under "outAccount".
        i.putExtra("outAccount", outAccount);
        i.putExtra("type", transactionType);
        i.putExtra("value", transactionValue);
        i.putExtra("currencyCode", currencyCode);
        from.startActivity(i);
    }

    /**
     * 编辑交易
     */
    public static void jumpToTransactionEdit(Activity from, long transactionId)
    {
        Intent i = new Intent(from, EditTransactionActivity.class);
        // The transaction id goes in as a long under "id", so the edit page must read it with
        // getLongExtra. Reading it as an int would return the default value.
        i.putExtra("id", transactionId);
        from.startActivity(i);
    }

    /**
     * 交易列表页面
     */
    public static void jumpToTransactions(Activity from, TransactionView transactionView)
    {
        Intent i = new Intent(from, TransactionsActivity.class);
        // The whole TransactionView object is passed under "transactionView", so it must be a type
        // putExtra accepts (Parcelable or Serializable).
        i.putExtra("transactionView", transactionView);
        from.startActivity(i);
    }

    /**
     * 分类页面
     */
    public static void jumpToTrendsCategory(Activity from)
    {
        Intent i = new Intent(from, CategoryActivity.class);
        from.startActivity(i);
    }

    /**
     * 月份页面
     */
    public static void jumpToTrendsMonth(Activity from)
    {
        Intent i = new Intent(from, MonthActivity.class);
        from.startActivity(i);
    }

    /**
     * 净收入页面
     */
    public static void jumpToTrendsNetIncome(Activity from)
    {
        Intent i = new Intent(from, NetIncomeActivity.class);
        from.startActivity(i);
    }

    /**
     * 趋势报表页面
     */
    public static void jumpToTrends(Activity from)
    {
        Intent i = new Intent(from, TrendsActivity.class);
        from.startActivity(i);
    }

    /**
     * 预算页面
     */
    public static void jumpToBudget(Activity from)
    {
        Intent i = new Intent(from, BudgetActivity.class);
        from.startActivity(i);
    }

    /**
     * 现金流页面
     *
     * @param year  startup year
     * @param month startup month
     */
    public static void jumpToCashFlow(Activity from, int year, int month)
    {
        Intent i = new Intent(from, CashFlowActivity.class);
        // Year and month are passed as separate int extras. Their numbering is whatever the
        // cash-flow page expects; this method passes them through unchanged.
        i.putExtra("year", year);
        i.putExtra("month", month);
        from.startActivity(i);
    }

    /**
     * 账单提醒页面
     */
    public static void jumpToBr(Activity from)
    {
        Intent i = new Intent(from, BrActivity.class);
        from.startActivity(i);
    }

    /**
     * 账单提醒编辑页面
     *
     * @param id   br id
     */
    public static void jumpToBrEdit(Activity from, long id)
    {
        Intent i = new Intent(from, BrEditActivity.class);
        // The bill reminder id is a long under "id", the same key and type used by the transaction
        // and account detail pages.
        i.putExtra("id", id);
        from.startActivity(i);
    }

    /**
     * 设置页面
     */
    public static void jumpToSetting(Activity from)
    {
        Intent i = new Intent(from, SettingActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：高级页面
     */
    public static void jumpToSettingAdvanced(Activity from)
    {
        Intent i = new Intent(from, AdvancedActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：选项页面
     */
    public static void jumpToSettingOption(Activity from)
    {
        Intent i = new Intent(from, OptionActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：默认显示页面
     */
    public static void jumpToSettingMainDefaultShow(Activity from)
    {
        Intent i = new Intent(from, MainDefaultShowActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：总览里的账户类型页面
     */
    public static void jumpToSettingOverviewAccountType(Activity from)
    {
        Intent i = new Intent(from, OverviewAccountTypeActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：交易属性页面
     */
    public static void jumpToSettingTransactionAttrs(Activity from)
    {
        Intent i = new Intent(from, TransactionAttrsActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：默认提醒类型页面
     */
    public static void jumpToSettingReminderType(Activity from)
    {
        Intent i = new Intent(from, ReminderTypeActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：安全页面
     */
    public static void jumpToSettingSecurity(Activity from)
    {
        Intent i = new Intent(from, SecurityActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：设置密码页面
     */
    public static void jumpToSettingPasscodeSet(Activity from, String tipMessage)
    {
        Intent i = new Intent(from, PasscodeSetActivity.class);
        // The tip text goes under "message", not under the parameter name.
        i.putExtra("message", tipMessage);
        from.startActivity(i);
    }

    /**
     * 设置页面：设置密码页面
     */
    public static void jumpToSettingPasscodeSetForResult(Activity from, String tipMessage, int reqCode)
    {
        Intent i = new Intent(from, PasscodeSetActivity.class);
        // Same extras as jumpToSettingPasscodeSet, but the caller gets a result under reqCode once
        // the set page finishes.
        i.putExtra("message", tipMessage);
        from.startActivityForResult(i, reqCode);
    }

    /**
     * 设置页面：确认密码页面
     */
    public static void jumpToSettingPasscodeConfirm(Activity from, String passcode)
    {
        Intent i = new Intent(from, PasscodeConfirmActivity.class);
        // The passcode entered on the set page is forwarded under "passcode" to the confirm page
        // as a plain String extra.
        i.putExtra("passcode", passcode);
        from.startActivity(i);
    }

    /**
     * 设置页面：输入密码页面
     */
    public static void jumpToSettingPasscodeEnter(Activity from)
    {
        Intent i = new Intent(from, PasscodeEnterActivity.class);
        // SINGLE_TOP stops a second enter page from stacking on one already at the top, which
        // matters if this is triggered more than once in a row.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(i);
    }

    /**
     * 设置页面：输入密码页面
     */
    public static void jumpToSettingPasscodeEnterForResult(Activity from, int reqCode)
    {
        // The for-result flow uses its own activity class, PasscodeEnterForResultActivity, rather
        // than PasscodeEnterActivity with a flag. A change to one class does not affect the other.
        Intent i = new Intent(from, PasscodeEnterForResultActivity.class);
        from.startActivityForResult(i, reqCode);
    }

    /**
     * 设置页面：关于页面
     */
    public static void jumpToSettingAbout(Activity from)
    {
        Intent i = new Intent(from, AboutActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：工具页面
     */
    public static void jumpToSettingTool(Activity from)
    {
        Intent i = new Intent(from, ToolActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：隐私条款页面
     */
    public static void jumpToSettingPrivacy(Activity from)
    {
        Intent i = new Intent(from, PrivacyActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：用户条款页面
     */
    public static void jumpToSettingUseTerms(Activity from)
    {
        Intent i = new Intent(from, UseTermsActivity.class);
        from.startActivity(i);
    }

    /**
     * 设置页面：同步页面
     */
    public static void jumpToSettingSync(Activity from)
    {
        Intent i = new Intent(from, SyncActivity.class);
        from.startActivity(i);
    }

    /**
     * 周报表页面
     */
    public static void jumpToSummary(Activity from)
    {
        Intent i = new Intent(from, SummaryActivity.class);
        from.startActivity(i);
    }

    /**
     * 周类别页面
     *
     * @param startTime start time
     * @param endTime   end time
     */
    public static void jumpToWeekCategory(Activity from, long startTime, long endTime)
    {
        Intent i = new Intent(from, WeekCategoryActivity.class);
        // The week bounds are passed as longs under "weekStart" and "weekEnd". Both values are
        // forwarded as given, without checking that start is before end.
        i.putExtra("weekStart", startTime);
        i.putExtra("weekEnd", endTime);
        from.startActivity(i);
    }

    /**
     * 周每天消费页面
     *
     * @param startTime start time
     * @param endTime   end time
     */
    public static void jumpToWeekDaySpending(Activity from, long startTime, long endTime)
    {
        Intent i = new Intent(from, WeekDayActivity.class);
        // Uses the same "weekStart"/"weekEnd" keys as jumpToWeekCategory, so a caller can pass one
        // pair of bounds to either page.
        i.putExtra("weekStart", startTime);
        i.putExtra("weekEnd", endTime);
        from.startActivity(i);
    }

    /**
     * 警告页面
     */
    public static void jumpToAlert(Activity from)
    {
        Intent i = new Intent(from, AlertActivity.class);
        from.startActivity(i);
    }

    /**
     * 账户添加页面
     */
    public static void jumpToAccountAdd(Activity from)
    {
        Intent i = new Intent(from, AddAccountActivity.class);
        from.startActivity(i);
    }

    /**
     * 账户添加页面
     */
    public static void jumpToAccountAddForResult(Activity from, int requestCode)
    {
        Intent i = new Intent(from, AddAccountActivity.class);
        // Same page as jumpToAccountAdd with no extras. The only difference is that the caller
        // receives a result under requestCode.
        from.startActivityForResult(i, requestCode);
    }

    /**
     * 账户详情页面
     *
     * @param id   account id
     */
    public static void jumpToAccountDetail(Activity from, long id)
    {
        Intent i = new Intent(from, AccountDetailActivity.class);
        // The account id is a long under "id", so AccountDetailActivity must read it with
        // getLongExtra.
        i.putExtra("id", id);
        from.startActivity(i);
    }

    /**
     * 账户页面
     */
    public static void jumpToAccount(Activity from)
    {
        Intent i = new Intent(from, AccountActivity.class);
        from.startActivity(i);
    }

    /**
     * 搜索页面
     */
    public static void jumpToSearch(Activity from)
    {
        Intent i = new Intent(from, BoHeSearchActivity.class);
        from.startActivity(i);
    }

    /**
     * 分类页面
     */
    public static void jumpToCategory(Activity from)
    {
        Intent i = new Intent(from, CategoryManageActivity.class);
        from.startActivity(i);
    }

    /**
     * 商家页面
     */
    public static void jumpToMerchant(Activity from)
    {
        Intent i = new Intent(from, MerchantActivity.class);
        from.startActivity(i);
    }

    /**
     * 项目页面
     */
    public static void jumpToProject(Activity from)
    {
        Intent i = new Intent(from, ProjectActivity.class);
        from.startActivity(i);
    }

    /**
     * 标签页面
     */
    public static void jumpToTag(Activity from)
    {
        Intent i = new Intent(from, TagActivity.class);
        from.startActivity(i);
    }

    /**
     * 账本模板页面
     */
    public static void jumpToAccountBookTemplate(Activity from)
    {
        Intent i = new Intent(from, ChooseTemplateActivity.class);
        from.startActivity(i);
    }

    /**
     * 账本列表页面
     */
    public static void jumpToAccountBookList(Activity from)
    {
        Intent i = new Intent(from, AccountBookListActivity.class);
        from.startActivity(i);
    }

    /**
     * 账本详情页面
     */
    public static void jumpToAccountBookDetail(Activity from)
    {
        Intent i = new Intent(from, AccountBookDetailActivity.class);
        from.startActivity(i);
    }

    /**
     * 添加账本页面
     */
    public static void jumpToAccountBookAdd(Activity from, AccountBookTemplate template)
    {
        Intent i = new Intent(from, AccountBookAddActivity.class);
        // A new account book starts from the chosen template, passed under "template". This call
        // sets no "id" extra.
        i.putExtra("template", template);
        from.startActivity(i);
    }

    /**
     * 编辑账本页面
     */
    public static void jumpToAccountBookEdit(Activity from, String id)
    {
        // Editing reuses AccountBookAddActivity. It passes only "id" and no template, so that
        // activity receives a different set of extras depending on which method opened it.
        Intent i = new Intent(from, AccountBookAddActivity.class);
        // This id is a String, unlike the long ids passed to the transaction, reminder and account
        // pages. It must be read with getStringExtra.
        i.putExtra("id", id);
        from.startActivity(i);
    }

    /**
     * 裁剪图片页面
     */
    public static void jumpToCropImage(Activity from, int reqCode, Uri imageUri, ImageRequest.CropParams cropParams)
    {
        Intent i = new Intent(from, CropImageActivity.class);
        // The source image Uri and the crop settings are passed under "imageUri" and "cropParams".
        // The cropped result returns to the caller under reqCode.
        i.putExtra("imageUri", imageUri);
        i.putExtra("cropParams", cropParams);
        from.startActivityForResult(i, reqCode);
    }

    /**
     * 初始化页面
     */
    public static void jumpToInit(Activity from, boolean needLegacy)
    {
        Intent i = new Intent(from, InitActivity.class);
        // The boolean goes under "needLegacy"; when the extra is read with a default, a missing
        // key gives that default.
        i.putExtra("needLegacy", needLegacy);
        from.startActivity(i);
    }

    /**
     * 用户个人资料页面
     */
    public static void jumpToUserProfile(Activity from)
    {
        Intent i = new Intent(from, UserProfileActivity.class);
        from.startActivity(i);
    }

    /**
     * 问题详情页面
     */
    public static void jumpToQuestionDetail(Activity from, Question question)
    {
        Intent i = new Intent(from, QuestionDetailActivity.class);
        // The Question object itself is passed under "question", so the detail page gets its data
        // from the intent rather than from an id.
        i.putExtra("question", question);
        from.startActivity(i);
    }

    /**
     * 添加问题页面
     */
    public static void jumpToAddQuestion(Activity from, Question question)
    {
        Intent i = new Intent(from, AddQuestionActivity.class);
        // The add page also receives a Question under "question". A caller may pass null, in which
        // case the key holds null.
        i.putExtra("question", question);
        from.startActivity(i);
    }

}
