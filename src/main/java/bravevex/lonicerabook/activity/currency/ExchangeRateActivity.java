/*
 * Shows a list of currencies with each one's rate against a chosen base currency. The list comes
 * from a saved order or a default ordering, and the rates come from a CSV file stored by the last
 * update or, failing that, a bundled asset. The base currency is moved to the top of the list when
 * it is present, and tapping a row, or dragging a row into or out of the first slot, makes that
 * currency the new base. A refresh, or picking a base that the stored table has no rate for, sends
 * a network request; its result is saved back to the local file and applied to the shared list.
 * The list order is written back to the currency cache when the activity is destroyed.
 */
package bravevex.lonicerabook.activity.currency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.http.ResponseListener;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.request.currency.ExchangeRateRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.Intents;
import bravevex.lonicerabook.utils.TypefaceManager;

/**
 * 实时汇率
 */
public class ExchangeRateActivity extends TitleActivity {

    /**
     * Rate table now in use. It stays null when neither the local file nor the asset could be
     * read, and is replaced after each successful network update.
     */
    private ExchangeRate er;

    /**
     * Shared list that the adapter renders, the drag callback reorders and onDestroy saves; its
     * order is exactly what the user sees.
     */
    private List<Currency> data = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView lv;
    private ItemTouchHelper touchHelper;

