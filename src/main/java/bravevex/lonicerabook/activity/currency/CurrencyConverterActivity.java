/*
 * Shows a list of currencies with amounts converted from one chosen currency. initData builds the
 * list from converter.json in the app's files directory, or from the short list of primary
 * currencies when that file does not exist, and gives each currency a rate against one common
 * base. One currency is the input: tapping a row selects it and opens the calculator, and the
 * calculator's result recomputes every other row. The add menu merges in the chooser's result,
 * drag reorders rows, and swipe deletes a row after a confirmation. onDestroy writes the list back
 * to the same file, in its shown order.
 */
package bravevex.lonicerabook.activity.currency;

import android.app.Activity;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.IOUtils;
import bravevex.lonicerabook.utils.TypefaceManager;
import bravevex.lonicerabook.widget.ConfirmDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyConverterActivity extends TitleActivity {
    /**
     * Request code for the calculator launched from a row tap; handled in onActivityResult.
     */
    private static final int ARC_CACL = 200;

    /**
     * Request code for the currency chooser opened from the add menu.
     */
    private static final int ARC_CUR = 100;

	private RecyclerView lv;
	/**
	 * The input currency that the other values are derived from; select() keeps it in step with
	 * each item's selected flag.
	 */
	private Currency selected;

	private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
	private ArrayList<Currency> data = new ArrayList<Currency>();
    private ExchangeRate er;
	private Typeface regular;
	private ItemTouchHelper touchHelper;
	private ConfirmDialog deleteDialog;
	/**
	 * Passed to the chooser as its minimum and enforced when deleting, so the list never drops
	 * below two rows by swiping.
	 */
	private final int minSelectCount = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currency_converter);

		regular = TypefaceManager.getTypeface(this, "Roboto-Regular.ttf");

		initData();
		initView();
	}

    private void initData() {
        try {
            // Without a local rate table the activity cannot work, so a read failure becomes a
            // crash rather than an empty screen.
            er = ExchangeRate.getLocalExchangeRate(getApplicationContext());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        data.clear();

        File targetFile = getLocalConverterFile();
        if (targetFile.exists()) {
            try {
                JSONArray array = new JSONArray(IOUtils.readString(targetFile, "utf-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Currency c = new Currency(object);
                    // If several saved entries are flagged, the last one read becomes the input
                    // currency.
                    if (c.selected) {
                        selected = c;
                    }
                    data.add(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // First run: nothing is selected yet, so checkUpdateValues will pick the first
            // currency and give it 100.
            List<Currency> primaryCurrencies =
                    Currencies.getPrimaryCurrencies(getApplicationContext(), Currencies.primaryCurrencyCodes_short);
            if (primaryCurrencies != null && !primaryCurrencies.isEmpty()) {
                data.addAll(primaryCurrencies);
            }
        }

        // Rates are assigned from the current table every time the list is built, after the saved
        // entries are read.
        setCurrencyExchangeRate(data, er);

        checkUpdateValues();
    }

	/**
	 * With no selection, the first row becomes the input at 100; otherwise everything is
	 * re-derived from the selected currency's stored value. Nothing happens on an empty list.
	 */
	private void checkUpdateValues() {
		if (data == null || data.isEmpty()) {
			return;
		}

		if (selected == null) {
			select(data.get(0));
			updateValues(selected, 100);
		} else {
			updateValues(selected, selected.value);
		}
	}

	/**
	 * Each rate is an amount per one unit of the shared base, so v / currency.rate converts to the
	 * base and item.rate converts out. Example: input EUR at 90 with rate 0.9 gives 100 base
	 * units, and a currency with rate 150 gets 15000. A non-positive input rate marks every other
	 * row -1, which the adapter shows as "--".
	 */
	private void updateValues(Currency currency, double v) {
		currency.value = v;
		for (int i = 0; i < data.size(); i++) {
			Currency item = data.get(i);
			if (item.equals(currency)) {
				continue;
			}
			if (currency.rate > 0) {
				item.value = item.rate * (v / currency.rate);
			} else {
				item.value = -1;
			}
		}
	}

	/**
	 * 如果已知基准货币兑换当前货币的汇率，则在当前货币bean中设置它
	 * 
	 * @param bs 货币集合
	 * @param er 汇率表
	 */
	private void setCurrencyExchangeRate(List<Currency> bs, ExchangeRate er) {
		if (bs == null || bs.isEmpty() || er == null) {
			return;
		}
		// Only the ratio of two rates is used in updateValues, so any base works as long as the
		// table knows it.
		String base = getUserPrefsManager().getCurrencyExchangeRateBase();
		if (TextUtils.isEmpty(base) || !er.rateMap.containsKey(base)) {
			// 默认基准货币为美元
			base = "USD";
		}
		for (int i = 0; i < bs.size(); i++) {
			Currency currency = bs.get(i);
			currency.rate = er.getRate(base, currency.code);
		}

	}

	private void initView() {
		setMoreEnabled(true);
		removeAllMenus();
		addMenu(getResources().getString(R.string.com_add), new View.OnClickListener() {
			public void onClick(View v) {
				// The chooser gets the current list, which it can use to show what is already
				// there; its result arrives under ARC_CUR.
				PageRouter.jumpToCurrencyChooserForResult(CurrencyConverterActivity.this, ARC_CUR, true, minSelectCount,
						data);
			}
		});

		setTitle(R.string.currency_converter);

        lv = (RecyclerView) findViewById(R.id.currency_lv);
        adapter = new CurrencyAdapter();
        lv.setLayoutManager(new LinearLayoutManager(this));
        lv.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchCallback();
        touchHelper = new ItemTouchHelper(callback);
        // Drag and swipe behavior comes from ItemTouchCallback below.
        touchHelper.attachToRecyclerView(lv);

        adapter.notifyDataSetChanged();

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ARC_CUR && resultCode == Activity.RESULT_OK && data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Currency> bs = (ArrayList<Currency>) data.getSerializableExtra("currencies");
			// Merge: new picks are appended so existing rows keep their order, then rows the
			// chooser no longer returns are removed.
			if (bs != null && !bs.isEmpty()) {
				for (int i = 0; i < bs.size(); i++) {
					Currency c = bs.get(i);
					if (!this.data.contains(c)) {
						this.data.add(c);
					}
				}

				for (int i = 0; i < this.data.size(); i++) {
					Currency c = this.data.get(i);
					if (!bs.contains(c)) {
						if (c.equals(selected)) {
							// Clearing the selection makes checkUpdateValues pick the new first
							// row and reset it to 100.
							selected = null;
						}
						this.data.remove(c);
						// Step back because remove shifts the next element into index i.
						i--;
					}
				}

			} else {
				this.data.clear();
				selected = null;
			}
			checkUpdateValues();
			adapter.notifyDataSetChanged();
		} else if (requestCode == ARC_CACL && resultCode == Activity.RESULT_OK && data != null) {
			// A missing extra gives 0, and negative calculator results are shown as positive
			// amounts.
			double v = Math.abs(data.getDoubleExtra("value", 0));
			if (this.data != null && !this.data.isEmpty()) {
				// selected was set by the row tap that launched the calculator.
				updateValues(selected, v);
			}
			adapter.notifyDataSetChanged();
		}

	}

	private void saveConverter() throws JSONException, IOException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < data.size(); i++) {
			// The list is written in display order, so drag reordering is kept between launches.
			array.put(data.get(i).toJSONObject());
		}
		IOUtils.writeString(getLocalConverterFile(), array.toString(), "utf-8");
	}

	private File getLocalConverterFile() {
		return new File(getFilesDir(), "converter.json");
	}

	private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return data.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.currency_converter_list_item, parent, false);
			return new CurrencyViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CurrencyViewHolder h = (CurrencyViewHolder) holder;

			final Currency b = data.get(position);

			h.nameTV.setTypeface(regular);
			h.valueTV.setTypeface(regular);

			h.iconIV.setImageResource(b.icon);
			h.nameTV.setText(b.name);
			// Negative values are the unknown-rate marker set by updateValues.
			if (b.value < 0) {
				h.valueTV.setText("--");
			} else {
				h.valueTV.setText(b.symbol + " " + FormatUtils.formatNumber(b.value, 2, 10));
			}
			h.itemLL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					select(b);
					adapter.notifyDataSetChanged();
					// The value is formatted with the row's precision and parsed back, so the
					// calculator starts from the rounded amount; the formatted text must be a
					// plain number or Double.valueOf throws.
					double input = Double.valueOf(FormatUtils
							.formatNumber(false, b.value, 2, 10));
					PageRouter.jumpToCalculatorForResult(CurrencyConverterActivity.this, ARC_CACL, input, b, false);
				}
			});
			if (b.selected) {
				h.itemLL.setBackgroundResource(R.drawable.currency_converter_item_selected_bg);
				h.valueTV.setTextColor(getResources().getColor(R.color.sky_blue));
			} else {
				h.itemLL.setBackgroundResource(R.drawable.transaction_item_bg);
				h.valueTV.setTextColor(getResources().getColor(R.color.black));
			}

			// The first row gets 8dp at the top and the last row 8dp at the bottom; a single row
			// only gets the top padding because the first branch wins.
			if (position == 0) {
				h.rootLL.setPadding(0, DensityUtil.dip2px(getApplicationContext(), 8f), 0, 0);
			} else if (position == data.size() - 1) {
				h.rootLL.setPadding(0, 0, 0, DensityUtil.dip2px(getApplicationContext(), 8f));
			} else {
				h.rootLL.setPadding(0, 0, 0, 0);
			}
		}

	}

	private class CurrencyViewHolder extends RecyclerView.ViewHolder {

		public ImageView iconIV;
		public TextView nameTV;
		public TextView valueTV;
        public View itemLL;
        public View rootLL;

        public CurrencyViewHolder(View v) {
            super(v);
			iconIV = (ImageView) v.findViewById(R.id.icon_iv);
            nameTV = (TextView) v.findViewById(R.id.name_tv);
            valueTV = (TextView) v.findViewById(R.id.value_tv);
            itemLL = v.findViewById(R.id.item_ll);
            rootLL = v.findViewById(R.id.root_ll);
		}

	}

	/**
	 * Every item's flag is rewritten, so only items equal to b stay flagged. If b is not in the
	 * list, all flags are cleared and selected keeps its old value.
	 */
	private void select(Currency b) {
		for (int j = 0; j < data.size(); j++) {
			Currency item = data.get(j);
			item.selected = item.equals(b);
			if (item.selected) {
				selected = item;
			}
		}
	}

	private class ItemTouchCallback extends ItemTouchHelper.Callback {

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			// Swipe works in either horizontal direction; both lead to the same delete dialog.
			int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
			return makeMovementFlags(dragFlags, swipeFlags);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
				RecyclerView.ViewHolder target) {
			if (source.getItemViewType() != target.getItemViewType()) {
				return false;
			}

			int fromPosition = source.getAdapterPosition();
			int toPosition = target.getAdapterPosition();

			// A fast drag can pass several rows in one call; the item moves there and the rows
			// between shift by one, as notifyItemMoved shows it.
			data.add(toPosition, data.remove(fromPosition));
			adapter.notifyItemMoved(fromPosition, toPosition);

			return true;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return true;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// The row is not removed here; the dialog decides, and until then the swiped view
			// stays out of place.
			final Currency b = data.get(viewHolder.getAdapterPosition());
			showDeleteDialog(b, viewHolder.getAdapterPosition());
		}
	}

	private void showDeleteDialog(final Currency b, final int index) {
		// Only one delete dialog is open at a time; a second swipe replaces the first.
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}

		deleteDialog = new ConfirmDialog(this);
		deleteDialog.setTitle(R.string.currency_delete);
		deleteDialog.setMessage(getResources().getString(R.string.currency_delete_alert, b.name));
		deleteDialog.setDoneButton(R.string.com_delete, new View.OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
				// At the minimum count the delete is refused; the notifyDataSetChanged below
				// redraws the swiped row back in place.
				if (data.size() <= minSelectCount) {
					toast(getResources().getString(R.string.currency_min_select_count, minSelectCount));
				} else {
					data.remove(b);
					// index is the position captured at swipe time.
					adapter.notifyItemRemoved(index);
					if (b.equals(selected)) {
						selected = null;
						// Deleting the input currency moves the input to the first remaining row
						// at 100.
						checkUpdateValues();
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		deleteDialog.setCancelButton(R.string.com_cancel, new View.OnClickListener() {
			public void onClick(View v) {
				// Rebinding is what brings back the row that was swiped away.
				adapter.notifyDataSetChanged();
				deleteDialog.dismiss();
			}
		});
		deleteDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (deleteDialog != null) {
			// Dismissing avoids leaking the dialog's window once the activity is gone.
			deleteDialog.dismiss();
		}

		try {
			// The list is saved only here, when the activity is destroyed; a failed write is just
			// logged.
			saveConverter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Paired with onPageEnd in onPause so the page's visible time is recorded.
        StatManager.onPageStart(this, getString(R.string.stat_currency_rate_convert));
	}

	@Override
	protected void onPause() {
		super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_currency_rate_convert));
	}
}
