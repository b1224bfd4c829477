/*
 * A ListDialog whose items are AccountMenus. getItemView draws each row with the account's name,
 * type and balance in that account's own currency symbol. A row marked isCreate shows only its
 * name and a "+". Every row runs its menu's listener and then closes the dialog.
 */
package bravevex.lonicerabook.activity.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ListDialog;

/**
 * 账户列表对话框：每行显示账户名称、类型和余额，最后一行用于新增账户
 */
public class AccountListDialog extends ListDialog {

    public AccountListDialog(Context context) {
        super(context);
    }

    /**
     * Only AccountMenus are added, so each item is cast to one.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.home_update_account_item, null);
        // Items come from ListDialog's data list.
        final AccountMenu menu = (AccountMenu) data.get(position);
        TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
        TextView typeTV = (TextView) v.findViewById(R.id.desc_tv);
        TextView balanceTV = (TextView) v.findViewById(R.id.amount_tv);

        nameTV.setText(menu.name);
        if (menu.isCreate) {
            // A create row has no account, so it must not read one.
            typeTV.setVisibility(View.GONE);
            balanceTV.setText("+");
        } else {
            Account account = menu.account;
            // Resetting visibility is needed because a recycled view may come from the create row,
            // where the type was hidden.
            typeTV.setVisibility(View.VISIBLE);
            typeTV.setText(account.type.getName(getContext()));
            // The balance uses two decimals. The symbol falls back to the currency code when
            // Currencies knows no better one.
            balanceTV.setText(FormatUtils.formatCurrency(getContext(), account.nRealBalance, 2,
                    Currencies.getCurrency(getContext(), account.currencyCode).symbol));
        }

        // As in ListDialog: the listener runs, then the dialog closes.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickListener must not be null, since it is called directly.
                menu.clickListener.onClick(v);
                dismiss();
            }
        });
        return v;
    }

    public static class AccountMenu extends ListDialog.Menu {
        /**
         * Marks the add-account row, which has no account.
         */
        public boolean isCreate;
        public Account account;

        /**
         * The add-account row is built this way. Callers must still set isCreate themselves.
         */
        public AccountMenu(String name, View.OnClickListener clickListener) {
            super(name, clickListener);
        }

        public AccountMenu(String name, Account account, View.OnClickListener clickListener) {
            super(name, clickListener);
            this.account = account;
        }
    }
}
