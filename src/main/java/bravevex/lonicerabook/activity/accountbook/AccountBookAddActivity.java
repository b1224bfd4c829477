/*
 * Screen for creating a new account book or editing an existing one. The single `book` object is
 * the shared state: the text watchers, the type dialog, the currency chooser result and
 * CropImageTask all write into it, and onRefresh copies it back into the views. A picked image
 * goes from ImagePicker through imageReadyListener to CropImageTask, which writes cover and logo
 * files into the temp area. The save action then picks one of three background tasks, based on
 * whether the book has an id, whether it is online, and whether a network and a session are
 * available. Each save path copies the temp images into the account book image store before
 * writing the database.
 */
package bravevex.lonicerabook.activity.accountbook;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import bravevex.android.sdk.http.BravevexResponse;
import bravevex.android.sdk.http.Transport;
import bravevex.android.sdk.imagepicker.ImagePicker;
import bravevex.android.sdk.imagepicker.ImageRequest;
import bravevex.android.sdk.imagepicker.OnImageReadyListener;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.assets.AccountBookTemplate;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.db.DatabaseInitializer;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.accountbook.AccountBookType;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.work.WorkBackupUtils;
import bravevex.lonicerabook.files.AccountBookImageFileManager;
import bravevex.lonicerabook.files.TempFileManager;
import bravevex.lonicerabook.request.accountbook.AddAccountBookRequest;
import bravevex.lonicerabook.request.accountbook.UpdateAccountBookRequest;
import bravevex.lonicerabook.request.image.ImageRequestUtils;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.BitmapUtil;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.FileUtils;
import bravevex.lonicerabook.utils.MUUID;
import bravevex.lonicerabook.utils.PermissionHelper;
import bravevex.lonicerabook.utils.TimeStatUtils;
import bravevex.lonicerabook.utils.TypefaceManager;
import bravevex.lonicerabook.utils.ViewUtils;
import bravevex.lonicerabook.widget.CircleImageView;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.ListDialog;

/**
 * 新建或编辑账本页
 *
 */
public class AccountBookAddActivity extends TitleActivity {

    /**
     * Request code for the currency chooser; onActivityResult uses it to tell currency results
     * apart from image picker results.
     */
    private static final int RC_CURRENCY = 0x43;

