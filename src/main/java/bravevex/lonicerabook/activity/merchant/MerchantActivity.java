/*
 * Lists the merchants returned by MerchantDao.getAvailableMerchants from the work database and
 * lets the user add, rename and delete them, or tap one to open its transactions. onRefresh
 * reloads the shared data list and calls refreshView, which sets the empty hint, list visibility,
 * title, action icons, fab and menus from the mSelected flag on each Merchant. A long press starts
 * selection mode. While anything is selected, taps toggle selection and back clears it. Each
 * dialog's done button writes through MerchantDao and then calls requestRefresh(true).
 */
package bravevex.lonicerabook.activity.merchant;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Merchant;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.MerchantDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.widget.ConfirmDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;

/**
 * 商家管理界面
 */
public class MerchantActivity extends TitleActivity {
    /**
     * One shared instance serves both the fab show and hide animations.
     */
    private static final Interpolator polator = new FastOutSlowInInterpolator();
    private TextView emptyTV;
    private FloatingActionButton fab;
    private ListView lv;
    private ImageView editIV;
    private ImageView trashIV;

    /**
     * Backs the adapter; selection state lives in each element's mSelected field, so every
     * selection query below scans this list.
     */
    private List<Merchant> data = new ArrayList<Merchant>();
    private BaseAdapter adapter;

