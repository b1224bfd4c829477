/*
 * Lets the user set the monthly budget for one category, either by dragging a handle against a bar
 * chart of recent monthly spending or by tapping to open a separate number-entry dialog. The
 * arguments bundle supplies the month stats, the category, the starting amount and the budget id;
 * an id above zero edits that budget, otherwise a new one is added. The amount field is the shared
 * state: setAmount clamps it to the category's range and refreshes the hint and Done button, and
 * the chart, the handle and the drag popup all read it. A custom touch listener on the value row
 * tells taps, long presses and drags apart; drags map finger Y to an amount through the chart's
 * scale. Done and Delete write through BudgetDao, close the dialog and ask the host activity to
 * refresh.
 */
package bravevex.lonicerabook.activity.budget;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.IntProperty;

import java.util.ArrayList;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.MonthStat;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.TextSpannableUtils;
import bravevex.lonicerabook.widget.BarChartView;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;
import bravevex.lonicerabook.widget.OnIntervalClickListener;
import bravevex.lonicerabook.widget.TitleDialog;

/**
 * 预算编辑对话框
 */
public class BudgetEditorDialog extends DialogFragment {
    /**
     * Only picks the overflow hint in setAmount; setAmount itself clamps to the category's range.
     */
    private static final long MAX_AMOUNT = 99999999999L;
    private static final long MIN_AMOUNT = 0;
    /**
     * Created in onCreateDialog; every view lookup in this class goes through it, so those lookups
     * need onCreateDialog to have run.
     */
    private TitleDialog dialog;
    /**
     * 近几个月的支出统计
     */
    private ArrayList<MonthStat> monthStats;
    /**
     * dialog根view
     */
    private View root;
    /**
     * 消费柱状图
     */
    private BarChartView spendingChart;
    /**
     * 文字描述
     */
    private TextView descTV;
    /**
     * 预算金额提示文字
     */
    private TextView hintTV;
    /**
     * 拖动手柄
     */
    private LinearLayout handleLL;
    /**
     * 设定预算金额的ll
     */
    private LinearLayout valueLL;
    /**
     * 设定预算金额的tv
     */
    private TextView valueTV;
    /**
     * 删除
     */
    private TextView deleteTV;
    /**
     * 完成
     */
    private TextView doneTV;
    /**
     * 当前编辑的分类
     */
    private Category category;
    /**
     * 当前编辑的预算id，为0时表示当前为新增
     */
    private long id;
    /**
     * 当前编辑的预算金额
     */
    private double amount;
    /**
     * Floating label that shows the amount during a drag; dismissDrag sets it back to null.
     */
    private PopupWindow dragPop;
    /**
     * Set once a move passes touchSlop after a down, reset on every ACTION_DOWN; while set, moves
     * change the amount.
     */
    private boolean isDraging;
    /**
     * Both are relative to valueLL at the last ACTION_DOWN; the long-click handler also uses downY
     * to place the popup.
     */
    private float downX;
    private float downY;
    /**
     * Assigned in the DragOnTuchListener constructor as half the system scaled slop.
     */
    private int touchSlop;
    /**
     * Handle animation in progress; moveHandle retargets it while it runs instead of starting a
     * new one.
     */
    private ObjectAnimator valueAnimator;
    private AccelerateDecelerateInterpolator interp = new AccelerateDecelerateInterpolator();
    private NoTitleConfirmDialog deleteDialog;

    /**
     * One instance is reused for every tap; the isAdded check in showEditBudgetDialog keeps it
     * from being shown twice at once.
     */
    private BudgetSetValueDialog setValueDialog = new BudgetSetValueDialog();

    /**
     * When the chart finishes animating its manual value, the handle is animated only if the top
     * margin it should have for the current amount differs from its actual top margin.
     */
    private BarChartView.ManualAnimateListener manualAnimateListener = new BarChartView.ManualAnimateListener() {
        @Override
        public void onAnimationEnd() {
            if (getHandleTopMarginByAmount() != getHandleTopMargin()) {
                animHandle();
            }
        }
    };