    /**
     * Permissions checked through permissionHelper before camera capture; the gallery option runs
     * without this check.
     */
    private static final String[] CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * The book being created or edited. initData always leaves it non-null, so the views, watchers
     * and tasks use it without null checks.
     */
    private AccountBook book = null;
    private ImageView coverIV;
    private CircleImageView logoIV;
    private EditText nameET;
    private TextView currencyTV;
    private TextView typeTV;
    private EditText descriptionET;
    /**
     * Built on first use by showPickOptionDialog and reused afterwards; dismissed in onDestroy.
     */
    private ListDialog pickOptionDialog;
    private ImagePicker picker;
    /**
     * Built on first use by showTypeDialog and reused afterwards; dismissed in onDestroy.
     */
    private ListDialog typeDialog;
    private Typeface regular;
    private PermissionHelper permissionHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        regular = TypefaceManager.getTypeface(this, "Roboto-Regular.ttf");
        // The listener is attached here, before any activity result can arrive, because forwarded
        // picker results report through it.
        picker = new ImagePicker(this);
        picker.setOnImageReadyListener(imageReadyListener);
        setContentView(R.layout.accountbook_add);
        // initData must run before initView, because initView reads book.id to choose the title
        // and the save path.
        initData(savedInstanceState);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the whole book keeps unsaved edits and the temp image uris across recreation.
        // initData prefers this copy over the intent extras.
        outState.putSerializable("book", book);
    }

    /**
     * Picks the source of `book` in priority order: saved state, then an intent template, then an
     * id looked up in the database, then an empty book. For example, an id that is not found in
     * the database gives an empty book with no id, so the page opens as "new".
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            book = (AccountBook) savedInstanceState.getSerializable("book");
        }

        // Defaults are filled only when the book did not come from saved state; a restored book is
        // used as it was saved.
        if (book == null) {
            AccountBookTemplate template = (AccountBookTemplate) getIntent()
                    .getSerializableExtra("template");
            String id = getIntent().getStringExtra("id");
            if (template != null) {
                book = new AccountBook();
                book.name = template.name;
                book.description = template.description;
                book.type = template.type;
                book.nCoverUri = template.coverUri;
                book.nLogoUri = template.logoUri;
            } else if (!TextUtils.isEmpty(id)) {
                AccountBook editBook = AccountBookDao.find(getAccountBookDatabase(), id);
                if (editBook != null) {
                    book = editBook;
                }
            }

            if (book == null) {
                book = new AccountBook();
            }

            // A book without a currency gets the locale's currency code, so onRefresh and
            // selectCurrency always have a code to look up.
            if (TextUtils.isEmpty(book.currencyCode)) {
                book.currencyCode = Currencies.getLocaleCurrencyCode();
            }

            if (book.type == null) {
                book.type = AccountBookType.STANDARD;
            }
        }
    }

    private void initView() {
        setMoreEnabled(false);
        setSupportSwipeBack(false);
        // An empty id means the book has not been stored yet. The save handler below relies on the
        // same test.
        if (TextUtils.isEmpty(book.id)) {
            setTitle(R.string.accountbook_new);
        } else {
            setTitle(R.string.accountbook_edit);
        }

        ImageView doneIV = addAction(R.drawable.ic_done_white_24dp, 0, null, getString(R.string.com_save));
        doneIV.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 16), 0);
        doneIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideSoftInput(v);
                // checkInput reads the book fields that the text watchers keep current, not the
                // EditTexts themselves.
                if (!checkInput()) {
                    return;
                }
                // Existing online books need both a network and a session, otherwise the save
                // stops with a toast. Existing offline books are updated locally. New books go
                // online only when both a network and a session are present, and are stored
                // offline otherwise.
                if (!TextUtils.isEmpty(book.id)) {
                    if (book.nOnline) {
                        if (!DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                            toast(R.string.accountbook_edit_no_network);
                            return;
                        }
                        if (!getAppPrefsManager().hasSession()) {
                            toast(R.string.accountbook_edit_no_login);
                            return;
                        }
                        new UpdateOnlineBookTask().execute();
                    } else {
                        new AddOrUpdateOfflineBookTask(true).execute();
                    }
                } else {
                    if (DeviceUtils.isNetworkAvailable(getApplicationContext()) && getAppPrefsManager().hasSession()) {
                        new AddOnlineBookTask().execute();
                    } else {
                        new AddOrUpdateOfflineBookTask(false).execute();
                    }
                }
            }
        });
        coverIV = (ImageView) findViewById(R.id.cover_iv);
        // The cover height is (screen width − 64dp) / 1.8. For example, on a 1080 px wide screen
        // where 64dp is 192 px: (1080 − 192) / 1.8 = 493 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ((getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getApplicationContext(), 64)) / 1.8f));
        coverIV.setLayoutParams(params);
        logoIV = (CircleImageView) findViewById(R.id.logo_iv);
        logoIV.setBorderWidth(DensityUtil.dip2px(getApplicationContext(), 4));
        logoIV.setBorderColor(Color.WHITE);
        nameET = (EditText) findViewById(R.id.name_et);
        // Emoji are filtered out and the name is limited to 32 characters.
        nameET.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(32)});
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed text, so a name made only of spaces counts as empty in
                // checkInput.
                book.name = s.toString().trim();
            }
        });
        typeTV = (TextView) findViewById(R.id.type_tv);
        currencyTV = (TextView) findViewById(R.id.currency_tv);
        descriptionET = (EditText) findViewById(R.id.description_et);
        descriptionET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when onRefresh sets the description text, so the book always holds
                // the trimmed value.
                book.description = s.toString().trim();
            }
        });
        nameET.setTypeface(regular);
        typeTV.setTypeface(regular);
        currencyTV.setTypeface(regular);
        descriptionET.setTypeface(regular);
        // The description is limited to 128 characters, with emoji filtered out as for the name.
        descriptionET.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(128)});

        coverIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickOptionDialog();
            }
        });

        typeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

        // Opens the type dialog when the view gains focus, as well as on click.
        typeTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTypeDialog();
                }
            }
        });

        currencyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCurrency();
            }
        });

        // Like the type field, the currency chooser opens on focus as well as on click.
        currencyTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectCurrency();
                }
            }
        });
    }

    private OnImageReadyListener imageReadyListener = new OnImageReadyListener() {
        @Override
        public void onImageReady(Uri uri) {
            // A null uri is ignored without a message; a non-null one is cropped in the
            // background.
            if (uri != null) {
                new CropImageTask(uri).execute();
            }
        }

        @Override
        public void onFailed(String message) {
            toast(message);
        }

        @Override
        public void onCancel() {
            toast(R.string.com_cancelled);
        }
    };

    /**
     * Runs on the tasks' background threads, and only after the book has an id and is stored. It
     * fills the per-book work database for the new book, then saves that initial state as an INIT
     * chunk from the work database into the book's chunk database. The elapsed time is measured
     * between start and printConsume.
     */
    private void initAccountBookData(AccountBook book) {
        TimeStatUtils.start();
        SQLiteDatabase workDatabase = getWorkDatabase(book.id);
        DatabaseInitializer.initAccountBookData(getApplicationContext(), book, workDatabase);
        WorkBackupUtils.saveChunk(getApplicationContext(), getAppPrefsManager().getUserId(), book.id, AccountBookChunk.ContentType.INIT, getChunkDatabase(book.id), workDatabase);
        TimeStatUtils.printConsume();
    }

    /**
     * Creates a new book on the server. Images are uploaded first, then the book is added with a
     * local id, retrying with a new id while the server reports a duplicate.
     */
    private class AddOnlineBookTask extends AsyncTask<Void, Void, Void> {

        /**
         * A string resource id to toast; 0 means no error.
         */
        private int errorMessage = 0;
        private boolean success = false;

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            hideWaitDialog();

            // An error takes precedence over success. If neither is set, the page simply stays
            // open.
            if (errorMessage > 0) {
                toast(errorMessage);
            } else if (success) {
                toast(R.string.accountbook_online_added);
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            errorMessage = 0;
            success = false;

            try {
                // The upload happens before an id is assigned, so an upload failure returns with
                // the book still unsaved.
                uploadCoverAndLogo();
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = R.string.accountbook_upload_image_error;
                return null;
            }

            // The id comes from the local database, so the server may reject it as a duplicate;
            // the loop below handles that case.
            book.id = AccountBookDao.nextId(getAccountBookDatabase());
            book.userId = getAppPrefsManager().getUserId();
            book.createTime = System.currentTimeMillis();
            book.updateTime = book.createTime;
            AddAccountBookRequest addBookRequest = new AddAccountBookRequest();
            addBookRequest.setUserId(getAppPrefsManager().getUserId());
            addBookRequest.setToken(getAppPrefsManager().getUserToken());
            addBookRequest.setAccountBook(book);
            BravevexResponse<Void> resp = Transport.sendSync(addBookRequest);
            // Each pass reads the current response. A transport error, a 200 or any other code
            // ends the loop, while a 451 allocates a new id and resends. For example: the first id
            // collides and gets 451, the local row with that id is deleted and a new id is tried,
            // then 200 stores the book.
            while (true) {
                errorMessage = resp.checkError();
                if (errorMessage > 0) {
                    break;
                }
                if (resp.resultCode == 200) {
                    // Set before the database write so the stored record is marked online.
                    book.nOnline = true;
                    try {
                        // Copying first means the stored uris point at the permanent copies, not
                        // at temp files that onDestroy deletes.
                        copyBookCoverFromTemp();
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorMessage = R.string.accountbook_io_error;
                        break;
                    }
                    AccountBookDao.addOrUpdate(getAccountBookDatabase(), book);
                    initAccountBookData(book);
                    success = true;
                    break;
                } else if (resp.resultCode == 451) {
                    // 重复的账本ID
                    AccountBookDao.delete(getAccountBookDatabase(), book.id);
                    book.id = AccountBookDao.nextId(getAccountBookDatabase());
                    addBookRequest.setAccountBook(book);
                    resp = Transport.sendSync(addBookRequest);
                } else {
                    errorMessage = R.string.com_unknown_error;
                    break;
                }
            }
            // A book that was not added stays new, so saving again adds it again.
            if (!success) {
                book.id = null;
            }

            return null;
        }
    }

    /**
     * Deletes the two server images by the ids passed in; used for the old images after an update
     * succeeds.
     */
    private void deleteServerCoverAndLogo(String coverId, String logoId) {
        ImageRequestUtils.delete(getApplicationContext(), coverId);
        ImageRequestUtils.delete(getApplicationContext(), logoId);
    }

    /**
     * Uploads the files behind the cover and logo file uris and overwrites coverId and logoId with
     * the returned ids. Any failure propagates, and callers turn it into the upload error message.
     */
    private void uploadCoverAndLogo() throws Exception {
        book.coverId = ImageRequestUtils.upload(getApplicationContext(), Uri.parse(book.nCoverUri).getPath());
        book.logoId = ImageRequestUtils.upload(getApplicationContext(), Uri.parse(book.nLogoUri).getPath());
    }

    /**
     * For both the cover and the logo: if the file is not already in the account book image store,
     * it is copied there under a name made of MUUID.next() plus the extension taken from the uri,
     * and the book's uri is repointed to the copy. Images already in the store are left alone, so
     * saving again does not make a second copy.
     */
    private void copyBookCoverFromTemp() throws IOException {
        String coverPath = Uri.parse(book.nCoverUri).getPath();
        if (!AccountBookImageFileManager.contains(getApplicationContext(), coverPath)) {
            File coverFile = AccountBookImageFileManager.get(getApplicationContext(),
                    MUUID.next() + "." + BitmapUtil.getImageUriFormat(Uri.parse(book.nCoverUri)));
            FileUtils.copyFile(coverPath, coverFile.getAbsolutePath());
            book.nCoverUri = Uri.fromFile(coverFile).toString();
        }

        String logoPath = Uri.parse(book.nLogoUri).getPath();
        if (!AccountBookImageFileManager.contains(getApplicationContext(), logoPath)) {
            File logoFile = AccountBookImageFileManager.get(getApplicationContext(),
                    MUUID.next() + "." + BitmapUtil.getImageUriFormat(Uri.parse(book.nLogoUri)));
            FileUtils.copyFile(logoPath, logoFile.getAbsolutePath());
            book.nLogoUri = Uri.fromFile(logoFile).toString();
        }
    }

    /**
     * Adds a new book or updates an existing one in the local database only; the caller sets
     * `update` to true when the book already has an id.
     */
    private class AddOrUpdateOfflineBookTask extends AsyncTask<Void, Void, Void> {

        private int errorMessage = 0;
        private boolean success = false;
        private boolean update = false;

        public AddOrUpdateOfflineBookTask(boolean update) {
            this.update = update;
        }

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            hideWaitDialog();

            if (errorMessage > 0) {
                toast(errorMessage);
            } else if (success) {
                if (update) {
                    toast(R.string.accountbook_updated);
                    // Only updates request a refresh before the page closes; a newly added book
                    // closes with a toast alone.
                    requestRefresh(true);
                } else {
                    toast(R.string.accountbook_offline_added);
                }
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            errorMessage = 0;
            success = false;
            try {
                addOrUpdateOfflineBook();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
                errorMessage = R.string.accountbook_io_error;
                // A new book whose save failed loses its id, so the next save treats it as new. An
                // update keeps its id.
                if (!update) {
                    book.id = null;
                }
            }
            // Book data is initialised only for newly added books, and only after they are in the
            // database.
            if (!update && success) {
                initAccountBookData(book);
            }
            return null;
        }

        /**
         * Assigns an id, owner, creation time and offline flag only when the book has no id.
         * updateTime is refreshed on every save, and the images are moved out of temp before the
         * write.
         */
        private void addOrUpdateOfflineBook() throws IOException {
            if (TextUtils.isEmpty(book.id)) {
                book.id = AccountBookDao.nextId(getAccountBookDatabase());
                book.userId = getAppPrefsManager().getUserId();
                book.createTime = System.currentTimeMillis();
                book.nOnline = false;
            }
            book.updateTime = System.currentTimeMillis();
            copyBookCoverFromTemp();
            AccountBookDao.addOrUpdate(getAccountBookDatabase(), book);
        }
    }

    /**
     * Updates an online book on the server and then in the local database. It replaces server
     * images only when a new image was cropped on this page.
     */
    private class UpdateOnlineBookTask extends AsyncTask<Void, Void, Void> {

        private int errorMessage = 0;
        private boolean success = false;

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            hideWaitDialog();

            if (errorMessage > 0) {
                toast(errorMessage);
            } else if (success) {
                toast(R.string.accountbook_updated);
                requestRefresh(true);
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            errorMessage = 0;
            success = false;

            // mHasChangeCover is set only after a successful crop. Unchanged images keep their
            // server ids and are neither deleted nor re-uploaded. Changed ones are deleted only
            // once the server holds the book with the new ones.
            String coverId = book.coverId;
            String logoId = book.logoId;
            if (book.mHasChangeCover) {
                try {
                    uploadCoverAndLogo();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = R.string.accountbook_upload_image_error;
                    return null;
                }
            }

            // updateTime is set before the request so the server and the local record carry the
            // same value.
            book.updateTime = System.currentTimeMillis();
            UpdateAccountBookRequest r = new UpdateAccountBookRequest();
            r.setUserId(getAppPrefsManager().getUserId());
            r.setToken(getAppPrefsManager().getUserToken());
            r.setAccountBook(book);
            BravevexResponse<Void> resp = Transport.sendSync(r);
            errorMessage = resp.checkError();
            if (errorMessage > 0) {
                return null;
            }

            // 200 is success, 402 means the server no longer has the book, and any other code is
            // an unknown error.
            if (resp.resultCode == 200) {
                success = true;
                if (book.mHasChangeCover) {
                    // Uses the ids captured before the upload, because uploadCoverAndLogo has
                    // already overwritten book.coverId and book.logoId.
                    deleteServerCoverAndLogo(coverId, logoId);
                }
                try {
                    copyBookCoverFromTemp();
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage = R.string.accountbook_io_error;
                    return null;
                }
                // Only the existing record is updated here, unlike the add paths, which use
                // addOrUpdate.
                AccountBookDao.update(getAccountBookDatabase(), book);
            } else if (resp.resultCode == 402) {
                errorMessage = R.string.accountbook_not_exists;
            } else {
                errorMessage = R.string.com_unknown_error;
            }

            return null;
        }
    }

    /**
     * Turns one picked image into a 1440×800 cover and a 512×512 logo, both centre-cut from the
     * source. They are saved as temp files in the source image's format at quality 38.
     */
    private class CropImageTask extends AsyncTask<Void, Void, Void> {
        private Uri uri;
        private Bitmap.CompressFormat compressFormat;
        private File cover;
        private File logo;
        private Exception e;
        private String formatName;
        private final int quality = 38;

        public CropImageTask(Uri uri) {
            this.uri = uri;
            // The format read from the uri is used both as the file extension and to choose the
            // compression format.
            this.formatName = BitmapUtil.getImageUriFormat(uri);
            this.compressFormat = BitmapUtil.getCompressFormat(formatName);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.accountbook_edit_crop_image);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The full source file is decoded once and both crops are cut from it.
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            Bitmap coverBitmap = crop(bitmap, 1440, 800);
            Bitmap logoBitmap = crop(bitmap, 512, 512);
            try {
                // If makeCover throws, makeLogo is skipped and `e` is set, so onPostExecute leaves
                // the book unchanged.
                this.cover = makeCover(coverBitmap);
                this.logo = makeLogo(logoBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                this.e = e;
            }

            // The two crops are released once their files are written.
            if (coverBitmap != null) {
                coverBitmap.recycle();
            }

            if (logoBitmap != null) {
                logoBitmap.recycle();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideProgressDialog();

            if (e != null) {
                toast(R.string.accountbook_edit_crop_image_error);
                return;
            }
            // Only a successful crop updates the uris and sets mHasChangeCover, which
            // UpdateOnlineBookTask reads to decide whether to upload new images.
            book.nCoverUri = Uri.fromFile(cover).toString();
            book.nLogoUri = Uri.fromFile(logo).toString();
            book.mHasChangeCover = true;
            onRefresh();
        }

        private File makeCover(Bitmap bitmap) throws Exception {
            // The current time in the file name gives each crop a new temp file, so the previous
            // crop's file is not overwritten.
            File cover = TempFileManager.getFile(getApplicationContext(), "cover-" + System.currentTimeMillis() + "." + formatName);
            BitmapUtil.saveBitmap(bitmap, cover, this.compressFormat, quality);
            return cover;
        }

        private File makeLogo(Bitmap bitmap) throws Exception {
            File logo = TempFileManager.getFile(getApplicationContext(), "logo-" + System.currentTimeMillis() + "." + formatName);
            BitmapUtil.saveBitmap(bitmap, logo, this.compressFormat, quality);
            return logo;
        }

        /**
         * Cuts the largest centred region with the target aspect ratio, capped at the target size
         * along the limiting side, without scaling. For a 2000×1000 source and a 1440×800 target
         * (ratio 1.8, source ratio 2.0): height = min(800, 1000) = 800 and width = 1440, at offset
         * (280, 100). For a 1000×2000 source: width = 1000 and height = (int)(1000 / 1.8) = 555,
         * at offset (0, 722).
         */
        private Bitmap crop(Bitmap src, int width, int height) {
            float scale = width / (float) height;
            float srcScale = src.getWidth() / (float) src.getHeight();
            int desiredWidth, desiredHeight;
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

    /**
     * Passes the book's current currency as the only preselected entry. The choice comes back
     * through onActivityResult under RC_CURRENCY.
     */
    private void selectCurrency() {
        bravevex.lonicerabook.bean.Currency currency = Currencies.getCurrency(getApplicationContext(), book.currencyCode);
        ArrayList<bravevex.lonicerabook.bean.Currency> list = new ArrayList<>();
        list.add(currency);
        PageRouter.jumpToCurrencyChooserForResult(this, RC_CURRENCY, false, 1, list);
    }

    /**
     * Copies every book field back into the views. It is called after each change made outside the
     * text fields: crop, type and currency.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // Parses the cover and logo uris directly, so both fields are expected to be set at this
        // point.
        coverIV.setImageURI(Uri.parse(book.nCoverUri));
        logoIV.setImageURI(Uri.parse(book.nLogoUri));
        ViewUtils.safeSetEditText(nameET, book.name);

        if (book.type != null) {
            typeTV.setText(book.type.getName(getApplicationContext()));
        }

        if (!TextUtils.isEmpty(book.currencyCode)) {
            currencyTV.setText(Currencies.getCurrency(getApplicationContext(), book.currencyCode).cname);
        }
        descriptionET.setText(book.description);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is answered with a toast before routing, whichever screen it came
        // from, so the picker never receives cancelled results.
        if (resultCode == RESULT_CANCELED) {
            toast(R.string.com_cancelled);
            return;
        }

        if (requestCode == RC_CURRENCY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<bravevex.lonicerabook.bean.Currency> currencies = (ArrayList<bravevex.lonicerabook.bean.Currency>) data
                            .getSerializableExtra("currencies");
                    if (currencies != null && !currencies.isEmpty()) {
                        // Only the first returned currency is used.
                        book.currencyCode = currencies.get(0).code;
                        onRefresh();
                    }
                }
            }
            return;
        }

        // Every other request code goes to the picker, which reports back through
        // imageReadyListener.
        if (picker != null) {
            picker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showPickOptionDialog() {
        if (pickOptionDialog != null) {
            pickOptionDialog.show();
            return;
        }

        pickOptionDialog = new ListDialog(this);
        pickOptionDialog.setTitle(R.string.com_picture_option);
        // Each pick builds a new crop request, so the picker always asks for the 1440×800 crop.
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
                // Camera capture starts only after the CAMERA permissions are granted through
                // permissionHelper.
                permissionHelper.checkPermissions(CAMERA, new PermissionHelper.PermissionListener() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets permissionHelper finish the checkPermissions call started in
        // showPickOptionDialog.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showTypeDialog() {
        if (typeDialog == null) {
            typeDialog = new ListDialog(this);
            typeDialog.setTitle(R.string.accountbook_type);
            // One entry per AccountBookType value. Each click handler captures the array and its
            // own index to set the type.
            final AccountBookType[] types = AccountBookType.values();
            for (int i = 0; i < types.length; i++) {
                final int index = i;
                typeDialog.add(types[i].getName(getApplicationContext()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        book.type = types[index];
                        onRefresh();
                    }
                });
            }
            typeDialog.setCancelable(true);
            typeDialog.setCanceledOnTouchOutside(true);
            typeDialog.show();
        } else {
            typeDialog.show();
        }
    }

    /**
     * Both the name and the description are required. The checks use the trimmed values the
     * watchers stored, so whitespace-only input fails.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(book.name)) {
            toast(R.string.accountbook_name_hint);
            return false;
        }

        if (TextUtils.isEmpty(book.description)) {
            toast(R.string.accountbook_description_hint);
            return false;
        }
        return true;
    }

    /**
     * Asks the picker for an uncompressed 1440×800 crop. CropImageTask cuts it again: to the same
     * ratio for the cover and to a square for the logo.
     */
    private ImageRequest newImageRequest() {
        ImageRequest r = new ImageRequest();
        r.crop = true;
        r.compress = false;

        ImageRequest.CropParams cropParams = new ImageRequest.CropParams();
        cropParams.aspectX = 1440;
        cropParams.aspectY = 800;
        cropParams.outputX = 1440;
        cropParams.outputY = 800;
        r.cropParams = cropParams;

        return r;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the page-end call in onPause, so the stat page spans the visible time.
        StatManager.onPageStart(this, getString(R.string.stat_accountbook_add));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_accountbook_add));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the picker's own cache on every destroy, including recreation, unlike the temp
        // files below.
        if (picker != null) {
            picker.clearCache();
        }

        if (pickOptionDialog != null) {
            pickOptionDialog.dismiss();
        }

        if (typeDialog != null) {
            typeDialog.dismiss();
        }

        // Deletes the temp cover and logo files written by CropImageTask once the page is left. A
        // saved book must already point at the copies made by copyBookCoverFromTemp; a page that is
        // only recreated keeps them for its restored book.
        if (isFinishing()) {
            TempFileManager.clear(getApplicationContext());
        }
    }
}
