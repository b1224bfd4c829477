/*
 * Shows and edits the signed-in user's profile as an avatar header above six rows, all drawn from
 * the UserProfile held by getCacheManager(). refreshView rebuilds the row data from that cache,
 * and ProfileAdapter renders it. onRefresh fetches the profile from the server first, but only
 * when nothing is cached, the network is up and a session exists. Tapping a row opens a dialog
 * whose done action sends an update request carrying the user id and token; on result code 200 the
 * matching cached field is changed and onRefresh redraws. Tapping the avatar picks an image from
 * the gallery or camera, and CropImageTask crops it, uploads it, registers the new avatar id, then
 * stores the image locally and removes the old avatar.
 */
package bravevex.lonicerabook.activity.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bravevex.android.sdk.http.BravevexResponse;
import bravevex.android.sdk.http.Transport;
import bravevex.android.sdk.imagepicker.ImagePicker;
import bravevex.android.sdk.imagepicker.ImageRequest;
import bravevex.android.sdk.imagepicker.OnImageReadyListener;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Sex;
import bravevex.lonicerabook.bean.UserProfile;
import bravevex.lonicerabook.files.ImageFileManager;
import bravevex.lonicerabook.files.TempFileManager;
import bravevex.lonicerabook.request.image.ImageRequestUtils;
import bravevex.lonicerabook.request.userprofile.GetUserProfileRequest;
import bravevex.lonicerabook.request.userprofile.UpdateAvatarIdRequest;
import bravevex.lonicerabook.request.userprofile.UpdateBirthdayRequest;
import bravevex.lonicerabook.request.userprofile.UpdateCityRequest;
import bravevex.lonicerabook.request.userprofile.UpdateInawordRequest;
import bravevex.lonicerabook.request.userprofile.UpdateJobRequest;
import bravevex.lonicerabook.request.userprofile.UpdateNicknameRequest;
import bravevex.lonicerabook.request.userprofile.UpdateSexRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.BitmapUtil;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.FileUtils;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.PermissionHelper;
import bravevex.lonicerabook.widget.CircleImageView;
import bravevex.lonicerabook.widget.DatePickerDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.ListDialog;

import net.simonvt.datepicker.DatePicker;

public class UserProfileActivity extends TitleActivity {

    /**
     * These are requested together through permissionHelper before a camera pick. If any is
     * denied, the pick does not start and a lack-of-permission toast appears.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ListView lv;
    private CircleImageView avatarIV;
    private ProfileAdapter adapter;
    /**
     * Row data shared by refreshView, which clears and refills it, and ProfileAdapter, which reads
     * it by position.
     */
    private List<ProfileItem> data = new ArrayList<>();

    /**
     * Built once in onCreate. Each pick first sets a fresh ImageRequest, and results arrive
     * through onActivityResult and reach imageReadyListener.
     */
    private ImagePicker picker;
    private PermissionHelper permissionHelper;

    /**
     * The sex and pick-option ListDialogs are built on first use and reused. The EditDialogs and
     * the date picker are rebuilt on each open so they start from the current value. onDestroy
     * dismisses whichever exist.
     */
    private ListDialog sexDialog;
    private EditDialog inawordDialog;
    private EditDialog nickNameDialog;
    private EditDialog cityDialog;
    private EditDialog jobDialog;
    private DatePickerDialog datePickerDialog;
    private ListDialog pickOptionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionHelper = new PermissionHelper(this);