    private Typeface regular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_exchange_rate);

        // Loaded before initView so the typeface is already set when the adapter first binds rows.
        regular = TypefaceManager.getTypeface(this, "Roboto-Regular.ttf");
        initData();
        initView();
    }

    /**
     * Fills the list from the saved order when a cache exists, otherwise from the default
     * ordering, then applies rates from the local table. If reading the table throws, the list is
     * still shown but no rates are applied to it.
     */
    private void initData() {
        // Clearing first keeps repeated calls from duplicating entries.
        data.clear();

        List<Currency> currencies;
        if (Currencies.isCacheExists(getApplicationContext())) {
            currencies = Currencies.getCacheCurrencies(getApplicationContext());
        } else {
            currencies = Currencies.getOrderCurrencies(getApplicationContext());
        }

        if (currencies != null && !currencies.isEmpty()) {
            data.addAll(currencies);
        }

        try {
            er = getLocalExchangeRate();
            setCurrencyExchangeRate(data, er);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets each currency's rate relative to the base stored in preferences, falling back to USD
     * when none is stored or the table lacks it. For example, with base EUR every currency.rate
     * becomes er.getRate("EUR", code). The base is matched case-insensitively. The list passed in
     * is changed in place, so callers must notify the adapter afterwards.
     */
    private void setCurrencyExchangeRate(List<Currency> currencies, ExchangeRate er) {
        if (currencies == null || currencies.isEmpty() || er == null) {
            return;
        }

        String base = getUserPrefsManager().getCurrencyExchangeRateBase();
        if (TextUtils.isEmpty(base) || !er.rateMap.containsKey(base)) {
            base = "USD";
        }

        Currency baseCurrency = null;
        for (int i = 0; i < currencies.size(); ++i) {
            Currency currency = currencies.get(i);
            currency.rate = er.getRate(base, currency.code);

            if (currency.code.equalsIgnoreCase(base)) {
                baseCurrency = currency;
            }

        }

        //把基准货币调整到列表第一位
        if (baseCurrency != null) {
            // Removing and then inserting at index 0 leaves the order unchanged when the base is
            // already first.
            currencies.remove(baseCurrency);
            currencies.add(0, baseCurrency);
        }


    }

    /**
     * Prefers the file saved by the last successful update over the bundled asset.
     */
    private ExchangeRate getLocalExchangeRate() throws IOException {
        ExchangeRate er = getCacheExchangeRate();
        if (er == null) {
            er = getAssetsExchangeRate();
        }
        return er;
    }

    private ExchangeRate getCacheExchangeRate() throws IOException {
        File file = getLocalRateFile();
        return file.exists() == false ? null : ExchangeRate.createFromFile(file.getAbsolutePath());
    }

    private ExchangeRate getAssetsExchangeRate() throws IOException {
        InputStream in = this.getAssets().open("ExchangeRate.csv");
        ExchangeRate er = ExchangeRate.createFromInputStream(in);
        return er;
    }

    private File getLocalRateFile() {
        return new File(getFilesDir(), "ExchangeRate.csv");
    }


    /**
     * Sends an asynchronous request for rates against base for the currencies in the list. The
     * silent flag suppresses the loading indicator and the error toasts, but not the success
     * toast.
     */
    private void updateRate(final String base, final boolean silent) {
        ExchangeRateRequest req = new ExchangeRateRequest();
        req.setCurrencies(base, data);
        req.setResponseListener(new ResponseListener<String>() {
            @Override
            public void onResponse(int responseCode, String result, Exception e) {
                if (silent == false) {
                    hideLoading();
                }

                // The offline check comes before the exception and the response code, so a
                // response that arrives while the device reports no network is discarded.
                if (DeviceUtils.isNetworkAvailable(getApplicationContext()) == false) {
                    if (silent == false) {
                        toast(R.string.app_no_network);
                    }
                } else if (e != null) {
                    if (e instanceof SocketTimeoutException) {
                        if (silent == false) {
                            toast(R.string.app_connection_timeout);
                        }
                    } else {
                        if (silent == false) {
                            toast(R.string.app_connection_failed);
                        }
                    }
                } else if (responseCode != 200) {
                    //不是可以接受的收据
                    if (silent == false) {
                        toast(R.string.app_connection_failed);
                    }
                } else {
                    // Results are not applied once the activity is finishing.
                    if (isFinishing() == false) {
                        try {
                            // The base code is put in front of the response body as the first line
                            // before parsing. The table is saved so that the next launch reads it
                            // through getCacheExchangeRate.
                            er = ExchangeRate.createFromString(base + "\n" + result);
                            er.saveToCSV(getLocalRateFile().getAbsolutePath());
                            // This reads the base from preferences, not from this method's
                            // argument, so callers store the base there before asking for an
                            // update.
                            setCurrencyExchangeRate(data, er);
                            adapter.notifyDataSetChanged();
                            lv.scrollToPosition(0);
                            toast(R.string.currency_exchange_rate_updated);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            if (silent == false) {
                                toast(R.string.app_connection_failed);
                            }
                        }
                    }
                }

            }
        });

        // The loading indicator is shown after the request is sent; the listener hides it when the
        // call is not silent.
        Transport.send(req);
        if (silent == false) {
            showLoading();
        }
    }

    private void initView() {
        setMoreEnabled(true);
        removeAllMenus();

        addMenu(getResources().getString(R.string.app_refresh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRate(getUserPrefsManager().getCurrencyExchangeRateBase(), false);
            }
        });

        addMenu(getResources().getString(R.string.currency_converter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToCurrencyConverter(ExchangeRateActivity.this);
            }
        });

        // When the exported extra is true, the desktop-shortcut menu is left out and swipe-back is
        // turned off.
        boolean exported = getIntent().getBooleanExtra("exported", false);
        if (exported == false) {
            addMenu(getResources().getString(R.string.com_put_on_the_desktop), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.shortcut(getApplicationContext(), getResources().getString(R.string.currency_bohe_exchange_rate), R.drawable.icon_free_leaf, ExchangeRateActivity.class);
                }
            });
        }

        if (exported == true) {
            setSupportSwipeBack(false);
        }

        setTitle(R.string.currency_exchange_rate);
        lv = (RecyclerView) this.findViewById(R.id.currency_lv);
        adapter = new CurrencyAdapter();
        lv.setLayoutManager(new LinearLayoutManager(this));
        lv.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ItemTouchCallback();
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(lv);

        // The list was already filled by initData, which onCreate calls before this method.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the code as the new base first, because setCurrencyExchangeRate reads it from
     * preferences. If there is no table, or the table has no positive rate for this code, the
     * rates are fetched over the network; otherwise they are recomputed locally and the list is
     * scrolled to the top, where the base now sits. The toast is shown at once in either case.
     */
    private void setBase(String currencyName, String currencyCode) {
        getUserPrefsManager().setCurrencyExchangeRateBase(currencyCode);
        if (er == null || er.getRate(currencyCode) <= 0) {
            updateRate(currencyCode, false);
        } else {
            setCurrencyExchangeRate(data, er);
            adapter.notifyDataSetChanged();

            lv.scrollToPosition(0);
        }

        toast(getResources().getString(R.string.currency_as_base, currencyName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current order, including drag changes and the base that was moved to the
        // front.
        Currencies.updateCacheCurrencies(this.getApplicationContext(), data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing here; onPause ends it.
        StatManager.onPageStart(this, getString(R.string.stat_currency_rate));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_currency_rate));
    }

    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.currency_exchange_rate_list_item, parent, false);
            return new CurrencyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CurrencyViewHolder h = (CurrencyViewHolder) holder;
            final Currency currency = data.get(position);
            h.nameTV.setTypeface(regular);
            h.symbolTV.setTypeface(regular);
            h.rateTV.setTypeface(regular);

            h.iconIV.setImageResource(currency.icon);
            h.nameTV.setText(currency.name);
            h.symbolTV.setText(currency.code);

            // A negative rate marks a currency with no known rate and is shown as "--". Other
            // rates are passed to FormatUtils.formatNumber together with 4 and 10.
            if (currency.rate < 0) {
                h.rateTV.setText("--");
            } else {
                h.rateTV.setText(FormatUtils.formatNumber(currency.rate, 4, 10));
            }

            // The listener captures this row's currency, so a tap makes it the base.
            h.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBase(currency.name, currency.code);
                }
            });

            // The first row gets 8dp of top padding and the last row gets 8dp of bottom padding.
            // Other rows are reset to zero because holders are recycled. With a single row, only
            // the top padding applies, since the position-0 branch is checked first.
            if (position == 0) {
                h.rootLL.setPadding(0, DensityUtil.dip2px(getApplicationContext(), 8), 0, 0);
            } else if (position == data.size() - 1) {
                h.rootLL.setPadding(0, 0, 0, DensityUtil.dip2px(getApplicationContext(), 8));
            } else {
                h.rootLL.setPadding(0, 0, 0, 0);
            }

        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search for
     * them again.
     */
    private class CurrencyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconIV;
        public TextView nameTV;
        public TextView symbolTV;
        public TextView rateTV;
        public View itemLL;

        public View rootLL;

        public CurrencyViewHolder(View v) {
            super(v);
            iconIV = (ImageView) v.findViewById(R.id.icon_iv);
            nameTV = (TextView) v.findViewById(R.id.name_tv);
            symbolTV = (TextView) v.findViewById(R.id.symbol_tv);
            rateTV = (TextView) v.findViewById(R.id.rate_tv);
            itemLL = v.findViewById(R.id.item_ll);

            rootLL = v.findViewById(R.id.root_ll);
        }
    }

    /**
     * Lets rows be reordered vertically by a long-press drag.
     */
    private class ItemTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Moves the item in the list and reports the move to the adapter so the data and the
            // views stay in step. For example, dragging from 3 to 2 removes index 3 and inserts it
            // at 2.
            data.add(to, data.remove(from));
            adapter.notifyItemMoved(from, to);
            // A move that touches the first slot makes the currency now at index 0 the base, and
            // setBase then recomputes the rates against it. For example, dragging row 2 up to 0
            // makes that currency the base, while dragging row 0 down to 1 makes the currency that
            // was at row 1 the base.
            if ((from == 0 || to == 0) && from != to) {
                Currency currency = data.get(0);
                setBase(currency.name, currency.code);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    }


}