    /**
     * initData must run first because setTitle reads category; initView must follow setContentView
     * because it looks up views in that layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initData();
        dialog = new TitleDialog(getActivity());
        dialog.setContentView(R.layout.budget_editor_dialog);
        dialog.setTitle(category.name);
        initView();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is recorded once under the same
        // page name.
        StatManager.onPageStart(getActivity(), getString(R.string.stat_budget_edit));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onPageEnd(getActivity(), getString(R.string.stat_budget_edit));
    }

    /**
     * 获取基本货币的符号
     */
    public String getCurrencySymbol() {
        return getActivity() != null && !getActivity().isFinishing() ? ((BaseActivity) getActivity())
                .getBaseCurrencySymbol() : null;
    }

    /**
     * The bundle must hold a "category"; a missing one throws at the next-but-one line. A negative
     * minimum is raised to 0, so the Math.max in setAmount keeps amount at zero or above.
     */
    private void initData() {
        Bundle bundle = getArguments();
        monthStats = (ArrayList<MonthStat>) bundle.getSerializable("monthStats");
        category = (Category) bundle.getSerializable("category");
        category.mMinBudgetAmount = Math.max(0, category.mMinBudgetAmount);

        amount = bundle.getDouble("amount");
        id = bundle.getLong("id");
    }

