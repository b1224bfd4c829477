/*
 * Creates a new bill reminder or edits an existing one, depending on the "id" extra in the intent.
 * initData loads name, amount, repeat type and start time into fields. initView then fills the
 * name and amount inputs, the frequency popup and the date label from those fields. Each text
 * change re-runs checkSaveEnabled, which parses the inputs back into name and amount, so the save
 * handler calls it first and then passes the fresh values to add or update. Save and delete both
 * write through BillDao, request a refresh and finish the page. startTime is kept in milliseconds
 * here, while Bill holds seconds.
 */
package bravevex.lonicerabook.activity.billreminder;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.DatePickerDialog;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.ListPopupWindow;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;

import net.simonvt.datepicker.DatePicker;

/**
 * the bill-reminder edit page
 */
public class BrEditActivity extends TitleActivity {
    /**
     * Row id of the reminder; -1 marks a new reminder. initView tests id > 0 to choose edit mode.
     */
    private long id;

    /**
     * checkSaveEnabled overwrites name and amount on every call, so they always follow the last
     * validation of the inputs.
     */
    private String name;
    private double amount;
    private int repeatType;
    /**
     * Milliseconds. It is multiplied by 1000 when loaded from a Bill and divided by 1000 when
     * saved, e.g. a stored 86400 becomes 86400000.
     */
    private long startTime;

    private EditText nameET;
    private EditText amountET;
    private Button saveBtn;