    /**
     * Shared by the add and rename dialogs; each show method dismisses the previous one before
     * creating a new one.
     */
    private EditDialog createDialog;
    private ConfirmDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant);
        initView();
    }


    private void initView() {
        // data is still empty here, so the title shows a count of 0 until refreshView rewrites it
        // after onRefresh.
        setTitle(getString(R.string.app_merchant) + " (" + data.size() + ")");
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSlideMenu(false);
        removeMenu(getString(R.string.app_setting));

        emptyTV = (TextView) findViewById(R.id.empty_tv);
        emptyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        // Both actions start hidden; refreshView shows them according to how many merchants are
        // selected.
        editIV = addAction(R.drawable.ic_action_edit, R.drawable.category_action_bg, null, getString(R.string.com_rname));
        trashIV = addAction(R.drawable.ic_action_trash, R.drawable.category_action_bg, null, getString(R.string.com_delete));
        editIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReNameDialog();
            }
        });
        trashIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        editIV.setVisibility(View.GONE);
        trashIV.setVisibility(View.GONE);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        lv = (ListView) findViewById(R.id.lv);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.merchant_list_footer, null);
        lv.addFooterView(footer);

        adapter = new MerchantAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The list is cleared before reloading so removed merchants disappear; a null or empty
        // result leaves it empty, and refreshView then shows the empty hint.
        data.clear();
        List<Merchant> merchants = MerchantDao.getAvailableMerchants(getWorkDatabase());
        if (merchants != null && !merchants.isEmpty()) {
            data.addAll(merchants);
        }

        refreshView();
    }

    private void refreshView() {
        // The adapter is notified only when there are rows; with no data the list is hidden
        // instead.
        if (data.size() > 0) {
            emptyTV.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyTV.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        // Example: with 3 merchants and 1 selected, the title becomes "1" and edit and trash are
        // both shown; with 2 selected, edit is hidden because rename works on a single merchant;
        // with 0 the count title, normal colours and fab return.
        int selectedCount = getItemSelectedCount();
        if (selectedCount > 0) {
            setTitle(String.valueOf(getItemSelectedCount()));
            setTitleBackgroundColor(getResources().getColor(R.color.category_title_selected));
            setActionBackgroundResource(R.drawable.category_action_bg);
            if (selectedCount == 1) {
                editIV.setVisibility(View.VISIBLE);
            } else {
                editIV.setVisibility(View.GONE);
            }
            trashIV.setVisibility(View.VISIBLE);
            hideFab();
        } else {
            setTitle(getString(R.string.app_merchant) + " (" + data.size() + ")");
            setTitleBackgroundColor(getResources().getColor(R.color.title_normal));
            setActionBackgroundResource(R.drawable.title_item_bg);
            editIV.setVisibility(View.GONE);
            trashIV.setVisibility(View.GONE);
            showFab();
        }

        // Menus are rebuilt on every refresh because which ones appear depends on data size and
        // selection.
        refreshMenus();

    }

    private void refreshMenus() {
        // Clearing first keeps repeated refreshes from stacking duplicate menu entries.
        removeAllMenus();
        if (isSupportCheckAll()) {
            addMenu(getString(R.string.com_checkall), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check-all toggles: when every row is already selected it clears them,
                    // otherwise it selects all.
                    if (isSelectedAll()) {
                        clearSelected();
                    } else {
                        selectAll();
                    }
                    refreshView();
                }
            });
        }

        // Sync is offered only outside selection mode.
        if (isSupportSync()) {
            addMenu(getString(R.string.app_sync), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sync();
                }
            });
        }

        setMoreEnabled(true);
    }


    /**
     * Counted by a full scan of data, and refreshView calls it more than once per refresh.
     */
    public int getItemSelectedCount() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mSelected) {
                ++count;
            }
        }
        return count;
    }

    public List<Merchant> getSelecteds() {
        List<Merchant> selected = new ArrayList<Merchant>();
        for (int i = 0; i < data.size(); i++) {
            Merchant wrapper = data.get(i);
            if (wrapper.mSelected) {
                selected.add(wrapper);
            }
        }
        return selected;
    }

    /**
     * The null check covers calls made before initView has created the adapter.
     */
    public void clearSelected() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).mSelected = false;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for an empty list, since the loop never runs; refreshMenus only offers
     * check-all when data is non-empty.
     */
    public boolean isSelectedAll() {
        boolean allSelected = true;
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).mSelected) {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

    public void selectAll() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).mSelected = true;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isSupportSync() {
        return !hasItemSelected();
    }

    public boolean isSupportAdd() {
        return !hasItemSelected();
    }

    public boolean isSupportCheckAll() {
        return data.size() > 0;
    }

    /**
     * Stops at the first selected merchant instead of counting them all.
     */
    public boolean hasItemSelected() {
        boolean selected = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mSelected) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    public boolean isSupportEdit() {
        return getItemSelectedCount() == 1;
    }

    public boolean isSupportDelete() {
        return getItemSelectedCount() > 0;
    }

    /**
     * Returns false only when a merchant with this name exists and is not marked deleted. A
     * deleted merchant with the same name is revived in place by clearing its flag, so it keeps
     * its id. Otherwise a new merchant is stored under MerchantDao.nextId.
     */
    private boolean add(String name) {
        boolean result = true;
        SQLiteDatabase database = getWorkDatabase();
        Merchant old = MerchantDao.findByName(database, name);
        if (old == null) {
            Merchant merchant = new Merchant(MerchantDao.nextId(database), name);
            MerchantDao.add(database, merchant);
        } else {
            if (old.deleted) {
                old.deleted = false;
                MerchantDao.update(database, old);
            } else {
                result = false;
            }
        }
        return result;
    }


    /**
     * Renames the first selected merchant. Any existing merchant with the new name, whether
     * deleted or not, makes it return false without writing. This includes renaming a merchant to
     * its own current name.
     */
    private boolean update(String name) {
        boolean result = false;

        SQLiteDatabase database = getWorkDatabase();
        List<Merchant> selected = getSelecteds();
        // get(0) needs at least one selected merchant; showReNameDialog checks hasItemSelected
        // before calling this.
        Merchant merchant = selected.get(0);
        Merchant old = MerchantDao.findByName(database, name);
        if (old == null) {
            merchant.name = name;
            merchant.updateTime = System.currentTimeMillis();
            MerchantDao.update(database, merchant);
            result = true;
        }

        return result;
    }


    /**
     * Deletes each selected merchant by id; getSelecteds always returns a list, possibly empty.
     */
    private void delete() {
        List<Merchant> selecteds = getSelecteds();
        if (selecteds == null || selecteds.isEmpty()) {
            return;
        }
        for (int i = 0; i < selecteds.size(); i++) {
            Merchant selected = selecteds.get(i);
            MerchantDao.delete(getWorkDatabase(), selected.id);
        }
    }


    // *********************************** 对话框 ***********************************

    public void showDeleteDialog() {
        // Any dialog still showing is dismissed before the reference is replaced, so only one
        // delete dialog exists at a time.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        deleteDialog = new ConfirmDialog(this);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setTitle(R.string.merchant_delete_dialog_title);
        // The count in the message is taken when the dialog is built.
        deleteDialog.setMessage(getString(R.string.merchant_delete_dialog_hint, getItemSelectedCount()));
        deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete runs before requestRefresh so the reload happens after the rows are
                // removed.
                deleteDialog.dismiss();
                delete();
                toast(R.string.com_deleted);
                requestRefresh(true);
            }
        });
        deleteDialog.show();
    }

    public void showReNameDialog() {
        if (createDialog != null) {
            createDialog.dismiss();
        }
        createDialog = new EditDialog(this, true);
        createDialog.setTitle(R.string.com_rname);
        // Names are capped at 64 characters and passed through EmojiFilter.
        createDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64), new EmojiFilter()});
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
                // Rename trims the input, so text made only of spaces counts as empty.
                String name = createDialog.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.merchant_name_hint);
                } else {
                    // Selection is checked again because update reads the first selected merchant
                    // and needs one to exist.
                    if (!hasItemSelected()) {
                        toast(R.string.merchant_no_selected);
                    } else {
                        if (!update(name)) {
                            toast(R.string.merchant_name_exists);
                        } else {
                            requestRefresh(true);
                        }
                    }
                }
            }
        });
        createDialog.show();
    }

    public void showAddDialog() {
        if (createDialog != null) {
            createDialog.dismiss();
        }
        createDialog = new EditDialog(this, true);
        createDialog.setTitle(R.string.merchant_add);
        createDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64), new EmojiFilter()});
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
                // The text is used as typed, without trimming, before the emptiness check and add.
                String name = createDialog.getText();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.merchant_name_hint);
                } else {
                    boolean result = add(name);
                    if (!result) {
                        toast(getString(R.string.merchant_name_exists));
                    } else {
                        toast(getString(R.string.merchant_add_success));
                        // The refresh is requested only after a successful add; a duplicate name
                        // just shows a toast.
                        requestRefresh(true);
                    }
                }
            }
        });
        createDialog.show();
    }

    public void showFab() {
        if (fab == null) {
            return;
        }

        // The visibility and clickable checks keep the entrance animation from restarting on every
        // refreshView call while the fab is already shown.
        if (fab.getVisibility() != View.VISIBLE || !fab.isClickable()) {
            fab.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_in);
            anim.setDuration(200);
            anim.setFillAfter(true);
            anim.setInterpolator(polator);
            fab.startAnimation(anim);
            // Clickability marks the fab as shown. hideFab's end listener reads it to tell whether
            // a show started while the hide animation was running.
            fab.setClickable(true);
        }
    }

    public void hideFab() {
        if (fab == null) {
            return;
        }

        // Already-gone fabs are skipped, so repeated refreshes in selection mode don't replay the
        // hide animation.
        if (fab.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_out);
            anim.setInterpolator(polator);
            anim.setDuration(200);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If showFab ran during the fade-out, the fab is clickable again and must stay
                    // visible.
                    if (!fab.isClickable()) {
                        fab.setVisibility(View.GONE);
                    }
                }
            });
            fab.startAnimation(anim);
            // Marked non-clickable at once, so taps during the fade-out do nothing and showFab
            // sees it as hidden.
            fab.setClickable(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics start here and end in onPause, pairing each visible period.
        StatManager.onPageStart(this, getString(R.string.stat_merchant));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_merchant));
    }

    @Override
    public void onBackPressed() {
        // Back leaves selection mode first; only with nothing selected does it close the screen.
        if (hasItemSelected()) {
            clearSelected();
            refreshView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and released so none outlive the activity window they belong to.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (createDialog != null) {
            createDialog.dismiss();
            createDialog = null;
        }
    }

    private class MerchantAdapter extends BaseAdapter {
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Recycled rows are reused. Both listeners and the icon are reset on every bind, so a
            // row never keeps the previous merchant's state.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.merchant_list_item, null);
            }

            ImageView iconIV = (ImageView) v.findViewById(R.id.icon_iv);
            TextView titleTV = (TextView) v.findViewById(R.id.title_tv);
            TextView contentTV = (TextView) v.findViewById(R.id.content_tv);

            final Merchant merchant = data.get(position);
            titleTV.setText(merchant.name);
            contentTV.setText(getString(R.string.app_transactions, merchant.nTransactionCount));

            // In selection mode a tap toggles this merchant. Otherwise it opens the transaction
            // list filtered by this merchant's id, with the merchant name as title.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasItemSelected()) {
                        merchant.mSelected = !merchant.mSelected;
                        refreshView();
                    } else {
                        TransactionView qv = new TransactionView();
                        qv.title = merchant.name;
                        qv.merchantId = merchant.id;
                        PageRouter.jumpToTransactions(MerchantActivity.this, qv);
                    }
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles selection and returns true to consume the event, so the
                    // click listener does not also run.
                    merchant.mSelected = !merchant.mSelected;
                    refreshView();
                    return true;
                }
            });


            // clearColorFilter is needed because a recycled row may still carry the grey tint from
            // an unselected merchant.
            if (merchant.mSelected) {
                iconIV.clearColorFilter();
                iconIV.setImageResource(R.drawable.ic_file_selected);
            } else {
                iconIV.setImageResource(R.drawable.ic_shop_grey600_48dp);
                iconIV.setColorFilter(Color.parseColor("#FF919191"));
            }


            return v;
        }
    }


}