        this.picker = new ImagePicker(this);
        // The ready listener is registered here, before any pick can start, so every picked image
        // reaches imageReadyListener.
        picker.setOnImageReadyListener(imageReadyListener);
        setContentView(R.layout.user_profile);
        // initView must run before any refreshView call, because refreshView writes to avatarIV
        // and calls adapter.notifyDataSetChanged.
        initView();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        UserProfile userProfile = getCacheManager().getUserProfile();
        // A fetch happens only when the cache is empty and there is both network and a session.
        // Otherwise the rows are drawn from whatever is cached, with hints for empty fields. After
        // a successful update the cache is non-null, so this method goes straight to refreshView.
        if (userProfile == null && DeviceUtils.isNetworkAvailable(getApplicationContext())
                && getAppPrefsManager().hasSession()) {
            loadUserProfile();
            return;
        }
        refreshView();
    }

    /**
     * Row click callback. ProfileAdapter passes the tapped row itself, so a listener can read its
     * current value to prefill a dialog.
     */
    public interface OnItemClickListener {
        void onClick(ProfileItem item);
    }

    /**
     * One list row: its label, its current value (null when unset), the hint shown in place of an
     * empty value, and its click action.
     */
    private class ProfileItem {
        public String name;
        public String value;
        public String hint;
        public OnItemClickListener listener;

        public ProfileItem(String name, String value, String hint, OnItemClickListener listener) {
            this.name = name;
            this.value = value;
            this.hint = hint;
            this.listener = listener;
        }
    }

    private void loadUserProfile() {
        // The wait dialog is hidden in finallyResponse whatever result arrives.
        showWaitDialog();
        GetUserProfileRequest r = new GetUserProfileRequest(this);
        r.setUserId(getAppPrefsManager().getUserId());
        r.setToken(getAppPrefsManager().getUserToken());
        r.setResponseListener(r.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, UserProfile result) {
                // A non-200 code or an empty body leaves the cache untouched, and this call does
                // not redraw the rows.
                if (resultCode != 200 || result == null) {
                    toast(R.string.app_unkonwn_error);
                    return;
                }

                // The result is stored before refreshView runs because refreshView reads from the
                // cache, not from result.
                getCacheManager().setUserProfile(result);
                refreshView();
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        Transport.send(r);
    }

    private void refreshView() {
        // Always rebuilds exactly six rows in a fixed order: nickname, sex, birthday, in-a-word,
        // city, job. Empty profile fields become null values, so the adapter shows the hint
        // instead.
        data.clear();

        final UserProfile profile = getCacheManager().getUserProfile();
        // A stored local avatar URI is shown when present. With no profile or an empty URI, the
        // default drawable is shown.
        if (profile != null && !TextUtils.isEmpty(profile.nAvatarUri)) {
            avatarIV.setImageURI(Uri.parse(profile.nAvatarUri));
        } else {
            avatarIV.setImageResource(R.drawable.ic_avatar_default);
        }

        OnItemClickListener nickListener = new OnItemClickListener() {
            @Override
            public void onClick(ProfileItem item) {
                showNicknameDialog(item.value);
            }
        };

        OnItemClickListener inawordListener = new OnItemClickListener() {
            @Override
            public void onClick(ProfileItem item) {
                showInawordDialog(item.value);
            }
        };

        OnItemClickListener cityListener = new OnItemClickListener() {
            @Override
            public void onClick(ProfileItem item) {
                showCityDialog(item.value);
            }
        };

        OnItemClickListener jobListener = new OnItemClickListener() {
            @Override
            public void onClick(ProfileItem item) {
                showJobDialog(item.value);
            }
        };

        OnItemClickListener sexListener = new OnItemClickListener() {
            @Override
            public void onClick(ProfileItem item) {
                showSexDialog();
            }
        };

        // Uses the profile captured by this refresh. An unset birthday (0 or less) opens the
        // picker at the current date.
        OnItemClickListener birthdayListener = new OnItemClickListener() {
            @Override
            public void onClick(ProfileItem item) {
                if (profile != null && profile.birthday > 0) {
                    showDateDialog(profile.birthday);
                } else {
                    showDateDialog(System.currentTimeMillis());
                }
            }
        };

        if (profile != null && !TextUtils.isEmpty(profile.nickname)) {
            data.add(new ProfileItem(getString(R.string.user_profile_nickname), profile.nickname,
                    getString(R.string.user_profile_nickname_hint), nickListener));
        } else {
            data.add(new ProfileItem(getString(R.string.user_profile_nickname), null,
                    getString(R.string.user_profile_nickname_hint), nickListener));
        }

        if (profile != null && profile.sex != null) {
            data.add(new ProfileItem(getString(R.string.user_profile_sex),
                    profile.sex.getName(getApplicationContext()),
                    getString(R.string.user_profile_sex_hint), sexListener));
        } else {
            data.add(new ProfileItem(getString(R.string.user_profile_sex), null,
                    getString(R.string.user_profile_sex_hint), sexListener));
        }

        // The birthday is in epoch milliseconds, and 0 or a negative value is treated as unset.
        if (profile != null && profile.birthday > 0) {
            data.add(new ProfileItem(getString(R.string.user_profile_birthday),
                    FormatUtils.formatDateChinese(profile.birthday),
                    getString(R.string.user_profile_birthday_hint), birthdayListener));
        } else {
            data.add(new ProfileItem(getString(R.string.user_profile_birthday), null,
                    getString(R.string.user_profile_birthday_hint), birthdayListener));
        }
        if (profile != null && !TextUtils.isEmpty(profile.inaword)) {
            data.add(new ProfileItem(getString(R.string.user_profile_inaword), profile.inaword,
                    getString(R.string.user_profile_inaword_hint), inawordListener));
        } else {
            data.add(new ProfileItem(getString(R.string.user_profile_inaword), null,
                    getString(R.string.user_profile_inaword_hint), inawordListener));
        }


        if (profile != null && !TextUtils.isEmpty(profile.city)) {
            data.add(new ProfileItem(getString(R.string.user_profile_city), profile.city,
                    getString(R.string.user_profile_city_hint), cityListener));
        } else {
            data.add(new ProfileItem(getString(R.string.user_profile_city), null,
                    getString(R.string.user_profile_city_hint), cityListener));
        }
        if (profile != null && !TextUtils.isEmpty(profile.job)) {
            data.add(new ProfileItem(getString(R.string.user_profile_job), profile.job,
                    getString(R.string.user_profile_job_hint), jobListener));
        } else {
            data.add(new ProfileItem(getString(R.string.user_profile_job), null,
                    getString(R.string.user_profile_job_hint), jobListener));
        }

        // Positions in data match adapter positions. The header and footer are added by the
        // ListView and are not part of this list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after the picker returns an image. In the background it decodes the file, crops it
     * square, writes a temp file, uploads it and sends the new avatar id. Back on the UI thread it
     * copies the image to permanent storage and updates the cache. Any failure is recorded in e,
     * and then only a toast is shown.
     */
    private class CropImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Compression quality passed to BitmapUtil.saveBitmap when the temp file is written.
         */
        private final int quality = 38;
        private Uri uri;
        private String formatName;
        private Bitmap.CompressFormat compressFormat;
        private String avatarId;
        private File tempAvatarFile;
        /**
         * Set on any failure in doInBackground and read in onPostExecute. When it is non-null, no
         * cache or file update happens.
         */
        private Exception e;

        public CropImageTask(Uri uri) {
            this.uri = uri;
            // The format name is used as the file extension of both the temp and the final file,
            // and the matching compress format is used when saving.
            this.formatName = BitmapUtil.getImageUriFormat(uri);
            this.compressFormat = BitmapUtil.getCompressFormat(formatName);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.user_profile_edit_crop_image);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // uri.getPath() is read as a file path, so the URI must point at a local file. A file
            // that cannot be decoded marks failure before any upload.
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            if (bitmap == null) {
                e = new Exception();
                return null;
            }
            // The picker already crops to 512x512, so a 512x512 decode yields the whole image
            // unchanged in size.
            Bitmap avatarBitmap = crop(bitmap, 512, 512);

            try {
                tempAvatarFile = makeAvatarTempFile(avatarBitmap);
                // The upload and the id update run synchronously because doInBackground is off the
                // UI thread. The avatar id must exist before UpdateAvatarIdRequest can carry it.
                avatarId = ImageRequestUtils.upload(getApplicationContext(), tempAvatarFile
                        .getAbsolutePath());
                UpdateAvatarIdRequest r = new UpdateAvatarIdRequest();
                r.setUserId(getAppPrefsManager().getUserId());
                r.setToken(getAppPrefsManager().getUserToken());
                r.setAvatarId(avatarId);
                // The response is awaited here on the background thread.
                BravevexResponse<Void> resp = Transport.sendSync(r);
                int errorMessage = resp.checkError();
                // A positive checkError value or any code other than 200 counts as failure, so the
                // local cache and files are not changed.
                if (errorMessage > 0 || resp.resultCode != 200) {
                    e = new Exception();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.e = e;
            } finally {
                // Only the cropped bitmap is recycled here, once its encoded copy is in the temp
                // file or the attempt has failed.
                if (avatarBitmap != null) {
                    avatarBitmap.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // onPostExecute runs on the UI thread, so the cache and view updates happen here
            // rather than in doInBackground.
            hideProgressDialog();
            UserProfile userProfile = getCacheManager().getUserProfile();
            if (userProfile == null) {
                userProfile = new UserProfile();
            }
            if (e != null) {
                toast(R.string.user_profile_avatar_upload_image_error);
            } else {
                // The permanent file is named from the server avatar id plus the extension. For
                // example, id abc with format png gives abc.png in ImageFileManager's storage.
                File avatarFile = ImageFileManager.get(getApplicationContext(), new StringBuilder
                        (String.valueOf(avatarId)).append(".").append(formatName).toString());
                try {
                    // The copy comes first, so a failed copy throws IOException before anything
                    // old is removed. deleteOldAvatar must run before avatarId and nAvatarUri are
                    // overwritten, because it reads the old values.
                    FileUtils.copyFile(tempAvatarFile, avatarFile);
                    deleteOldAvatar(userProfile);
                    userProfile.avatarId = avatarId;
                    userProfile.nAvatarUri = avatarFile.toURI().toString();
                    getCacheManager().setUserProfile(userProfile);
                    onRefresh();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    toast(R.string.user_profile_avatar_upload_image_error);
                }
            }

            // The temp file is removed on success and failure alike, whenever it was created.
            if (tempAvatarFile != null) {
                tempAvatarFile.delete();
            }
        }

        /**
         * Removes the previous avatar both through ImageRequestUtils.delete by its id and as the
         * local file behind its stored URI. Empty fields are skipped.
         */
        private void deleteOldAvatar(UserProfile userProfile) {
            if (!TextUtils.isEmpty(userProfile.avatarId)) {
                ImageRequestUtils.delete(getApplicationContext(), userProfile.avatarId);
            }
            if (!TextUtils.isEmpty(userProfile.nAvatarUri)) {
                File file = new File(Uri.parse(userProfile.nAvatarUri).getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        private File makeAvatarTempFile(Bitmap bitmap) throws Exception {
            // The timestamp in the name keeps successive temp files distinct.
            File logo = TempFileManager.getFile(getApplicationContext(), "logo-"
                    + System.currentTimeMillis() + "." + formatName);
            BitmapUtil.saveBitmap(bitmap, logo, compressFormat, quality);
            return logo;
        }

        // Cuts a centered region with the width/height aspect ratio, at most width x height pixels, without scaling.
        private Bitmap crop(Bitmap src, int width, int height) {
            // Worked example with width and height of 512. A source of 800x600 has srcScale 1.33,
            // not below 1, so height = min(512, 600) = 512 and width = 512, cut from x = 144, y =
            // 44. A source of 300x400 has srcScale 0.75, so width = min(512, 300) = 300 and height
            // = 300, cut from x = 0, y = 50.
            float scale = (float) width / height;
            float srcScale = (float) src.getWidth() / src.getHeight();
            int desiredWidth, desiredHeight;
            // For a wider-or-equal source the height limits the cut; for a narrower source the
            // width limits it. In both branches the cut stays within the source bounds.
            if (srcScale >= scale) {
                desiredHeight = Math.min(height, src.getHeight());
                desiredWidth = (int) (desiredHeight * scale);
            } else {
                desiredWidth = Math.min(width, src.getWidth());
                desiredHeight = (int) (desiredWidth / scale);
            }
            return Bitmap.createBitmap(src, (src.getWidth() - desiredWidth) / 2,
                    (src.getHeight() - desiredHeight) / 2, desiredWidth, desiredHeight);
        }

    }

    private void initView() {
        setTitle(R.string.user_profile);
        setSupportSwipeBack(true);
        setMoreEnabled(false);

        lv = (ListView) findViewById(R.id.profile_lv);
        // The header holds the avatar. As a ListView header it sits above the six rows and is not
        // part of data.
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                .user_profile_list_header, null);
        avatarIV = (CircleImageView) header.findViewById(R.id.avatar_iv);
        avatarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickOptionDialog();
            }
        });
        lv.addHeaderView(header);

        // A blank 32dp footer leaves space below the last row.
        View footer = new View(getApplicationContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 32));
        footer.setLayoutParams(params);
        lv.addFooterView(footer);

        adapter = new ProfileAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Built on the first tap and reused afterwards. Both options set a new 512x512 crop request
     * before starting the pick, so each pick uses fresh settings.
     */
    private void showPickOptionDialog() {
        if (pickOptionDialog != null) {
            pickOptionDialog.show();
        } else {
            pickOptionDialog = new ListDialog(this);
            pickOptionDialog.setTitle(R.string.com_picture_option);
            pickOptionDialog.add(getString(R.string.com_gallery), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.setRequest(newImageRequest());
                    picker.pickFromGallery();
                }
            });
            pickOptionDialog.add(getString(R.string.com_camera), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera opens only after all three permissions in CAMERA are granted.
                    permissionHelper.checkPermissions(CAMERA,
                            new PermissionHelper.PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    picker.setRequest(newImageRequest());
                                    picker.pickFromCamera();
                                }

                                @Override
                                public void onPermissionDenied() {
                                    toast(R.string.com_lack_camera_permission);
                                }
                            });
                }
            });
            pickOptionDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result only toasts and is not forwarded, so the picker sees only results
        // that were not cancelled.
        if (resultCode == RESULT_CANCELED) {
            toast(R.string.com_cancelled);
        } else {
            if (picker != null) {
                picker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can deliver the outcome of the camera option's checkPermissions
        // call to its listener.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A plain adapter over data. Rows have no ids of their own, so getItemId returns the position.
     */
    private final class ProfileAdapter extends BaseAdapter {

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
            View v;
            // A recycled view is reused, and its name, value and click listener are all set again
            // for the new row below.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                        .user_profile_list_item, null);
            }

            final ProfileItem item = data.get(position);
            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            TextView valueTV = (TextView) v.findViewById(R.id.value_tv);
            nameTV.setText(item.name);
            // A set value is shown in black. An empty value shows the hint in the hint color
            // instead.
            if (!TextUtils.isEmpty(item.value)) {
                valueTV.setText(item.value);
                valueTV.setTextColor(getResources().getColor(R.color.black));
            } else {
                if (!TextUtils.isEmpty(item.hint)) {
                    valueTV.setText(item.hint);
                    valueTV.setTextColor(getResources().getColor(R.color.text_hint_color));
                }
            }

            // The listener is set on the row view itself and captures this row, so a tap calls the
            // row's OnItemClickListener with the row.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(item);
                    }
                }
            });
            return v;
        }

    }

    /**
     * Picker callback. Each non-null image URI starts a new CropImageTask, and failures or cancels
     * only toast.
     */
    private OnImageReadyListener imageReadyListener = new OnImageReadyListener() {
        @Override
        public void onImageReady(Uri uri) {
            if (uri != null) {
                new CropImageTask(uri).execute();
            }
        }

        @Override
        public void onFailed(String msg) {
            toast(msg);
        }

        @Override
        public void onCancel() {
            toast(R.string.com_cancelled);
        }
    };

    /**
     * Any earlier nickname dialog is dismissed and a new one is built, so the prefilled text is
     * the row's current value.
     */
    private void showNicknameDialog(String name) {
        if (nickNameDialog != null) {
            nickNameDialog.dismiss();
        }
        nickNameDialog = new EditDialog(this);
        nickNameDialog.setTitle(R.string.user_profile_nickname);
        // Input is capped at 64 characters and passed through EmojiFilter. setSelection puts the
        // cursor after the prefilled text.
        nickNameDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64),
                new EmojiFilter()});
        if (!TextUtils.isEmpty(name)) {
            nickNameDialog.setText(name);
            nickNameDialog.setSelection(name.length());
        }
        nickNameDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nickNameDialog.getText();
                // Empty input keeps the dialog open and shows a toast. Otherwise the request is
                // sent and the dialog closes without waiting for the response.
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.user_profile_nickname_null);
                } else {
                    updateNickname(name);
                    nickNameDialog.dismiss();
                }
            }
        });
        nickNameDialog.show();
    }

    private void showInawordDialog(String inaword) {
        if (inawordDialog != null) {
            inawordDialog.dismiss();
        }
        inawordDialog = new EditDialog(this);
        inawordDialog.setTitle(R.string.user_profile_inaword);
        // Same flow as the nickname dialog, but with a 128-character cap.
        inawordDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128),
                new EmojiFilter()});
        if (!TextUtils.isEmpty(inaword)) {
            inawordDialog.setText(inaword);
            inawordDialog.setSelection(inaword.length());
        }
        inawordDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = inawordDialog.getText();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.user_profile_inaword_null);
                } else {
                    updateInaword(name);
                    inawordDialog.dismiss();
                }
            }
        });
        inawordDialog.show();
    }

    private void showCityDialog(String city) {
        if (cityDialog != null) {
            cityDialog.dismiss();
        }
        cityDialog = new EditDialog(this);
        cityDialog.setTitle(R.string.user_profile_city);
        // Same 64-character cap and flow as the nickname dialog.
        cityDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64),
                new EmojiFilter()});
        if (!TextUtils.isEmpty(city)) {
            cityDialog.setText(city);
            cityDialog.setSelection(city.length());
        }
        cityDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = cityDialog.getText();
                if (TextUtils.isEmpty(city)) {
                    toast(R.string.user_profile_city_null);
                } else {
                    updateCity(city);
                    cityDialog.dismiss();
                }
            }
        });
        cityDialog.show();
    }

    private void showJobDialog(String job) {
        if (jobDialog != null) {
            jobDialog.dismiss();
        }
        jobDialog = new EditDialog(this);
        jobDialog.setTitle(R.string.user_profile_job);
        // Same 64-character cap and flow as the nickname dialog.
        jobDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64),
                new EmojiFilter()});
        if (!TextUtils.isEmpty(job)) {
            jobDialog.setText(job);
            jobDialog.setSelection(job.length());
        }
        jobDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String job = jobDialog.getText();
                if (TextUtils.isEmpty(job)) {
                    toast(R.string.user_profile_job_null);
                } else {
                    updateJob(job);
                    jobDialog.dismiss();
                }
            }
        });
        jobDialog.show();
    }

    private void showSexDialog() {
        // Built on the first open and reused afterwards. The first open shows the dialog and then
        // returns.
        if (sexDialog == null) {
            sexDialog = new ListDialog(this);
            sexDialog.setTitle(R.string.user_profile_sex);
            Sex[] sexs = Sex.values();
            // Adds one entry per Sex constant, in declaration order.
            for (int i = 0; i < sexs.length; i++) {
                final int index = i;
                sexDialog.add(sexs[i].getName(getApplicationContext()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry at position i becomes a Sex through Sex.valueOf(i + 1). For
                        // example, the first entry passes 1.
                        Sex sex = Sex.valueOf(index + 1);
                        updateSex(sex);
                    }
                });
            }
            sexDialog.setCancelable(true);
            sexDialog.setCanceledOnTouchOutside(true);
            sexDialog.show();
            return;
        }
        sexDialog.show();
    }

    private void showDateDialog(long birthday) {
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = new DatePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is passed through unchanged.
        calendar.setTimeInMillis(birthday);
        datePickerDialog.initDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                datePickerDialog.dismiss();
                Calendar calendar = Calendar.getInstance();
                // set(year, month, day) keeps the current hour, minute and second from
                // getInstance. So the stored birthday is the chosen day at the time of picking, in
                // milliseconds.
                calendar.set(year, monthOfYear, dayOfMonth);
                updateBirthday(calendar.getTimeInMillis());
            }
        });
        datePickerDialog.show();
    }

    /**
     * Sends the new nickname with the user id and token. On 200 the cache is updated, creating a
     * profile if none is cached, and onRefresh redraws from it.
     */
    private void updateNickname(final String name) {
        showWaitDialog();
        UpdateNicknameRequest r = new UpdateNicknameRequest();
        r.setUserId(getAppPrefsManager().getUserId());
        r.setToken(getAppPrefsManager().getUserToken());
        r.setNickname(name);
        r.setResponseListener(r.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    UserProfile userProfile = getCacheManager().getUserProfile();
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    userProfile.nickname = name;
                    getCacheManager().setUserProfile(userProfile);
                    onRefresh();
                } else if (resultCode == 450) {
                    toast(R.string.user_profile_nickname_duplicate);
                } else {
                    toast(R.string.app_unkonwn_error);
                }
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        Transport.send(r);
    }

    /**
     * Same request-and-cache flow as updateNickname, but without a separate duplicate code.
     */
    private void updateInaword(final String inaword) {
        showWaitDialog();
        UpdateInawordRequest r = new UpdateInawordRequest();
        r.setUserId(getAppPrefsManager().getUserId());
        r.setToken(getAppPrefsManager().getUserToken());
        r.setInaword(inaword);
        r.setResponseListener(r.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    UserProfile userProfile = getCacheManager().getUserProfile();
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    userProfile.inaword = inaword;
                    getCacheManager().setUserProfile(userProfile);
                    onRefresh();
                } else {
                    toast(R.string.app_unkonwn_error);
                }
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        Transport.send(r);
    }

    /**
     * Same request-and-cache flow, for the city field.
     */
    private void updateCity(final String city) {
        showWaitDialog();
        UpdateCityRequest r = new UpdateCityRequest();
        r.setUserId(getAppPrefsManager().getUserId());
        r.setToken(getAppPrefsManager().getUserToken());
        r.setCity(city);
        r.setResponseListener(r.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    UserProfile userProfile = getCacheManager().getUserProfile();
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    userProfile.city = city;
                    getCacheManager().setUserProfile(userProfile);
                    onRefresh();
                } else {
                    toast(R.string.app_unkonwn_error);
                }
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        Transport.send(r);
    }

    /**
     * Same request-and-cache flow, for the job field.
     */
    private void updateJob(final String job) {
        showWaitDialog();
        UpdateJobRequest r = new UpdateJobRequest();
        r.setUserId(getAppPrefsManager().getUserId());
        r.setToken(getAppPrefsManager().getUserToken());
        r.setJob(job);
        r.setResponseListener(r.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    UserProfile userProfile = getCacheManager().getUserProfile();
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    userProfile.job = job;
                    getCacheManager().setUserProfile(userProfile);
                    onRefresh();
                } else {
                    toast(R.string.app_unkonwn_error);
                }
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        Transport.send(r);
    }

    /**
     * Same flow. The cached sex is set to the chosen constant, so refreshView shows its localized
     * name.
     */
    private void updateSex(final Sex sex) {
        showWaitDialog();
        UpdateSexRequest r = new UpdateSexRequest();
        r.setUserId(getAppPrefsManager().getUserId());
        r.setToken(getAppPrefsManager().getUserToken());
        r.setSex(sex);
        r.setResponseListener(r.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    UserProfile userProfile = getCacheManager().getUserProfile();
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    userProfile.sex = sex;
                    getCacheManager().setUserProfile(userProfile);
                    onRefresh();
                } else {
                    toast(R.string.app_unkonwn_error);
                }
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        Transport.send(r);
    }

    /**
     * Same flow. The cached birthday becomes the picked epoch milliseconds, which refreshView then
     * formats.
     */
    private void updateBirthday(final long birthday) {
        showWaitDialog();
        UpdateBirthdayRequest r = new UpdateBirthdayRequest();
        r.setUserId(getAppPrefsManager().getUserId());
        r.setToken(getAppPrefsManager().getUserToken());
        r.setBirthday(birthday);
        r.setResponseListener(r.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    UserProfile userProfile = getCacheManager().getUserProfile();
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    userProfile.birthday = birthday;
                    getCacheManager().setUserProfile(userProfile);
                    onRefresh();
                } else {
                    toast(R.string.app_unkonwn_error);
                }
            }

            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }
        });
        Transport.send(r);
    }

    /**
     * Asks the picker for a square 512x512 crop without compression. CropImageTask later crops
     * again and compresses when saving.
     */
    private ImageRequest newImageRequest() {
        ImageRequest r = new ImageRequest();
        r.crop = true;
        r.compress = false;

        ImageRequest.CropParams cropParams = new ImageRequest.CropParams();
        cropParams.aspectX = 512;
        cropParams.aspectY = 512;
        cropParams.outputX = 512;
        cropParams.outputY = 512;
        r.cropParams = cropParams;
        return r;
    }

    @Override
    protected void onDestroy() {
        // Dismisses every dialog that was created, so none outlives the activity.
        super.onDestroy();
        if (nickNameDialog != null) {
            nickNameDialog.dismiss();
        }
        if (inawordDialog != null) {
            inawordDialog.dismiss();
        }
        if (cityDialog != null) {
            cityDialog.dismiss();
        }
        if (jobDialog != null) {
            jobDialog.dismiss();
        }
        if (sexDialog != null) {
            sexDialog.dismiss();
        }
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        if (pickOptionDialog != null) {
            pickOptionDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        StatManager.onPageStart(this, getString(R.string.stat_user_profile));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_user_profile));
    }
}
