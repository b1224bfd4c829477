/*
 * Dialog for picking a currency from the user's common currencies, each with its rate against a
 * given base currency, plus a final "add currency" row. The constructors only load the local rate
 * table and build the views; the caller must call setBase and then onRefresh to fill the list.
 * Tapping a normal row passes it to the listener and closes the dialog. The add row opens the
 * currency chooser on the hosting activity, so that activity receives the result under
 * ARC_COMMON_CURRENCY.
 */
package bravevex.lonicerabook.activity.currency;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.TitleDialog;

public class CurrencyListDialog extends TitleDialog {

    /**
     * Public so the hosting activity can recognise the chooser result in its onActivityResult.
     */
    public static final int ARC_COMMON_CURRENCY = 100;
    private ListView lv;
    private TextView emptyTV;

    private BaseAdapter adapter;
    private ArrayList<Currency> data = new ArrayList<Currency>();
    private OnCurrencySelectedListener listener;
    private BaseActivity activity;
    /**
     * Currency placed first in the list and used as the base for the shown rates; set through
     * setBase before onRefresh.
     */
    private String base;
    private ExchangeRate er;

    public CurrencyListDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;

        initData();
        initView();
    }

    public CurrencyListDialog(BaseActivity activity, int theme) {
        super(activity, theme);
        this.activity = activity;

        initData();
        initView();
    }

    public CurrencyListDialog(BaseActivity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
        this.activity = activity;

        initData();
        initView();
    }

    public void setBase(String base) {
        this.base = base;
    }

    private void initView() {
        setContentView(R.layout.app_list_dialog);
        setTitle(R.string.calculator_chanage_currency);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        lv = (ListView) findViewById(R.id.list_dialog_lv);
        emptyTV = (TextView) findViewById(R.id.empty_tv);

        adapter = new DialogAdapter();

        lv.setAdapter(adapter);
        lv.setEmptyView(emptyTV);

    }

    private void initData() {
        try {
            // On failure er stays null and onRefresh shows the currencies without recalculating
            // rates.
            er = ExchangeRate.getLocalExchangeRate(activity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onRefresh() {
        data.clear();

        List<String> currencyCodes = activity.getUserPrefsManager().getCommonCurrencyCodes(activity.getBaseCurrencyCode());
        // The base is moved to, or inserted at, the front so it is always the first row.
        if (currencyCodes.contains(base)) {
            currencyCodes.remove(base);
            currencyCodes.add(0, base);
        } else {
            currencyCodes.add(0, base);
        }

        ArrayList<Currency> currencies = Currencies.getCurrencies(activity, currencyCodes);
        for (int i = 0; i < currencies.size(); i++) {
            Currency currency = currencies.get(i);
            // The app's base currency is flagged required, compared case-insensitively.
            if (currency.code.equalsIgnoreCase(activity.getBaseCurrencyCode())) {
                currency.isRequired = true;
            } else {
                currency.isRequired = false;
            }
        }

        if (er != null) {
            ExchangeRate.setCurrencyExchangeRate(currencies, er, base);
        }

        if (currencies != null && !currencies.isEmpty()) {
            data.addAll(currencies);
        }

        // Trailing pseudo-entry with no code; isCreate tells the adapter and click handler to
        // treat it as the add action.
        Currency newCreate = new Currency();
        newCreate.name = activity.getResources().getString(R.string.calculator_add_currency);
        newCreate.isCreate = true;
        data.add(newCreate);

        adapter.notifyDataSetChanged();
    }

    public void setOnCurrencySelectedListener(OnCurrencySelectedListener listener) {
        this.listener = listener;
    }


    private class DialogAdapter extends BaseAdapter {
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView != null) {
                v = convertView;

            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.calculator_currency_list_dialog_item, null);
            }

            final Currency currency = data.get(position);
            TextView currencyTV = (TextView) v.findViewById(R.id.currency_tv);
            TextView rateTV = (TextView) v.findViewById(R.id.rate_tv);

            currencyTV.setText(currency.name);
            if (currency.isCreate) {
                // The add row shows "+" in place of a rate.
                rateTV.setText("+");
            } else {
                rateTV.setText(FormatUtils.formatNumber(currency.rate, 4, 10));
            }

            // Because the add row is always last after onRefresh, a list of one means no real
            // currencies, so rates are hidden.
            if (data.size() <= 1) {
                rateTV.setVisibility(View.INVISIBLE);
            } else {
                rateTV.setVisibility(View.VISIBLE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener every tap simply closes the dialog.
                    if (listener == null) {
                        dismiss();
                    } else {
                        if (!currency.isCreate) {
                            listener.onCurrencySelected(currency);
                            dismiss();
                        } else {
                            // The dialog stays open while the chooser runs; the current list is
                            // passed along, and the chooser is asked for at least one currency.
                            PageRouter.jumpToCurrencyChooserForResult(activity, ARC_COMMON_CURRENCY, true, 1, data);
                        }
                    }
                }
            });

            return v;
        }

    }


    public interface OnCurrencySelectedListener {
        public void onCurrencySelected(Currency v);
    }
}
