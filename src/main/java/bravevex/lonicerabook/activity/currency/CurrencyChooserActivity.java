/*
 * Shows the currency list for a single or a multiple choice and returns the chosen currencies as
 * the activity result. initData loads the local exchange rates and the ordered currency list, sets
 * each rate against a base currency and moves that base to the top. It then marks the currencies
 * passed in the "currencies" extra as selected, copying their required flag. Rows toggle selected
 * flags on the same Currency objects held in data. Every finish, back included, gathers the
 * selected ones into the "currencies" result with RESULT_OK. In single mode a tap finishes at
 * once; in multiselect mode the done action does.
 */
package bravevex.lonicerabook.activity.currency;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.TypefaceManager;

/**
 * 货币选择界面
 */
public class CurrencyChooserActivity extends TitleActivity {

    private ListView lv;
    private BaseAdapter adapter;
    private ExchangeRate er;
    private Typeface regular;
    private List<Currency> data = new ArrayList<>();
    /**
     * When false, a tap replaces the whole selection and closes the screen.
     */
    private boolean isMultiselect = false;
    /**
     * Floor for deselection in multiselect mode: a selected row can be cleared only while more
     * than this many rows are selected.
     */
    private int minSelectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_chooser);

        regular = TypefaceManager.getTypeface(this, "Roboto-Regular.ttf");
        initData();
        initView();
    }

    private void initData() {
        try {
            // A failed read of the local rates is rethrown unchecked, so the screen fails instead
            // of showing a list without rates.
            er = ExchangeRate.getLocalExchangeRate(getApplicationContext());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        isMultiselect = getIntent().getBooleanExtra("isMultiselect", false);
        minSelectCount = getIntent().getIntExtra("minSelectCount", 0);
        data.clear();
        List<Currency> orderCurrencies = Currencies.getOrderCurrencies(getApplicationContext());
        if (orderCurrencies != null && !orderCurrencies.isEmpty()) {
            data.addAll(orderCurrencies);
        }
        setCurrencyExchangeRate(data, er);

        ArrayList<Currency> currencies = (ArrayList<Currency>) getIntent().getSerializableExtra("currencies");
        if (currencies == null || currencies.isEmpty()) {
            return;
        }
        // Reached only with a non-empty extra. The passed currencies are matched by code against
        // the list's own instances, because the adapter and the result read only data.
        Map<String, Currency> map = new HashMap<>(orderCurrencies.size());
        for (int i = 0; i < orderCurrencies.size(); i++) {
            Currency currency = orderCurrencies.get(i);
            map.put(currency.code, currency);
        }
        for (int i = 0; i < currencies.size(); i++) {
            Currency currency = currencies.get(i);
            Currency cacheCurrency = map.get(currency.code);
            // A code that is not in the ordered list is ignored. Matching is by exact map key.
            if (cacheCurrency == null) {
                continue;
            }
            cacheCurrency.selected = true;
            cacheCurrency.isRequired = currency.isRequired;
        }
    }

    private void initView() {
        setMoreEnabled(false);
        setTitle(R.string.currency);

        if (isMultiselect) {
            ImageView doneIV = addAction(R.drawable.ic_done_white_24dp, R.drawable.title_item_bg, null, getString(R.string.com_done));
            doneIV.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 16), 0);
            doneIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish() is overridden to set the result, so the done action needs only to
                    // finish.
                    finish();
                }
            });
            doneIV.setVisibility(View.VISIBLE);
        }

        lv = findViewById(R.id.currency_lv);
        adapter = new CurrencyAdapter();
        lv.setAdapter(adapter);
    }


    @Override
    public void finish() {
        // Runs before every finish, so the result is RESULT_OK with the current selection even
        // when the user leaves with back.
        returnResult();
        super.finish();
    }

    private void returnResult() {
        ArrayList<Currency> selected = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Currency currency = data.get(i);
            if (!currency.selected) {
                continue;
            }
            selected.add(currency);
            // The flag is cleared once collected, so the list objects hold no selection after the
            // screen finishes.
            currency.selected = false;
        }
        Intent data = new Intent();
        data.putExtra("currencies", selected);
        setResult(RESULT_OK, data);
    }

    /**
     * Rewrites every entry's flag, so a previous selection, including one passed in, is dropped.
     */
    private void singleSelect(Currency currency) {
        for (int i = 0; i < data.size(); i++) {
            Currency c = data.get(i);
            c.selected = c.equals(currency);
        }
    }

    private int getSelectedCount() {
        int selectCount = 0;
        for (int i = 0; i < data.size(); i++) {
            Currency currency = data.get(i);
            if (currency.selected) {
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * Rates are set relative to the base saved in user prefs, or "USD" when that base is empty or
     * missing from rateMap. For example, with base "EUR" each currency gets er.getRate("EUR",
     * code), and the EUR entry moves to index 0.
     */
    private void setCurrencyExchangeRate(List<Currency> currencies, ExchangeRate er) {
        if (currencies == null || currencies.isEmpty() || er == null) {
            return;
        }
        Currency baseCurrency = null;
        String base = getUserPrefsManager().getCurrencyExchangeRateBase();
        if (TextUtils.isEmpty(base) || !er.rateMap.containsKey(base)) {
            base = "USD";
        }
        for (int i = 0; i < currencies.size(); i++) {
            Currency currency = currencies.get(i);
            currency.rate = er.getRate(base, currency.code);
            // This match ignores case, while the rateMap check above is case-sensitive.
            if (currency.code.equalsIgnoreCase(base)) {
                baseCurrency = currency;
            }
        }
        if (baseCurrency != null) {
            // Remove, then insert at 0, moves the base to the top without a duplicate; this needs
            // a mutable list, which data is.
            currencies.remove(baseCurrency);
            currencies.add(0, baseCurrency);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        StatManager.onPageStart(this, getString(R.string.stat_currency_chooser));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_currency_chooser));
    }

    private class CurrencyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.currency_chooser_list_item, null);
            }

            final Currency currency = data.get(position);
            ImageView iconIV = itemView.findViewById(R.id.icon_iv);
            TextView nameTV = itemView.findViewById(R.id.name_tv);
            TextView symbolTV = itemView.findViewById(R.id.symbol_tv);
            ImageView checkIV = itemView.findViewById(R.id.check_iv);
            View itemLL = itemView.findViewById(R.id.item_ll);

            nameTV.setTypeface(regular);
            symbolTV.setTypeface(regular);

            iconIV.setImageResource(currency.icon);
            nameTV.setText(currency.name);
            symbolTV.setText(currency.code);
            // A required currency shows a check even if its selected flag is false, yet
            // returnResult collects only rows whose selected flag is set.
            if (currency.selected || currency.isRequired) {
                checkIV.setVisibility(View.VISIBLE);
            } else {
                checkIV.setVisibility(View.GONE);
            }
            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isMultiselect) {
                        // Required rows cannot be toggled in multiselect mode; in single mode they
                        // go through singleSelect like any other row.
                        if (currency.isRequired) {
                            toast(getResources().getString(R.string.currency_required, currency.name));
                            return;
                        }
                        if (currency.selected) {
                            // The count covers every selected row. With minSelectCount 1, clearing
                            // is refused when one row is selected and allowed when two are,
                            // leaving one.
                            if (getSelectedCount() <= minSelectCount) {
                                toast(getResources().getString(R.string.currency_min_select_count, minSelectCount));
                                return;
                            }
                            currency.selected = false;
                        } else {
                            currency.selected = true;
                        }
                    } else {
                        singleSelect(currency);
                    }

                    // Redraws the check marks first; in single mode finish then returns the one
                    // tapped choice at once.
                    adapter.notifyDataSetChanged();
                    if (!isMultiselect) {
                        finish();
                    }
                }
            });
            return itemView;
        }

    }

}