    private void initView() {
        initSpendingChart();

        descTV = (TextView) dialog.findViewById(R.id.description_tv);
        hintTV = (TextView) dialog.findViewById(R.id.hint_tv);
        deleteTV = (TextView) dialog.findViewById(R.id.delete_btn);
        doneTV = (TextView) dialog.findViewById(R.id.done_btn);
        handleLL = (LinearLayout) dialog.findViewById(R.id.handle_ll);
        valueLL = (LinearLayout) dialog.findViewById(R.id.value_ll);
        valueTV = (TextView) dialog.findViewById(R.id.value_tv);
        root = dialog.findViewById(R.id.root);

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(category.name);
            }
        });

        // Delete is enabled only for a budget that already exists.
        if (id > 0) {
            deleteTV.setEnabled(true);
        } else {
            deleteTV.setEnabled(false);
        }

        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id > 0) {
                    update();
                } else {
                    add();
                }
            }
        });

        // The listener returns true for every event, so valueLL's click and long click fire only
        // through the listener's handler calling performClick and performLongClick.
        valueLL.setOnTouchListener(new DragOnTuchListener());

        valueLL.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                showEditBudgetDialog();
            }
        });

        spendingChart.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                showEditBudgetDialog();
            }
        });

        // Shows the popup at the last down position. isDraging stays false, so a later move past
        // the slop calls showDrag again, which replaces this popup.
        valueLL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDrag((int) downY);
                return true;
            }
        });

        // The long cast drops fractions before clamping: for example 150.75 becomes 150. The chart
        // is then forced to animate to that value.
        setAmount((long) amount);
        updateValueView();

        animateBarChartValue(amount, true);
    }

    private void showEditBudgetDialog() {
        if (!setValueDialog.isAdded()) {
            Bundle args = new Bundle();
            // The entry dialog also receives the whole-unit amount.
            args.putLong("amount", (long) amount);
            setValueDialog.setArguments(args);
            setValueDialog.setTargetFragment(this, 0);
            setValueDialog.show(getFragmentManager(), BudgetSetValueDialog.class.getName());
        }
    }

    private SQLiteDatabase getDatabase() {
        return ((BaseActivity) getActivity()).getWorkDatabase();
    }

    /**
     * 添加新预算
     */
    private void add() {
        // Refuses a second budget for the same category and shows a toast; the dialog stays open
        // in that case.
        Budget old = BudgetDao.findByCategoryId(getDatabase(), category.id);
        if (old != null) {
            toast(getString(R.string.budget_already_exists, category.name));
        } else {
            // The new id comes from BudgetDao.nextId, not from the id field, which stays 0.
            Budget budget = new Budget(BudgetDao.nextId(getDatabase()), category.id, amount);
            BudgetDao.add(getDatabase(), budget);
            dialog.dismiss();
            requestRefresh();
        }
    }

    private void requestRefresh() {
        // Skips the refresh when detached or finishing; toast below follows the same rule.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.requestRefresh(true);
        }
    }

    private void toast(String text) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.toast(text);
        }
    }

    /**
     * 更新预算
     */
    private void update() {
        // If the budget is no longer in the database, nothing is written and the dialog stays
        // open.
        Budget budget = BudgetDao.find(getDatabase(), id);
        if (budget != null) {
            budget.amount = amount;
            BudgetDao.update(getDatabase(), budget);
            dialog.dismiss();
            requestRefresh();
        }
    }

    private void delete() {
        BudgetDao.delete(getDatabase(), id);
        dialog.dismiss();
        requestRefresh();
    }

    /**
     * Any earlier confirm dialog is dismissed first, so only the one held in deleteDialog can be
     * showing; onDestroy dismisses that one.
     */
    private void showDeleteDialog(String categoryName) {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        deleteDialog = new NoTitleConfirmDialog(getActivity());
        deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                delete();
            }
        });
        deleteDialog.setMessage(getString(R.string.budgets_delete_budget_hint, categoryName));
        deleteDialog.show();
    }

    /**
     * Rebuilds tap and long-press detection with delayed handler messages, so a drag can cancel
     * both. Timing: TAP is due at downTime plus the tap timeout and LONG_PRESS at downTime plus
     * tap and long-press timeouts. With a 100 ms tap timeout and a 500 ms long-press timeout, TAP
     * is due at 100 ms and LONG_PRESS at 600 ms.
     */
    private class DragOnTuchListener implements View.OnTouchListener {

        private final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
        private final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
        private final int LONG_PRESS = 1;
        private final int TAP = 2;
        private boolean stillDown = false;
        private Handler handler;

        public DragOnTuchListener() {
            // Halving the slop makes a drag start after a shorter move. getActivity must be
            // non-null here; initView builds this listener during onCreateDialog.
            touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop() / 2;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A long press cancels any pending TAP so the click does not fire as well.
                    if (msg.what == LONG_PRESS) {
                        handler.removeMessages(TAP);
                        valueLL.performLongClick();
                    } else if (msg.what == TAP) {
                        // A click fires only if the finger is already up when TAP is due. TAP is
                        // not re-sent, so a press held past the tap timeout but released before
                        // the long press produces no click.
                        if (!stillDown) {
                            handler.removeMessages(LONG_PRESS);
                            valueLL.performClick();
                        }
                    }
                }
            };
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    isDraging = false;
                    valueLL.setPressed(true);

                    handler.removeMessages(LONG_PRESS);
                    // getDownTime uses the same uptime clock as sendEmptyMessageAtTime, so the due
                    // times line up with the handler's queue.
                    handler.sendEmptyMessageAtTime(LONG_PRESS, event.getDownTime() + TAP_TIMEOUT
                            + LONGPRESS_TIMEOUT);
                    stillDown = true;

                    handler.removeMessages(TAP);
                    handler.sendEmptyMessageAtTime(TAP, event.getDownTime() + TAP_TIMEOUT);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    valueLL.setPressed(false);
                    dismissDrag();
                    stillDown = false;
                    // Only LONG_PRESS is cancelled on release; a pending TAP stays queued so a
                    // quick tap still clicks when it comes due.
                    handler.removeMessages(LONG_PRESS);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offsetX = event.getX() - downX;
                    float offsetY = event.getY() - downY;

                    if (isDraging) {
                        // setValue runs first so the popup text, the chart and the handle target
                        // all read the amount just set.
                        setValue((int) event.getY());
                        updateDrag((int) event.getY());
                        animateBarChartValue(amount, false);
                        moveHandle();
                    } else {
                        // Straight-line distance, rounded: offsets of 3 and 4 give 5, which starts
                        // a drag only if it exceeds touchSlop.
                        long distance = Math.round(Math.sqrt(offsetX * offsetX + offsetY * offsetY));

                        if (distance > touchSlop) {
                            isDraging = true;

                            // Once dragging, neither a click nor a long click may follow, so both
                            // messages are dropped.
                            handler.removeMessages(LONG_PRESS);
                            handler.removeMessages(TAP);

                            valueLL.setPressed(false);
                            showDrag((int) event.getY());
                        }
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * 改变拖动手柄位置
     */
    public void moveHandle() {
        // The target subtracts half the handle's height so its centre line sits on the amount's Y
        // on the chart. A running animation is given new start and end values; otherwise a 300 ms
        // animation starts.
        int lineY = (handleLL.getBottom() - handleLL.getTop()) / 2;
        int startY = getHandleTopMargin();
        int endY = (int) (spendingChart.valueToY((long) amount) - lineY);

        int[] values = {startY, endY};
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.setIntValues(values);
        } else {
            animateHandle(300, values);
        }
    }

    /**
     * 动画式将拖动手柄移动到当前预算金额的位置
     */
    public void animHandle() {
        // Builds a four-keyframe bounce: overshoot, swing back, settle. Going down from 100 to 200
        // with the zero line at 260: offset 100, third min(250, 260) = 250, fourth 175, so
        // 100→250→175→200. Going up from 200 to 100: third 50, fourth 125. Downward overshoot is
        // capped at the zero line.
        int lineY = (handleLL.getBottom() - handleLL.getTop()) / 2;
        int startY = getHandleTopMargin();
        int endY = (int) (spendingChart.valueToY((long) amount) - lineY);

        int zeroY = (int) (spendingChart.valueToY(0) - lineY);

        int offsetY = Math.abs(endY - startY);
        int thirdY;
        int fourthY;

        // 正常情况从上往下移动
        if (startY <= endY) {
            thirdY = Math.min(endY + offsetY / 2, zeroY);
            fourthY = endY - offsetY / 4;
        }
        // 如果是从下往上移动，则先越过目标再回弹
        else {
            thirdY = endY - offsetY / 2;
            fourthY = endY + offsetY / 4;
        }

        // Longer moves take longer: an offset of 100 px lasts 1400 ms.
        long duration = offsetY * 2 + 1200;

        int[] values = {startY, thirdY, fourthY, endY};

        animateHandle(duration, values);
    }

    /**
     * 拖动手柄时，设置预算值
     */
    private void setValue(int y) {
        // y is relative to valueLL. Adding valueLL's window Y and subtracting the chart's gives
        // the finger's Y from the chart's top. For example, valueLL at 400, chart at 300 and y =
        // 20 give 120.
        int[] valueLocation = new int[2];
        int[] chartLocation = new int[2];
        valueLL.getLocationInWindow(valueLocation);
        spendingChart.getLocationInWindow(chartLocation);

        float lineY = valueLocation[1] + (y - chartLocation[1]);
        double manualYValue = spendingChart.yToValue(lineY);
        if (manualYValue < 0.0D) {
            manualYValue = 0.0D;
        }
        // Caps the value at the limit line, so the dragged amount cannot rise past what the chart
        // shows there.
        float limit = getManualLimitAmount();

        double amount = Math.min(manualYValue, limit);
        setAmount((long) amount);
        updateValueView();
    }

    /**
     * 更新预算图形提示
     */
    private void updateValueView() {
        descTV.setText(getDescSpannableString(category.name, amount));
        valueTV.setText(FormatUtils.formatCurrency(getActivity(), amount, 0, getCurrencySymbol()));
    }

    /**
     * Public entry for setting an amount from outside the drag. It applies the same clamping and
     * forces the chart animation with the clamped value.
     */
    public void setBudgetValue(long amount) {
        setAmount(amount);
        updateValueView();
        animateBarChartValue(this.amount, true);
    }

    /**
     * 设置预算金额
     */
    private void setAmount(long amount) {
        // Clamps to the minimum, then to the maximum when the maximum is non-negative; a negative
        // maximum means no upper cap. If the minimum exceeds the maximum, the maximum wins. With
        // min 100 and max 500, input 50 becomes 100 and 800 becomes 500.
        this.amount = Math.max(amount, category.mMinBudgetAmount);
        if (category.mMaxBudgetAmount >= 0) {
            this.amount = Math.min(this.amount, category.mMaxBudgetAmount);
        }

        // Done is disabled while the clamped amount is zero, so no zero budget can be saved.
        if (this.amount <= 0) {
            doneTV.setEnabled(false);
        } else {
            doneTV.setEnabled(true);
        }

        // These checks use the raw parameter, which shadows the field, so the hint reports what
        // the user asked for before clamping. The MAX_AMOUNT branch is reached only when the input
        // is inside the category's range.
        if (amount < category.mMinBudgetAmount) {
            hintTV.setTextColor(getResources().getColor(R.color.red));
            hintTV.setText(getString(R.string.budgets_planned_little, category.name,
                    FormatUtils.formatCurrency(getActivity(), category.mMinBudgetAmount, 0, getCurrencySymbol())));
        } else if (category.mMaxBudgetAmount >= 0 && amount > category.mMaxBudgetAmount) {
            hintTV.setTextColor(getResources().getColor(R.color.red));
            hintTV.setText(getString(R.string.budgets_planned_overflow, category.nParentName,
                    FormatUtils.formatCurrency(getActivity(), category.mParentBudgetAmount, 0, getCurrencySymbol()),
                    FormatUtils.formatCurrency(getActivity(), category.mMaxBudgetAmount, 0, getCurrencySymbol())));
        } else if (amount > MAX_AMOUNT) {
            hintTV.setTextColor(getResources().getColor(R.color.red));
            hintTV.setText(getString(R.string.budgets_max_overflow,
                    FormatUtils.formatCurrency(getActivity(), MAX_AMOUNT, 0, getCurrencySymbol())));
        } else {
            hintTV.setTextColor(getResources().getColor(R.color.dialog_text));
            hintTV.setText(R.string.budget_edit_hint);
        }
    }

    /**
     * The property getter returns null, so animations rely on the explicit value list; both
     * callers put the current top margin first.
     */
    private void animateHandle(long duration, int... values) {
        valueAnimator = ObjectAnimator.ofInt(this, new IntProperty<BudgetEditorDialog>(
                "handleTopMargin") {
            @Override
            public void setValue(BudgetEditorDialog object, int value) {
                setHandleTopMargin(value);
            }

            @Override
            public Integer get(BudgetEditorDialog object) {
                return null;
            }
        }, values);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interp);
        valueAnimator.start();
    }

    /**
     * The handle's layout params must be MarginLayoutParams; setLayoutParams makes the new margin
     * take effect on the next layout.
     */
    public void setHandleTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) handleLL.getLayoutParams();
        params.topMargin = topMargin;
        handleLL.setLayoutParams(params);
    }

    /**
     * Same target position that moveHandle and animHandle compute; the chart listener compares it
     * with the actual margin.
     */
    public int getHandleTopMarginByAmount() {
        int lineY = (handleLL.getBottom() - handleLL.getTop()) / 2;
        return (int) (spendingChart.valueToY((float) amount) - lineY);
    }

    public int getHandleTopMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) handleLL.getLayoutParams();
        return params.topMargin;
    }

    /**
     * 动画过程中根据不同条件，动画式执行一次图表的刷新
     *
     * @param amount 实时预算金额
     * @param force  是否强制刷新
     */
    private void animateBarChartValue(double amount, boolean force) {
        // A forced call always animates. Otherwise the chart is animated only when the amount is
        // within 1 of zero or of the drag limit, and never with less than 4. For example, amount 0
        // gives the chart 4.
        if (force) {
            spendingChart.animateManualYValue(amount, manualAnimateListener);
        } else {
            if (amount <= 1 || (amount + 1) >= getManualLimitAmount()) {
                spendingChart.animateManualYValue(Math.max(4, amount), manualAnimateListener);
            }
        }
    }

    public float getManualLimitAmount() {
        // The limit is the chart value two thirds of a handle height below the chart's top. With a
        // 30 px handle, that is the value 20 px below the top.
        int lineY = (handleLL.getBottom() - handleLL.getTop()) * 2 / 3;
        return spendingChart.yToValue(spendingChart.getTop() + lineY);
    }

    private void showDrag(int y) {
        if (dragPop != null) {
            dragPop.dismiss();
        }

        // The popup is measured unconstrained so it takes its natural size for the current text.
        View v = getActivity().getLayoutInflater().inflate(R.layout.budget_drag_popup, null);
        TextView budgetDragValueTV = (TextView) v.findViewById(R.id.budget_popup_value_tv);
        budgetDragValueTV.setText(FormatUtils.formatCurrency(getActivity(), amount, 0,
                getCurrencySymbol()));

        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();

        dragPop = new PopupWindow(v, width, height);

        int[] location = new int[2];
        valueLL.getLocationInWindow(location);

        int subValueX = location[0];
        int subValueY = location[1];

        // Centres the popup over valueLL and lifts it 1.5 popup heights above the finger. With
        // valueLL 100 wide and the popup 160 wide, popX is 30 left of valueLL. A 40 px popup,
        // valueLL at Y 400 and y = 50 give popY 400 + 50 - 60 = 390.
        int popX = subValueX - (width - valueLL.getMeasuredWidth()) / 2;
        int popY = subValueY + y - height * 3 / 2;

        // It is shown at valueLL's X first, then moved to the centred X by update.
        dragPop.showAtLocation(root, Gravity.NO_GRAVITY, subValueX, popY);
        // -1 表示保持当前宽高
        dragPop.update(popX, popY, -1, -1);
    }

    /**
     * Requires dragPop to exist; it is called only while isDraging, after showDrag has created it.
     * The position uses the same formula as showDrag.
     */
    private void updateDrag(int y) {
        View v = dragPop.getContentView();
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        TextView budgetDragValueTV = (TextView) v.findViewById(R.id.budget_popup_value_tv);
        budgetDragValueTV.setText(FormatUtils.formatCurrency(getActivity(), amount, 0,
                getCurrencySymbol()));

        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();

        int[] location = new int[2];
        valueLL.getLocationInWindow(location);

        int subValueX = location[0];
        int subValueY = location[1];

        int popX = subValueX - (width - valueLL.getMeasuredWidth()) / 2;
        int popY = subValueY + y - height * 3 / 2;

        dragPop.update(popX, popY, width, height);
    }

    private void dismissDrag() {
        if (dragPop != null) {
            dragPop.dismiss();
            // Cleared so a later showDrag does not dismiss a popup that is already gone.
            dragPop = null;
        }
    }

    private void initSpendingChart() {
        spendingChart = (BarChartView) dialog.findViewById(R.id.spending_chart);

        spendingChart.setYValueDescriptor(new BarChartView.ValueDescriptor() {
            @Override
            public String describe(double value) {
                return FormatUtils.formatCurrency(getActivity(), value, 0, getCurrencySymbol());
            }
        });
        spendingChart.setYLineThickness(DensityUtil.dip2px(getActivity(), 1));
        spendingChart.setYLineColor(getResources().getColor(R.color.bar_chart_y_lines));
        spendingChart.setAxisColor(getResources().getColor(R.color.bar_chart_axis));
        spendingChart.setYLineCount(5);
        spendingChart.setBarPaddingRight(DensityUtil.dip2px(getActivity(), 16));
        spendingChart.setBarPaddingLeft(DensityUtil.dip2px(getActivity(), 60));
        spendingChart.setLabelFontSize(12);
        spendingChart.setXLabelPosGap(DensityUtil.dip2px(getActivity(), 6));
        spendingChart.setXLabelNegGap(DensityUtil.dip2px(getActivity(), 4));
        spendingChart.setLabelFontColor(getResources().getColor(R.color.gray));

        BarChartView.BarSet barSet = new BarChartView.BarSet();
        // One bar per month, in list order; a null list gives an empty bar set.
        for (int i = 0; monthStats != null && i < monthStats.size(); i++) {
            MonthStat monthStat = monthStats.get(i);
            BarChartView.Bar bar = new BarChartView.Bar(FormatUtils.formatShortMonth(monthStat.month),
                    (float) monthStat.amount, getResources().getColor(R.color.green));
            barSet.add(bar);
        }
        spendingChart.setBarSet(barSet);
    }

    /**
     * 获取设置预算图形上方的文字
     */
    private SpannableString getDescSpannableString(String category, double amcount) {
        // Text is setBudget + amount + of + category + monthly. The amount span starts at
        // setBudget's length and the category span after amount and "of"; both are made black and
        // bold. For example, lengths 5, 8 and 3 put the category at offset 16.
        String setBudget = getString(R.string.budget_desc_set_a_budget);
        String of = getString(R.string.budget_desc_of);
        String monthly = getString(R.string.budget_desc_monthly);
        String amcountString = FormatUtils.formatCurrency(getActivity(), amcount, 0, getCurrencySymbol());
        SpannableString spannableString = new SpannableString(setBudget + amcountString + of + category
                + monthly);

        TextSpannableUtils.setTextColor(spannableString, setBudget.length(), amcountString.length(),
                getResources().getColor(R.color.black));
        TextSpannableUtils.setTextColor(spannableString,
                setBudget.length() + amcountString.length() + of.length(), category.length(),
                getResources().getColor(R.color.black));

        TextSpannableUtils.setTextStyle(spannableString, setBudget.length(), amcountString.length(),
                Typeface.BOLD);
        TextSpannableUtils.setTextStyle(spannableString, setBudget.length() + amcountString.length()
                + of.length(), category.length(), Typeface.BOLD);
        return spannableString;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a showing delete confirmation so it does not outlive the fragment.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }
}
