/*
 * Lists every TransactionAttr as a checkable option, checked when it is in the saved attribute
 * list, and writes the whole list back to user preferences on each click. AMOUNT and TYPE are
 * marked immutable, so clicking them changes nothing.
 */
package bravevex.lonicerabook.activity.setting;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.TransactionAttr;

/**
 * 设置记一笔交易时使用的可选属性字段
 * 
 * @category 选择交易属性字段
 * 
 */
public class TransactionAttrsActivity extends AbstractOptionActivity {

	/**
	 * The saved selection shared by all option listeners. A missing saved list becomes an empty
	 * one so the contains calls work.
	 */
	private List<TransactionAttr> attrs = null;

	@Override
	public String getOptionTitle() {
		return getString(R.string.setting_option_use_transaction_attributes);
	}

	@Override
	public void initOptions() {
		
		if (attrs != null) {
			attrs.clear();
		}
		attrs = getUserPrefsManager().getAddTransactionAttrs();
		if (attrs == null) {
			attrs = new ArrayList<TransactionAttr>();
		}

		// This local array shadows the field, but addOption still reads the field list.
		TransactionAttr[] attrs = TransactionAttr.values();
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i] != TransactionAttr.AMOUNT && attrs[i] != TransactionAttr.TYPE) {
				addOption(attrs[i], false);
			} else {
				addOption(attrs[i], true);
			}
		}
	}

	private void addOption(final TransactionAttr attr, boolean isImmutable) {

		options.add((new Option(attr.getName(getApplicationContext()), null, true, attrs.contains(attr), new OnOptionClickListener() {

			@Override
			public void onOptionClick(View v, Option option) {
				if (option.isImmutable) {
					return;
				}

				// The contains guard keeps an attribute from being added twice.
				if (option.isChecked) {
					if (!attrs.contains(attr)) {
						attrs.add(attr);
					}
				} else {
					attrs.remove(attr);
				}

				getUserPrefsManager().setAddTransactionAttrs(attrs);
			}
		})).setImmutable(isImmutable));
	}

}
