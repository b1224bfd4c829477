/*
 * Runs a calculator keypad that builds an arithmetic expression in a Calculator, shows it with ×,
 * ÷ and thousands commas, and hands back the evaluated amount with a currency code. onCreate reads
 * the intent extras and seeds the calculator with the passed value, then builds the view and binds
 * the keys. onClick sends each key to the calculator after length checks, then refreshPanelView
 * redraws the text and swaps the "=" and OK buttons. "=" replaces the expression with its result.
 * OK evaluates and either opens the add-transaction page or returns the amount as the activity
 * result. A currency dialog can change the currency, which re-pads the currency label.
 */
package bravevex.lonicerabook.activity.calculator;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import bravevex.android.sdk.calculator.Calculator;
import bravevex.java.syml.parser.ParseException;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.activity.currency.CurrencyListDialog;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.PaintUtils;
import bravevex.lonicerabook.utils.ViewUtils;
import bravevex.lonicerabook.widget.ListPopupWindow;

/**
 * 计算器Activity
 *
 */
public class CalculatorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 数字最多15个长度
     */
    private static final int NUMBER_MAX_BITS = 15;
    /**
     * 小数点后最多10位
     */
    private static final int DEC_MAX_BITS = 10;
    /**
     * 表达式最大长度100
     */
    private static final int EXP_MAX_LENGTH = 100;

    /**
     * Shows the formatted expression; the width of its paint's "0" also sets the currency label's
     * right padding.
     */
    private TextView valueTV;

    /**
     * "=" and OK share one slot; refreshPanelView makes exactly one of them visible.
     */
    private TextView equal;
    private TextView ok;
    private TextView currencyTV;
    /**
     * Scrolled to its right end after every text change, so the newest input stays in view when
     * the expression is wider than the screen.
     */
    private HorizontalScrollView valueWrapper;

    /**
     * Obtained from Calculator.getInstance(); initData clears it before seeding, so this screen
     * starts from the passed value alone.
     */
    private Calculator calculator = Calculator.getInstance();
    /**
     * Scientific pattern with eight mantissa decimals and US symbols, so large or tiny results are
     * written with '.' and 'E' whatever the device locale; only formatValue uses it, and only for
     * values String.valueOf already writes in E notation.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00000000E0", new DecimalFormatSymbols(Locale.US));
    /**
     * Posts the delayed scroll from the text watcher; it must exist before initView first sets the
     * value text.
     */
    private Handler handler;
    /**
     * option menu list
     */
    private ListPopupWindow optionsMenus;

    private TransactionType type;
    private Account outAccount;
    /**
     * When true, OK opens the add-transaction page instead of returning a result.
     */
    private boolean hasNextStep;
    /**
     * Gates the currency label's tap; initData forces it off when no currency can be resolved at
     * all.
     */
    private boolean isMultiCurrency;
    /**
     * When null, the label and the returned code fall back to the base currency.
     */
    private Currency currency;
    /**
     * Recreated on each open; onActivityResult refreshes it while it is showing.
     */
    private CurrencyListDialog currencyListDialog;

    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Sound IDs returned by SoundPool.load; playKeySound plays them and onDestroy unloads them.
     */
    private int keySoundID;
    private int backkeySoundID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, which reads the seeded calculator text and the
        // resolved currency; handler is created first because initView's setText fires the watcher
        // that posts to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);
        handler = new Handler();
        initData();
        initView();
        setSupportSwipeBack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        StatManager.onPageStart(this, getString(R.string.stat_calculator));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_calculator));
    }

    private void initData() {
        Intent intent = getIntent();
        // Extras read: "type", "outAccount", "isMultiCurrency" (default true), "currency",
        // "hasNextStep" (default false) and "value" (default 0.0).
        type = (TransactionType) intent.getSerializableExtra("type");
        outAccount = (Account) intent.getSerializableExtra("outAccount");
        isMultiCurrency = intent.getBooleanExtra("isMultiCurrency", true);
        currency = (Currency) intent.getSerializableExtra("currency");
        if (currency == null) {
            currency = getBaseCurrency();
        }
        if (currency == null) {
            isMultiCurrency = false;
        }
        hasNextStep = intent.getBooleanExtra("hasNextStep", false);
        // The value goes through formatValue before accept, e.g. 0.0 becomes "0" and 12.50 becomes
        // "12.5"; if accept rejects the text, the cleared calculator gets a single 0 so the
        // display is never empty.
        double value = intent.getDoubleExtra("value", 0.0);
        calculator.clear();
        boolean result = calculator.accept(formatValue(value));
        if (!result) {
            calculator.input0();
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Up to four simultaneous streams on the system stream; the two loaded sounds are the
        // normal key click and the delete click.
        soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        keySoundID = soundPool.load(getApplicationContext(), R.raw.keypress_standard, 1);
        backkeySoundID = soundPool.load(getApplicationContext(), R.raw.keypress_delete, 1);
    }


    private void refreshPanelView(String text) {
        // OK appears only while the calculator text parses as one plain number, e.g. "12.5" or a
        // result after "="; any pending operator, as in "12+3", shows "=" instead. On an error the
        // calculator text is unchanged, so "=" stays visible.
        if (isOk()) {
            ok.setVisibility(View.VISIBLE);
            equal.setVisibility(View.INVISIBLE);
        } else {
            ok.setVisibility(View.INVISIBLE);
            equal.setVisibility(View.VISIBLE);
        }
        setText(text, valueTV);
    }

    private void refreshCurrencyView() {
        // The label width changes with the symbol, so its padding is recomputed each time.
        if (currency != null) {
            currencyTV.setText(currency.symbol);
        } else {
            currencyTV.setText(getBaseCurrencySymbol());
        }
        adjustCurrencyView();
    }

    /**
     * 调整键盘的按键大小尺寸
     */
    private void adjustKeyboardView() {
        // Divides the screen width into four key columns, with 3 px for the gaps. Example at 1080
        // px wide and no padding: keyWidth = 1077 / 4 = 269.25, the left block spans three keys
        // plus 2 px = 809 px, keys are 269.25 × 0.618 ≈ 166.4 px tall, and five rows plus 4 px
        // give a keyboard ≈ 835 px tall plus padding.
        View keyboard = findViewById(R.id.keyboard);
        View leftLayout = findViewById(R.id.left_layout);
        float keyWidth = (getResources().getDisplayMetrics().widthPixels - keyboard.getPaddingLeft() - keyboard.getPaddingRight() - 3) / 4f;
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
        leftParams.width = (int) (keyWidth * 3f + 2);
        leftParams.weight = 0;
        leftLayout.setLayoutParams(leftParams);
        float keyHeight = keyWidth * 0.618f;
        float keyboardHeight = keyHeight * 5f + 4 + keyboard.getPaddingBottom() + keyboard.getPaddingTop();
        LinearLayout.LayoutParams keyboardParams = (LinearLayout.LayoutParams) keyboard.getLayoutParams();
        keyboardParams.height = (int) keyboardHeight;
        keyboard.setLayoutParams(keyboardParams);
        // Same centring as adjustCurrencyView: horizontal padding is zeroed first so the
        // measurement gives the bare text width.
        currencyTV.setPadding(0, currencyTV.getPaddingTop(), 0, currencyTV.getPaddingBottom());
        ViewUtils.measureView(currencyTV);
        float currencyWidth = currencyTV.getMeasuredWidth();

        int digitWidth = (int) PaintUtils.getWidth(valueTV.getPaint(), "0");

        // Centres the label within one key width, at least 8 dp. The right padding drops half a
        // digit width, e.g. keyWidth 269 and label 60 give (209) / 2 = 104 on the left and 104 −
        // 15 = 89 on the right for a 30 px digit.
        int currencyPaddingLeft = (int) ((keyWidth - currencyWidth) / 2f);
        currencyPaddingLeft = Math.max(DensityUtil.dip2px(getApplicationContext(), 8), currencyPaddingLeft);
        currencyTV.setPadding(keyboard.getPaddingLeft() + currencyPaddingLeft, currencyTV.getPaddingTop(),
                currencyPaddingLeft - digitWidth / 2 + 0, currencyTV.getPaddingBottom());

        ImageButton backspace = (ImageButton) findViewById(R.id.bt_backspace);
        backspace.setColorFilter(getResources().getColor(R.color.calc_key_text_color));
    }

    /**
     * 调整币种视图的内边距
     */
    private void adjustCurrencyView() {
        View keyboard = findViewById(R.id.keyboard);
        // Recomputes the same key width as adjustKeyboardView, so the label stays aligned with the
        // first key column after the symbol changes.
        float keyWidth = (getResources().getDisplayMetrics().widthPixels - keyboard.getPaddingLeft() - keyboard.getPaddingRight() - 3) / 4f;

        currencyTV.setPadding(0, currencyTV.getPaddingTop(), 0, currencyTV.getPaddingBottom());
        ViewUtils.measureView(currencyTV);
        float currencyWidth = currencyTV.getMeasuredWidth();

        int digitWidth = (int) PaintUtils.getWidth(valueTV.getPaint(), "0");

        int currencyPaddingLeft = (int) ((keyWidth - currencyWidth) / 2f);
        currencyPaddingLeft = Math.max(DensityUtil.dip2px(getApplicationContext(), 8), currencyPaddingLeft);
        currencyTV.setPadding(keyboard.getPaddingLeft() + currencyPaddingLeft, currencyTV.getPaddingTop(),
                currencyPaddingLeft - digitWidth / 2 + 0, currencyTV.getPaddingBottom());
    }

    private void initView() {
        equal = (TextView) findViewById(R.id.bt_equal);
        ok = (TextView) findViewById(R.id.bt_ok);
        currencyTV = (TextView) findViewById(R.id.currency_tv);
        valueTV = (TextView) findViewById(R.id.tv_value);
        currencyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reacts to taps only in multi-currency mode.
                if (isMultiCurrency) {
                    showCurrencyListDialog();
                }
            }
        });
        // Runs after valueTV and currencyTV are found, because both are measured there.
        adjustKeyboardView();

        valueWrapper = (HorizontalScrollView) findViewById(R.id.value_wrapper);
        // Tapping the empty area above the keypad closes the screen like the back key.
        findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        valueTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posted with a 30 ms delay so the scroll happens after the new text has been laid
                // out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        valueWrapper.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 30);

            }
        });
        // Sets the raw calculator text; commas and ×/÷ appear from the first refreshPanelView
        // onward.
        valueTV.setText(calculator.getText());
        // Starts in the OK state because the seeded text is a single number.
        ok.setVisibility(View.VISIBLE);
        equal.setVisibility(View.INVISIBLE);
        refreshCurrencyView();
        setOnClickListener();
    }

    /**
     * 计算结果是否合法
     *
     * @return true：合法
     */
    private boolean isOk() {
        try {
            // Throws NumberFormatException for any text containing an operator or parenthesis,
            // which is how an unfinished expression is detected.
            Double.valueOf(calculator.getText());
        } catch (NumberFormatException exception) {
            return false;
        }
        return true;
    }

    /**
     * 设置解析结果的文本
     *
     * @param text : 解析结果
     * @param tv   : 文本视图
     */
    private void setText(String text, TextView tv) {
        String formatText = format(text, tv);
        tv.setText(formatText);
    }

    /**
     * 播放按键音效
     *
     * @param b : true：播放退格音效，false：播放普通按键音效
     */
    private void playKeySound(boolean b) {
        // Plays only when the system sound-effects setting is on (treated as on when absent) and
        // the ringer is normal; silent and vibrate modes mute it. The null check covers calls
        // after onDestroy has released the pool.
        boolean enabledSound = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) == 1;
        if (enabledSound && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (soundPool != null) {
                if (b) {
                    // Half volume on both channels, priority 0, no loop, normal rate.
                    soundPool.play(backkeySoundID, 0.5f, 0.5f, 0, 0, 1.0f);
                } else {
                    soundPool.play(keySoundID, 0.5f, 0.5f, 0, 0, 1.0f);
                }
            }
        }
    }

    /**
     * 设置键盘的点击事件监听器
     */
    private void setOnClickListener() {
        // Every key, including bt_00 (the zero key) and both "=" and OK, is routed to onClick.
        findViewById(R.id.bt_00).setOnClickListener(this);
        findViewById(R.id.bt_01).setOnClickListener(this);
        findViewById(R.id.bt_02).setOnClickListener(this);
        findViewById(R.id.bt_03).setOnClickListener(this);
        findViewById(R.id.bt_04).setOnClickListener(this);
        findViewById(R.id.bt_05).setOnClickListener(this);
        findViewById(R.id.bt_06).setOnClickListener(this);
        findViewById(R.id.bt_07).setOnClickListener(this);
        findViewById(R.id.bt_08).setOnClickListener(this);
        findViewById(R.id.bt_09).setOnClickListener(this);
        findViewById(R.id.bt_dot).setOnClickListener(this);
        findViewById(R.id.bt_add).setOnClickListener(this);
        findViewById(R.id.bt_sub).setOnClickListener(this);
        findViewById(R.id.bt_mul).setOnClickListener(this);
        findViewById(R.id.bt_div).setOnClickListener(this);
        findViewById(R.id.bt_parenthesis).setOnClickListener(this);
        findViewById(R.id.bt_backspace).setOnClickListener(this);
        findViewById(R.id.bt_clear).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_equal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_backspace) {
            // The click sound plays before any length check, so it sounds even when the key is
            // then rejected.
            playKeySound(true);
        } else {
            playKeySound(false);
        }
        switch (v.getId()) {
            case R.id.bt_clear:
                // Clearing refills a 0 so the display never goes blank.
                calculator.clear();
                if (calculator.isEmpty()) {
                    calculator.input0();
                }
                break;
            case R.id.bt_00:
                // Digit and dot keys pass both checks because they lengthen the trailing number;
                // operators and the parenthesis key below only check the overall length.
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input0();
                break;
            case R.id.bt_01:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('1');
                break;
            case R.id.bt_02:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('2');
                break;
            case R.id.bt_03:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('3');
                break;
            case R.id.bt_04:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('4');
                break;
            case R.id.bt_05:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('5');
                break;
            case R.id.bt_06:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('6');
                break;
            case R.id.bt_07:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('7');
                break;
            case R.id.bt_08:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('8');
                break;
            case R.id.bt_09:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.input19('9');
                break;
            case R.id.bt_dot:
                if (!checkExpLength()) {
                    return;
                }
                if (!checkNumberLength()) {
                    return;
                }
                calculator.inputDot();
                break;
            case R.id.bt_add:
                if (!checkExpLength()) {
                    return;
                }
                calculator.inputOperator('+');
                break;
            case R.id.bt_sub:
                if (!checkExpLength()) {
                    return;
                }
                calculator.inputOperator('-');
                break;
            case R.id.bt_mul:
                if (!checkExpLength()) {
                    return;
                }
                calculator.inputOperator('*');
                break;
            case R.id.bt_div:
                if (!checkExpLength()) {
                    return;
                }
                calculator.inputOperator('/');
                break;
            case R.id.bt_parenthesis:
                if (!checkExpLength()) {
                    return;
                }
                calculator.inputParenthesis();
                break;
            case R.id.bt_backspace:
                // When the calculator reports finished, which "=" sets through finish(), rollback
                // runs once more before the normal rollback.
                if (calculator.isFinished()) {
                    calculator.rollback();
                }
                calculator.rollback();
                // If backspace empties the expression, a 0 is put back.
                if (calculator.isEmpty()) {
                    calculator.input0();
                }
                break;
            case R.id.bt_equal:
                String text;
                try {
                    // On success the whole expression is replaced by its formatted result and
                    // marked finished, e.g. "2*3" becomes "6". On division by zero or a parse
                    // error, the calculator keeps the expression and only the message is shown.
                    double value = calculator.eval();
                    text = calculator.getText();
                    text = formatValue(value);
                    calculator.clear();
                    calculator.accept(text);
                    calculator.finish();
                } catch (ArithmeticException exception) {
                    text = getResources().getString(R.string.calculator_error_div_zero);
                } catch (ParseException exception) {
                    text = getResources().getString(R.string.calculator_error_format);
                }
                refreshPanelView(text);
                // Returns early so the final refresh does not overwrite the result or the error
                // message with the calculator text.
                return;
            case R.id.bt_ok:
                done();
                return;
        }
        // Common redraw for every input key after the calculator changed.
        refreshPanelView(calculator.getText());
    }

    private void done() {
        String text = calculator.getText();
        try {
            // Evaluates even a single number, so OK works both straight after "=" and on a pending
            // expression; the OK button is visible only in the former case.
            double value = calculator.eval();
            if (hasNextStep) {
                if (outAccount == null) {
                    // The transaction type, amount and currency code are passed on; the outgoing
                    // account is added only when one came in the intent.
                    PageRouter.jumpToAddTransaction(this, type, value, getCurrencyCode());
                } else {
                    PageRouter.jumpToAddTransaction(this, type, outAccount, value, getCurrencyCode());
                }
                finish();
            } else {
                setResult(value);
            }
            // On success the screen has been finished or has returned a result, so the error
            // display below is skipped; on failure the screen stays open with the message.
            return;
        } catch (ArithmeticException exception) {
            text = getResources().getString(R.string.calculator_error_div_zero);
        } catch (ParseException exception) {
            text = getResources().getString(R.string.calculator_error_format);
        }
        refreshPanelView(text);
    }

    private String getCurrencyCode() {
        // Resolved on each call, so it follows the latest dialog choice.
        if (currency != null) {
            return currency.code;
        }
        return getBaseCurrencyCode();
    }

    private void setResult(double value) {
        Intent data = new Intent();
        // The caller receives the amount under "value" and the currency under "currencyCode".
        data.putExtra("currencyCode", getCurrencyCode());
        data.putExtra("value", value);
        setResult(RESULT_OK, data);
        finish();
        // Called right after finish() so the slide-out applies to this exit; onBackPressed uses
        // the same pair.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.design_bottom_sheet_slide_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.design_bottom_sheet_slide_out);
    }

    /**
     * 格式化显示
     *
     * @param text : 待格式化文本
     * @param tv   : 文本视图
     * @return 格式化后的文本
     */
    private String format(String text, TextView tv) {
        if (!TextUtils.isEmpty(text)) {
            // Only the displayed text gets × and ÷; the calculator keeps the '*' and '/' it
            // parses. Example: "1234*5/2" shows as "1,234×5÷2".
            text = text.replaceAll("\\*", "×").replaceAll("\\/", "÷");
            text = divideComma(text);
        }
        return text;
    }

    /**
     * 为表达式中的数字添加千分位逗号
     *
     * @param str : 表达式
     * @return 处理后的表达式
     */
    private String divideComma(String str) {
        // Copies non-number characters unchanged and sends each run of digits and dots to divide.
        // Example: "12345.678+9000" becomes "12,345.678+9,000". Exponents are not grouped, because
        // 'E' and '+' split the run.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        StringBuilder buf = new StringBuilder();
        int numberStart = -1;
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (Character.isDigit(c) || c == '.') {
                if (numberStart == -1) {
                    numberStart = i;
                }
            } else {
                if (numberStart != -1) {
                    int numberEnd = i;
                    String numberStr = str.substring(numberStart, numberEnd);
                    String disvided = divide(numberStr);
                    buf.append(disvided);
                }
                numberStart = -1;
                buf.append(c);
            }
        }
        // A number that ends the string has no following character to flush it inside the loop, so
        // it is flushed here.
        if (numberStart != -1) {
            String numberStr = str.substring(numberStart, str.length());
            String disvided = divide(numberStr);
            buf.append(disvided);
        }
        str = buf.toString();
        return str;
    }

    /**
     * 为数字的整数部分添加千分位逗号
     *
     * @param number : 数字
     * @return 处理后的数字
     */
    private String divide(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        // dotpos is the end of the integer part (the whole length when there is no dot); after
        // each character, dst counts the integer digits still to come.
        int dotpos = number.indexOf('.');
        if (dotpos < 0) {
            dotpos = number.length();
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < number.length(); ++i) {
            char c = number.charAt(i);
            buf.append(c);
            int dst = dotpos - 1 - i;
            // A comma follows a character when a positive multiple of three integer digits
            // remains. Example "1234567.89": dotpos 7, commas after i = 0 (dst 6) and i = 3 (dst
            // 3) give "1,234,567.89"; fraction digits have negative dst and get none.
            if (dst > 0 && dst % 3 == 0) {
                buf.append(',');
            }
        }
        number = buf.toString();
        return number;
    }

    /**
     * 格式化结果
     *
     * @param value : 待格式化数字
     * @return 格式化后的文本
     */
    private String formatValue(double value) {
        // String.valueOf switches to E notation for very large or very small magnitudes. Only then
        // is the value reformatted with decimalFormat, with a '+' before a positive exponent.
        String s = String.valueOf(value);
        int epos = s.indexOf('E');
        if (epos != -1) {
            // Example: 12345678.0 is "1.2345678E7" from String.valueOf and becomes
            // "1.23456780E+7"; 1.0E-5 becomes "1.00000000E-5", since the regex needs a digit right
            // after E.
            s = decimalFormat.format(value).replaceFirst("E(\\d)", "E+$1");
        }
        int dotIndex = s.indexOf('.');
        // Plain notation loses trailing zeros and then a bare dot, e.g. "3.0" → "3." → "3";
        // E-notation text skips this and the truncation below.
        if (epos == -1 && dotIndex >= 0) {
            char c;
            for (c = s.charAt(s.length() - 1); c == '0'; c = s.charAt(s.length() - 1)) {
                s = s.substring(0, s.length() - 1);
            }
            if (c == '.') {
                s = s.substring(0, s.length() - 1);
            }
        }

        dotIndex = s.indexOf('.');
        if (epos == -1 && dotIndex != -1) {
            // Cuts, without rounding, to at most DEC_MAX_BITS decimals, e.g. 1/3 =
            // "0.3333333333333333" has 16 decimals, so 6 are dropped, giving "0.3333333333".
            int subBitCount = (s.length() - dotIndex - 1) - DEC_MAX_BITS;
            if (subBitCount > 0) {
                s = s.substring(0, s.length() - subBitCount);
            }
        }
        return s;
    }

    /**
     * 表达式的长度检测
     *
     * @return true：通过，false：不通过
     */
    private boolean checkExpLength() {
        String exp = calculator.getText();
        if (!TextUtils.isEmpty(exp)) {
            // Blocks any further key once the text is already 100 characters long, so the
            // expression never grows past the limit.
            if (exp.length() >= EXP_MAX_LENGTH) {
                toast(getString(R.string.calculator_exp_too_length, EXP_MAX_LENGTH));
                return false;
            }
        }
        return true;
    }

    /**
     * 表达式中数字的长度检测
     *
     * @return true：通过，false：不通过
     */
    private boolean checkNumberLength() {
        String exp = calculator.getText();
        if (!TextUtils.isEmpty(exp)) {
            String digit = "";
            // Walks back from the end to collect the trailing number. Digits, dots and E/e count;
            // '+' or '-' counts only right after E/e, because && binds tighter than ||. Example:
            // "12+3.14" collects "3.14" and stops at '+'.
            for (int i = exp.length() - 1; i >= 0; --i) {
                char c = exp.charAt(i);
                int preChar;
                if (i - 1 >= 0) {
                    preChar = exp.charAt(i - 1);
                } else {
                    preChar = -1;
                }
                if (Character.isDigit(c) || '.' == c || c == 'E' || c == 'e' || (c == '+' || c == '-') && (preChar == 'E' || preChar == 'e')) {
                    digit = c + digit;
                    continue;
                }
                break;
            }
            if (digit.length() > 0) {
                // The count includes the dot and any exponent, so a 15-character number blocks
                // further digits.
                if (digit.length() >= NUMBER_MAX_BITS) {
                    toast(getString(R.string.calculator_number_too_length, NUMBER_MAX_BITS));
                    return false;
                }
                int dotpos = digit.indexOf('.');
                // Counts everything after the first dot, exponent included. Example:
                // "3.1415926535" has 10 decimals and is blocked; a result such as "1.50000000E+20"
                // gives "50000000E+20", 12 characters, and is blocked too.
                if (dotpos >= 0 && digit.length() > dotpos + 1) {
                    String dec = digit.substring(dotpos + 1, digit.length());
                    if (dec.length() >= DEC_MAX_BITS) {
                        toast(getString(R.string.calculator_dec_too_length, DEC_MAX_BITS));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with an OK result and data is handled; the "currencies" list's
        // codes are saved as the common currency codes, or an empty list when the extra is missing
        // or empty.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<Currency> currencies = (ArrayList<Currency>) data.getSerializableExtra("currencies");
            List<String> currencyCodes = new ArrayList<String>();
            if (currencies != null && !currencies.isEmpty()) {
                for (int i = 0; i < currencies.size(); i++) {
                    Currency currency = currencies.get(i);
                    currencyCodes.add(currency.code);
                }
            }
            getUserPrefsManager().setCommonCurrencyCodes(currencyCodes);

            // Refreshes the dialog only while it is on screen, so the saved list shows up without
            // reopening it.
            if (currencyListDialog != null && currencyListDialog.isShowing()) {
                currencyListDialog.onRefresh();
            }
        }
    }

    private void showCurrencyListDialog() {
        // Any earlier dialog is dismissed first, so only one is ever showing; each open builds a
        // fresh one.
        if (currencyListDialog != null) {
            currencyListDialog.dismiss();
        }
        currencyListDialog = new CurrencyListDialog(this);
        currencyListDialog.setOnCurrencySelectedListener(new CurrencyListDialog.OnCurrencySelectedListener() {
            @Override
            public void onCurrencySelected(Currency currency) {
                // Stores the choice and re-pads the label; the new code is used by the next
                // getCurrencyCode call.
                CalculatorActivity.this.currency = currency;
                refreshCurrencyView();
            }
        });
        currencyListDialog.setBase(getBaseCurrencyCode());
        currencyListDialog.show();
        currencyListDialog.onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (optionsMenus != null) {
            optionsMenus.dismiss();
        }
        if (soundPool != null) {
            // Sounds are unloaded before release, and the pool is nulled so a late playKeySound
            // call does nothing.
            soundPool.unload(keySoundID);
            soundPool.unload(backkeySoundID);
            soundPool.release();
            soundPool = null;
        }
        if (audioManager != null) {
            audioManager = null;
        }
        if (currencyListDialog != null) {
            // Dismissing here keeps the dialog's window from outliving the activity.
            currencyListDialog.dismiss();
            currencyListDialog = null;
        }
    }
}
