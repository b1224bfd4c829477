/*
 * Lists per-project cash-flow totals for one transaction type and one month, optionally ranked by
 * change against a comparison period. Arguments arrive through the fragment Bundle or
 * updateArguments, and onCreate copies them into fields. onRefresh reloads the shared data list
 * from CashflowDao, sorts it and notifies the adapter, so initView must have created the adapter
 * first. ProjectStatAdapter renders that same list, and tapping a non-total row opens the matching
 * transactions.
 */
package bravevex.lonicerabook.activity.cashflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.bean.ProjectStat;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.utils.FormatUtils;

/**
 * 按项目的统计
 *
 */
public class ProjectStatFragment extends BaseFragment {
	private ListView projectLV;
	private BaseAdapter adapter;
	/**
	 * Cleared and refilled in place by onRefresh, never replaced, so the adapter keeps reading the
	 * current rows.
	 */
	private List<ProjectStat> data = new ArrayList<ProjectStat>();
	private TransactionType type;
	private int year;
	/**
	 * Zero-based like Calendar.MONTH; a negative value makes onRefresh fall back to the current
	 * month.
	 */
	private int month;
	private boolean isShowRelativeRatio;

	@Override
	public String
	getBaseCurrencySymbol()
	{
		// Returns null once the host is detached or finishing; otherwise the host must be a
		// BaseActivity, or the cast fails.
		return getActivity() != null && !getActivity().isFinishing() ? ((BaseActivity) getActivity()).getBaseCurrencySymbol() : null;
	}


	public static ProjectStatFragment newInstance(TransactionType type, int year, int month, boolean isShowRelativeRatio) {
		ProjectStatFragment fragment = new ProjectStatFragment();
		Bundle args = new Bundle();
		args.putInt("type", type.nativeInt);
		args.putInt("year", year);
		args.putInt("month", month);
		args.putBoolean("isShowRelativeRatio", isShowRelativeRatio);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only stores the values in the fields and, if present, the argument Bundle; the list does not
	 * change until onRefresh runs again.
	 */
	public void updateArguments(TransactionType type, int year, int month, boolean isShowRelativeRatio) {
		this.type = type;
		this.year = year;
		this.month = month;
		this.isShowRelativeRatio = isShowRelativeRatio;
		Bundle args = getArguments();
		if (args != null) {
			args.putInt("type", type.nativeInt);
			args.putInt("year", year);
			args.putInt("month", month);
			args.putBoolean("isShowRelativeRatio", isShowRelativeRatio);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			int type = args.getInt("type");
			// A missing key reads as 0, so a zero or absent type leaves the field null and
			// onRefresh will throw.
			if (type > 0) {
				this.type = TransactionType.valueOf(type);
			}
			year = args.getInt("year");
			month = args.getInt("month");
			isShowRelativeRatio = args.getBoolean("isShowRelativeRatio");
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Missing period falls back to server time: a March timestamp gives the current year with
		// month 2, because Calendar months start at 0.
		if (year <= 0 || month < 0) {
			long currentTime = getServerTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currentTime);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
		}

		if (type == null) {
			throw new RuntimeException("type is null.");
		}

		data.clear();
		List<ProjectStat> stats = CashflowDao.getRelativeRatioProjectStats(getDatabase(), type, year, month, true);
		if (stats != null && !stats.isEmpty()) {
			data.addAll(stats);
		}

		// Without relative ratios the natural ordering of ProjectStat applies; with them the
		// comparator places total rows after the others and orders the rest by ascending
		// relativeRatio, so ratios 0.3, -0.1 and a total row end up as -0.1, 0.3, total.
		if (!isShowRelativeRatio) {
			Collections.sort(data);
		} else {
			Collections.sort(data, new Comparator<ProjectStat>() {
				@Override
				public int compare(ProjectStat lhs, ProjectStat rhs) {
					int compare = 1;
					if (lhs.isTotal && !rhs.isTotal) {
						compare = 1;
					} else if (rhs.isTotal && !lhs.isTotal) {
						compare = -1;
					}
					else if (lhs.relativeRatio > rhs.relativeRatio) {
						compare = 1;
					} else if (lhs.relativeRatio < rhs.relativeRatio) {
						compare = -1;
					} else {
						compare = 0;
					}
					return compare;
				}
			});
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void initView() {
		projectLV = (ListView) findViewById(R.id.project_list);
		projectLV.setEmptyView(findViewById(R.id.project_empty));
		projectLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ProjectStat stat = (ProjectStat) adapterView.getItemAtPosition(i);
				// The total row has no single project to drill into, so taps on it are ignored.
				if (stat.isTotal) {
					return;
				}
				TransactionView transactionView = new TransactionView();
				transactionView.title = stat.projectName;
				transactionView.type = type;
				transactionView.year = year;
				transactionView.month = month;
				transactionView.projectId = stat.projectId;
				// Carries this fragment's type, year and month, so the opened list matches the
				// period the row was counted for, with AmountView.BASE amounts.
				transactionView.amountView = TransactionView.AmountView.BASE;

				PageRouter.jumpToTransactions(getActivity(), transactionView);
			}
		});

		adapter = new ProjectStatAdapter();
		projectLV.setAdapter(adapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.cf_project_fragment;
	}

	public class ProjectStatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data == null || data.isEmpty() ? 0 : data.size();
		}

