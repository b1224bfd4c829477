/*
 * Lists two passcode items, a switch to use a passcode and an entry to change it, and drives the
 * passcode screens through request codes. Turning the switch off or choosing change first opens
 * the enter-passcode screen, and its result decides whether the passcode is cleared or the
 * set-passcode screen opens next. The adapter re-reads whether a passcode is set on every bind, so
 * a notifyDataSetChanged call after a result is enough to update the switch and the change item.
 */
package bravevex.lonicerabook.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;

public class SecurityActivity extends TitleActivity {

	/**
	 * Filled by initData and read by the adapter by position: the use item first, the change item
	 * second.
	 */
	private List<Item> items = new ArrayList<Item>();
	private BaseAdapter adapter;
	private ListView lv;
	
	/**
	 * Display titles kept so getView can tell the two items apart by comparing names.
	 */
	private String usePasscode;
	private String change;
	
	/**
	 * Matched in onActivityResult: 100 after the passcode is entered to turn it off, 300 after it
	 * is entered to change it, and 200 after the new one is set.
	 */
	private int DELETE_REQUEST_CODE = 100;
	private int SET_REQUEST_CODE = 200;
	private int CHANGE_REQUEST_CODE = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_security);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatManager.onPageStart(this, getString(R.string.stat_setting_secure));
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// initData appends, so the list must be cleared first or each refresh would duplicate both
		// items.
		items.clear();
		initData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatManager.onPageEnd(this, getString(R.string.stat_setting_secure));
	}

	private void initView() {
		setTitle(R.string.setting_security);
		setMoreEnabled(false);
		
		lv = (ListView) findViewById(R.id.security_lv);
		
		adapter = new OptionsAdapter();
		lv.setAdapter(adapter);
		
	}
	
	private void initData() {
		usePasscode = getString(R.string.setting_security_use_passcode);
		change = getString(R.string.setting_security_change_passcode);
		
		Item useItem = new Item(usePasscode,getString(R.string.setting_security_use_passcode_note));
		useItem.checkedEnabled = true;
		//判断是否设置了密码
		useItem.isChecked = getAppPrefsManager().isSetPasscode();

		Item changeItem = new Item(change, null);
		changeItem.checkedEnabled = false;
		
		items.add(useItem);
		items.add(changeItem);
	}
	
	/**
	 * 列表中一项的全部内容
	 */
	private	class Item {
		public String name;
		public String note;
		public boolean isChecked;
		public boolean checkedEnabled;
		
		public Item(String name,String note) {
			this.name = name;
			this.note = note;
			this.isChecked = false;
		}
	}
	
	private class OptionsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView != null) {
				v = convertView;
			} else {
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_security_list_item, null);
			}
			
			TextView nameTV = (TextView)v.findViewById(R.id.name_tv);
			TextView noteTV = (TextView)v.findViewById(R.id.note_tv);
			ImageView checkIV = (ImageView)v.findViewById(R.id.check_iv);
			
			Item item  = items.get(position);
			nameTV.setText(item.name);
			
			// The change item is clickable only while a passcode exists. Otherwise it is disabled
			// and greyed, and its listener is removed so a recycled view keeps no old handler.
			if (item.name.equals(change)){
				//判断是否设置了密码
				boolean ise = getAppPrefsManager().isSetPasscode();
				if (ise) {
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//跳转到输入原有密码的界面
							PageRouter.jumpToSettingPasscodeEnterForResult(SecurityActivity.this, CHANGE_REQUEST_CODE);
						}
					});
					v.setEnabled(true);
					nameTV.setTextColor(getResources().getColor(R.color.setting_text_normal));
					
				}else {
					v.setEnabled(false);
					nameTV.setTextColor(getResources().getColor(R.color.setting_text_diabled));
					v.setOnClickListener(null);
				}
			}else if (item.name.equals(usePasscode)){
				//判断是否设置了密码
				item.isChecked = getAppPrefsManager().isSetPasscode();
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The check happens at click time, not bind time. With a passcode set, the
						// user must enter it before it is removed; otherwise the set screen opens
						// without waiting for a result.
						if (getAppPrefsManager().isSetPasscode()) {
							PageRouter.jumpToSettingPasscodeEnterForResult(SecurityActivity.this, DELETE_REQUEST_CODE);
						}else {
							PageRouter.jumpToSettingPasscodeSet(SecurityActivity.this, null);
						}
					}
				});
			}
			
			// Without a note, the title gets 6dp of top and bottom padding, converted to pixels,
			// in place of the hidden note line.
			int padping = DensityUtil.dip2px(getApplicationContext(), 6);
			if (TextUtils.isEmpty(item.note)) {
				noteTV.setVisibility(View.GONE);
				nameTV.setPadding(0, padping, 0, padping);
			} else {
				noteTV.setVisibility(View.VISIBLE);
				noteTV.setText(item.note);
				nameTV.setPadding(0, 0, 0, 0);
			}
			
			if (item.checkedEnabled) {
				checkIV.setVisibility(View.VISIBLE);
			} else {
				checkIV.setVisibility(View.GONE);
			}
			// isChecked only picks the image; whether it shows at all is decided by checkedEnabled
			// above.
			if (item.isChecked) {
				checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
			} else {
				checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
			}
			return v;
		}
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For removal, disabling and clearing the stored passcode and then rebinding turns the
		// switch off. A set result only needs a rebind. A successful change entry opens the set
		// screen for a result, so that flow ends in the set branch.
		if (requestCode == DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
			getAppPrefsManager().setPasscodeEnabled(false);
			getAppPrefsManager().setPasscode(null);
			//更新开关
			adapter.notifyDataSetChanged();
		}	else if (requestCode == SET_REQUEST_CODE && resultCode == RESULT_OK){
			//再次更新开关
			adapter.notifyDataSetChanged();
		}else if (requestCode == CHANGE_REQUEST_CODE && resultCode == RESULT_OK){
			//去设置页设置密码
			PageRouter.jumpToSettingPasscodeSetForResult(SecurityActivity.this, null,SET_REQUEST_CODE);
		}
	} 

}
