/*
 * Shows the about screen as a list of six rows built once in onCreate: version, feedback, rate,
 * share, terms and privacy. initData fills the items list before initView attaches the
 * OptionsAdapter, which binds each Item to a recycled row and forwards row taps to that Item's
 * listener. The version row calls into a VersionUpdate created at the end of onCreate; that object
 * also receives permission results and is destroyed with the activity. The other rows start share,
 * rate and mail intents through choosers, or jump to other pages through PageRouter.
 */
package bravevex.lonicerabook.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.StringUtils;
import bravevex.lonicerabook.versionupdate.VersionUpdate;

public class AboutActivity extends TitleActivity {
    private ListView lv;
    private BaseAdapter adapter;
    /**
     * Filled once by initData; the adapter reads it directly, so rows appear in insertion order.
     */
    private List<Item> items = new ArrayList<>();
    private VersionUpdate versionUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        initData();
        initView();

        // Created after the rows are built. This works because the version row's listener reads
        // the field only when tapped, not when the row is created.
        versionUpdate = new VersionUpdate(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the onPageEnd call in onPause under the same page name.
        StatManager.onPageStart(this, getString(R.string.stat_setting_about));
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatManager.onPageEnd(this, getString(R.string.stat_setting_about));
    }

    private void initView() {
        setTitle(R.string.setting_about);
        setMoreEnabled(false);
        lv = findViewById(R.id.about_lv);
        adapter = new OptionsAdapter();
        lv.setAdapter(adapter);
    }

    private void initData() {
        // The version row shows the installed version name as its note, so it is the only row
        // drawn with the note line visible; tapping it starts an update check.
        items.add(new Item(getString(R.string.app_version_number), DeviceUtils.getVersionName(getApplicationContext()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionUpdate.checkUpdate();
            }
        }));
        items.add(new Item(getString(R.string.setting_about_feedback), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body template is filled with the user's email name, then device brand,
                // model, system version, screen resolution and app version, in that order, which
                // must match the placeholders in setting_about_contact_body_hint.
                sendEMail(getString(R.string.setting_about_contact_email),
                        getString(R.string.setting_about_contact_subject),
                        getString(R.string.setting_about_contact_body_hint,
                                StringUtils.getEmailName(getAppPrefsManager().getUserEmail()),
                                DeviceUtils.getDeviceBrand(),
                                DeviceUtils.getSystemModel(),
                                DeviceUtils.getSystemVersion(),
                                DeviceUtils.getScreenResolution(getApplicationContext()),
                                DeviceUtils.getVersionName(getApplicationContext())));
            }
        }));
        items.add(new Item(getString(R.string.setting_rate), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the event before leaving this page for the store.
                StatManager.onEvent(getApplicationContext(), "3001", getString(R.string.stat_event_rate));

                rate();
            }
        }));
        items.add(new Item(getString(R.string.setting_share), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatManager.onEvent(getApplicationContext(), "3002", getString(R.string.stat_event_share));

                share();
            }
        }));

        items.add(new Item(getString(R.string.setting_about_service_terms), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToSettingUseTerms(AboutActivity.this);
            }
        }));
        items.add(new Item(getString(R.string.setting_about_privacy), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToSettingPrivacy(AboutActivity.this);
            }
        }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to VersionUpdate, the only consumer of them in this
        // activity.
        versionUpdate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void share() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_share_content));
        // Wrapping the intent in a chooser makes the system list the apps that accept shared text
        // instead of going straight to a default one.
        startActivity(Intent.createChooser(intent, getString(R.string.setting_share)));
    }

    private void rate() {
        // The market: scheme asks a store app to open a listing, using this app's package name as
        // the id.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.setting_rate)));
    }

    public void sendEMail(String target, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI limits handlers to email apps; the address is also put
        // in EXTRA_EMAIL for apps that read it from there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{target});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, getString(R.string.setting_about_feedback)));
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
            // Reuses a recycled row when one is offered; the steps below reset visibility, padding
            // and the click listener so no state from the previous item remains.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_about_list_item, null);
            }
            final TextView nameTV = v.findViewById(R.id.name_tv);
            TextView noteTV = v.findViewById(R.id.note_tv);

            final Item item = items.get(position);
            nameTV.setText(item.name);

            int padping = DensityUtil.dip2px(getApplicationContext(), 6);
            // Rows without a note, which is every row except the version row, hide the note and
            // pad the name top and bottom by DensityUtil.dip2px of 6; rows with a note drop that
            // padding.
            if (TextUtils.isEmpty(item.note)) {
                noteTV.setVisibility(View.GONE);
                nameTV.setPadding(0, padping, 0, padping);
            } else {
                noteTV.setVisibility(View.VISIBLE);
                noteTV.setText(item.note);
                nameTV.setPadding(0, 0, 0, 0);
            }

            // A new listener is set on each bind so a recycled row triggers the current item's
            // action; an item with a null listener makes the tap do nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                }
            });

            return v;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate did not get as far as creating it.
        if (versionUpdate != null) {
            versionUpdate.destroy();
        }
        super.onDestroy();
    }

    /**
     * Row model: a label, an optional note shown under it, and the action run on tap.
     */
    private class Item {
        public String name;
        public String note;
        public View.OnClickListener listener;

        public Item(String name, String note, View.OnClickListener listener) {
            this.name = name;
            this.note = note;
            this.listener = listener;
        }
    }
}