		@Override
		public ProjectStat getItem(int position) {
			return data == null || data.isEmpty() ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled row when offered, so every text and visibility below is set again
			// for each position.
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.cf_list_item, null);
			}

			ProjectStat stat = data.get(position);
			TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
			TextView amountTV = (TextView) view.findViewById(R.id.amount_tv);
			TextView increaseAmountTV = (TextView) view.findViewById(R.id.increase_tv);

			// The change text is always filled, while the flag decides whether it or the plain
			// amount is visible; both use two decimals.
			increaseAmountTV.setText(FormatUtils.formatNumber(stat.increaseAmount, 2, true) + " (" +
					FormatUtils.formatPercent(stat.relativeRatio, 2, true) + ")");
			if (isShowRelativeRatio) {
				increaseAmountTV.setVisibility(View.VISIBLE);
				amountTV.setVisibility(View.GONE);
			} else {
				increaseAmountTV.setVisibility(View.GONE);
				amountTV.setVisibility(View.VISIBLE);
			}

			titleTV.setText(stat.projectName);
			// Total rows show the total label, rows with a positive projectId show their name, and
			// any other row is the no-project bucket.
			if (stat.isTotal) {
				titleTV.setText(R.string.cl_total);
			} else if (stat.projectId > 0) {
				titleTV.setText(stat.projectName);
			} else {
				titleTV.setText(R.string.app_no_project);
			}

			amountTV.setText(FormatUtils.formatCurrency(getActivity(), stat.amount, 2, getBaseCurrencySymbol()));

			// Totals are drawn in black; other rows are coloured by their own transaction type,
			// with income green and transfers in the transfer colour.
			if (stat.isTotal) {
				amountTV.setTextColor(getResources().getColor(R.color.black));
				increaseAmountTV.setTextColor(getResources().getColor(R.color.black));
			} else {
				if (stat.type == TransactionType.INCOME) {
					amountTV.setTextColor(getResources().getColor(R.color.green));
				} else if (stat.type == TransactionType.EXPENSE) {
					amountTV.setTextColor(getResources().getColor(R.color.black));
				} else if (stat.type == TransactionType.TRANSFER) {
					amountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
				}

				if (stat.type == TransactionType.INCOME) {
					increaseAmountTV.setTextColor(getResources().getColor(R.color.green));
				} else if (stat.type == TransactionType.EXPENSE) {
					increaseAmountTV.setTextColor(getResources().getColor(R.color.black));
				} else if (stat.type == TransactionType.TRANSFER) {
					increaseAmountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
				}
			}


			return view;
		}
	}
}