    private TextView frequencyTV;
    /**
     * Created further down in initView than the click listener that uses it; the listener only
     * reads it on a tap, after initView has finished.
     */
    private ListPopupWindow frequencyMenus;
    private TextView dateTV;
    private DatePickerDialog datePickerDialog;
    private NoTitleConfirmDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br_edit);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_bill_edit));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_bill_edit));
    }

    private void initData() {
        // Falls back to -1 when the extra is missing, which selects the new-reminder branch.
        id = getIntent().getLongExtra("id", -1);
        if (id < 0) {
            // new reminders default to one-time
            repeatType = Bill.REPEAT_ONE_TIME;
            startTime = System.currentTimeMillis();

        } else {
            // If no row matches, the page falls back to adding a new reminder.
            Bill bill = BillDao.find(getWorkDatabase(), id);
            if (bill != null) {
                name = bill.name;
                amount = bill.amount;
                startTime = bill.startTime * 1000L;
                repeatType = bill.repeatType;
            } else {
                // Resetting id makes initView show the add title, skip the delete menu, and lets
                // save insert a new row.
                id = -1;
                repeatType = Bill.REPEAT_ONE_TIME;
                startTime = System.currentTimeMillis();
            }
        }

    }

    private void initView() {
        if (id > 0) {
            setTitle(R.string.app_edit_reminder);
        } else {
            setTitle(R.string.app_add_bill_reminder);
        }
        if (id > 0) {
            addMenu(0, getString(R.string.br_delete_bill), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }

        nameET = (EditText) findViewById(R.id.bill_name_et);
        // Input passes through EmojiFilter and is capped at 32 characters.
        nameET.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(32)});
        amountET = (EditText) findViewById(R.id.bill_amount_et);
        saveBtn = (Button) findViewById(R.id.save_btn);

        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveBtn.setEnabled(checkSaveEnabled());
            }
        });
        // The watcher is attached first, so this setText re-evaluates the save button. amountET
        // must already be bound at this point, because checkSaveEnabled reads it.
        nameET.setText(name);

        amountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveBtn.setEnabled(checkSaveEnabled());
            }
        });
        if (id > 0) {
            // The formatted text carries the base currency symbol and grouping commas.
            // checkSaveEnabled strips both of these to parse the number back.
            amountET.setText(FormatUtils.formatCurrency(getApplicationContext(), amount, 2, getBaseCurrencySymbol()));
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-running the check also refreshes name and amount from the inputs just before
                // they are written.
                if (!checkSaveEnabled()) {
                    return;
                }
                if (id > 0) {
                    update();
                } else {
                    add();
                }
            }
        });
        saveBtn.setEnabled(checkSaveEnabled());
        frequencyTV = (TextView) findViewById(R.id.frequency_tv);
        frequencyTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.hideSoftInput(v);
                // The popup is shown first, then resized so that its width matches the anchor text
                // view; its height wraps its content.
                frequencyMenus.showAsDropDown(frequencyTV);
                int popupWidth = frequencyTV.getWidth();
                frequencyMenus.getPopupWindow().update(frequencyTV, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // Each item updates both the visible label and repeatType, so the label and the saved
        // value stay in step.
        frequencyMenus = new ListPopupWindow(this);
        frequencyMenus.add(getString(R.string.br_one_time), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frequencyTV.setText(getString(R.string.br_one_time));
                repeatType = Bill.REPEAT_ONE_TIME;
            }
        });
        frequencyMenus.add(getString(R.string.br_every_2_weeks), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frequencyTV.setText(getString(R.string.br_every_2_weeks));
                repeatType = Bill.REPEAT_TWO_WEEKS;
            }
        });
        frequencyMenus.add(getString(R.string.br_every_month), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frequencyTV.setText(getString(R.string.br_every_month));
                repeatType = Bill.REPEAT_ONE_MONTH;
            }
        });

        frequencyMenus.add(getString(R.string.br_every_2_months), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frequencyTV.setText(getString(R.string.br_every_2_months));
                repeatType = Bill.REPEAT_TWO_MONTHS;
            }
        });

        frequencyMenus.add(getString(R.string.br_every_3_months), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frequencyTV.setText(getString(R.string.br_every_3_months));
                repeatType = Bill.REPEAT_THREE_MONTHS;
            }
        });

        frequencyMenus.add(getString(R.string.br_every_6_months), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frequencyTV.setText(getString(R.string.br_every_6_months));
                repeatType = Bill.REPEAT_SIX_MONTHS;
            }
        });

        frequencyMenus.add(getString(R.string.br_every_year), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frequencyTV.setText(getString(R.string.br_every_year));
                repeatType = Bill.REPEAT_ONE_YEAR;
            }
        });

        // Only edit mode relabels the field from the stored type. A stored value outside the seven
        // handled cases throws InternalError.
        if (id > 0) {
            switch (repeatType) {
                case Bill.REPEAT_ONE_TIME:
                    this.frequencyTV.setText(getString(R.string.br_one_time));
                    break;
                case Bill.REPEAT_TWO_WEEKS:
                    this.frequencyTV.setText(getString(R.string.br_every_2_weeks));
                    break;
                case Bill.REPEAT_ONE_MONTH:
                    this.frequencyTV.setText(getString(R.string.br_every_month));
                    break;
                case Bill.REPEAT_TWO_MONTHS:
                    this.frequencyTV.setText(getString(R.string.br_every_2_months));
                    break;
                case Bill.REPEAT_THREE_MONTHS:
                    this.frequencyTV.setText(getString(R.string.br_every_3_months));
                    break;
                case Bill.REPEAT_SIX_MONTHS:
                    this.frequencyTV.setText(getString(R.string.br_every_6_months));
                    break;
                case Bill.REPEAT_ONE_YEAR:
                    this.frequencyTV.setText(getString(R.string.br_every_year));
                    break;
                default:
                    throw new InternalError("unknown bill repeat type:" + repeatType);
            }
        }

        dateTV = (TextView) findViewById(R.id.date_tv);
        dateTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        dateTV.setText(FormatUtils.formatDate(startTime));
        // A final check runs after every input has been filled in, so the button's initial state
        // reflects the loaded reminder.
        saveBtn.setEnabled(checkSaveEnabled());

    }

    /**
     * Returns true only when the name is non-blank and the amount parses; as a side effect it
     * stores the trimmed name and the parsed amount. Example with symbol "$": "$1,234.50" loses
     * the leading symbol, then its commas, and yields 1234.5. A parse failure returns false and
     * leaves amount at its previous value.
     */
    private boolean checkSaveEnabled() {
        name = nameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        String amountString = amountET.getText().toString().trim();
        if (TextUtils.isEmpty(amountString)) {
            return false;
        }

        String symbol = getBaseCurrencySymbol();
        // Only a leading symbol is removed; a symbol elsewhere makes the parse fail.
        if (amountString.startsWith(symbol)) {
            amountString = amountString.substring(symbol.length());
        }

        // The regex matches a literal comma, so every comma is dropped regardless of position.
        String numberString = amountString.replaceAll("\\,", "");

        try {
            amount = Double.valueOf(numberString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void add() {
        // The id comes from BillDao.nextId. The start time is truncated to whole seconds and cast
        // to int for storage.
        Bill bill = new Bill(BillDao.nextId(getWorkDatabase()), name, amount, (int) (startTime / 1000L), repeatType);
        BillDao.add(getWorkDatabase(), bill);

        requestRefresh(true);
        finish();
    }

    private void update() {
        // Reuses the existing id, so the row is overwritten rather than duplicated.
        Bill bill = new Bill(id, name, amount, (int) (startTime / 1000L), repeatType);
        BillDao.update(getWorkDatabase(), bill);

        requestRefresh(true);
        finish();
    }

    /**
     * The parameter shadows the field; the delete dialog passes the field value.
     */
    private void delete(long id) {
        BillDao.delete(getWorkDatabase(), id);
        requestRefresh(true);
        finish();
    }

    private void showDateDialog() {
        // Any earlier picker is dismissed before a new one replaces the reference, so only one is
        // tracked for onDestroy.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = new DatePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // The picker opens on the currently chosen date; Calendar.MONTH is zero-based, as the
        // picker receives it.
        datePickerDialog.initDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                datePickerDialog.dismiss();
                Calendar calendar = Calendar.getInstance();
                // set(year, month, day) leaves the hour, minute, second and millisecond fields
                // from getInstance in place, so startTime becomes the chosen day at the current
                // clock time.
                calendar.set(year, monthOfYear, dayOfMonth);
                startTime = calendar.getTimeInMillis();
                dateTV.setText(FormatUtils.formatDate(startTime));
            }
        });
        datePickerDialog.show();
    }

    private void showDeleteDialog() {
        // Built once on first use and reused on later taps.
        if (deleteDialog == null) {
            deleteDialog = new NoTitleConfirmDialog(this);
            deleteDialog.setMessage(getString(R.string.br_delete_hint));
            deleteDialog.setCancelButton(getString(R.string.app_cancel));
            deleteDialog.setDoneButton(getString(R.string.app_delete), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // The dialog is dismissed before delete, which finishes the activity.
                    delete(id);
                }
            });
        }
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Any open dialogs are dismissed so that they are not left attached to the destroyed
        // window.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        super.onDestroy();
    }
}
