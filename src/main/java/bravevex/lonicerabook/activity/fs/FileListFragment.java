/*
 * Shows the contents of one directory as a list, with directories and files sorted into two
 * groups, and reports each tap to the FragmentListener set by the owner. The owner sets the
 * directory, type and listener before use; onRefresh then reloads the list through loadData and
 * switches between the list and an empty-text view. type decides whether folders sort before or
 * after files. showAddFileDialog creates a subfolder in the shown directory and refreshes the list
 * when that succeeds.
 */
package bravevex.lonicerabook.activity.fs;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.ImageUtil;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;

/**
 * 文件列表fragment
 *
 */
public class FileListFragment extends BaseFragment {
    /**
     * 列出所有子目录文件的过滤器
     */
    public static FileFilter fileFilter;
    /**
     * 文件列表
     */
    private List<FileItem> data = new ArrayList<FileItem>();
    /**
     * ListView
     */
    private ListView lv;
    /**
     * 适配器
     */
    private BaseAdapter adapter;
    /**
     * 父目录文件
     */
    private String directory;
    /**
     * 监听器
     */
    private FragmentListener listener;
    /**
     * Create-folder dialog; a new one replaces any that is still open, and it is dismissed on
     * destroy.
     */
    private EditDialog createDialog;
    /**
     * Shown in place of the list whenever data is empty.
     */
    private TextView emptyTV;
    /**
     * 待请求文件类型
     */
    private FileType type;

    /**
     * 设置type
     *
     * @param type
     */
    public void setType(FileType type) {
        // Also decides the folder/file sort order in loadData.
        this.type = type;
    }

    /**
     * 设置待查询的父目录
     *
     * @param dir
     */
    public void setDirectory(String dir) {
        this.directory = dir;
    }

    /**
     * Left empty: the list is filled by onRefresh, not here.
     */
    @Override
    public void initData() {

    }

    /**
     * Rebuilds data from scratch; a blank, missing or non-directory path leaves it empty, which
     * onRefresh shows as the empty view. Hidden entries and any that the static fileFilter rejects
     * are skipped.
     */
    private void loadData() {
        data.clear();

        if (TextUtils.isEmpty(directory)) {
            return;
        }

        File file = new File(directory);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        // listFiles returns null when the directory can't be read, which leaves data empty.
        File[] files = file.listFiles();
        if (files != null && files.length >= 0) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isHidden()) {
                    continue;
                }
                // fileFilter is static, so a filter set on it applies to every instance.
                if (fileFilter != null && !fileFilter.accept(f)) {
                    continue;
                }
                data.add(new FileItem(f, false));
            }
        }

        // Folders come first in DIRECTORY mode and last otherwise, with names in each group in
        // case-insensitive order. Outside DIRECTORY mode, for example, docs, B.pdf and a.txt sort
        // as a.txt, B.pdf, docs.
        Collections.sort(data, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem lhs, FileItem rhs) {
                int result = -1;
                if (lhs.file.isDirectory() && !rhs.file.isDirectory()) {
                    result = type != FileType.DIRECTORY ? 1 : -1;
                } else if (!lhs.file.isDirectory() && rhs.file.isDirectory()) {
                    result = type == FileType.DIRECTORY ? 1 : -1;
                } else {
                    result = lhs.file.getName()
                            .compareToIgnoreCase(rhs.file.getName());
                }

                return result;
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadData();
        // adapter and the views are null until initView runs, so onRefresh can be called before
        // the view exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (emptyTV != null && lv != null) {
            if (this.data.isEmpty()) {
                emptyTV.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            } else {
                emptyTV.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initView() {
        lv = (ListView) this.findViewById(R.id.category_lv);
        emptyTV = (TextView) this.findViewById(R.id.empty_tv);
        emptyTV.setText(null);
        adapter = new FileAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Asks for a name of at most 32 characters without emoji and creates that folder under
     * directory.
     */
    public void showAddFileDialog() {
        if (createDialog != null) {
            createDialog.dismiss();
        }

        createDialog = new EditDialog(getActivity(), true);
        createDialog.setTitle(R.string.fs_create_file_title);
        createDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                32), new EmojiFilter()});
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();

                String name = createDialog.getText();
                // A blank name fails the same way as a failed mkdirs.
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.fs_create_file_failed);
                    return;
                }

                File dir = new File(directory, name);
                // mkdirs returns false when the folder already exists or cannot be made, and both
                // cases are shown as a failure.
                boolean result = dir.mkdirs();
                if (!result) {
                    toast(R.string.fs_create_file_failed);
                } else {
                    // Reloads so the new folder appears in the list.
                    onRefresh();
                }
            }
        });
        createDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed so that no dialog stays shown after the fragment is destroyed.
        if (createDialog != null) {
            createDialog.dismiss();
            createDialog = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fc_list_fragment;
    }

    /**
     * 设置FragmentListener
     *
     * @param listener
     */
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * 文件列表适配器
     *
     */
    private class FileAdapter extends BaseAdapter {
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
            // Recycled rows are reused; the text, icon and click listener are all set again below,
            // so nothing from the old row remains.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getActivity()).inflate(
                        R.layout.export_list_item, null);
            }
            ImageView folderIV = (ImageView) v.findViewById(R.id.folder_iv);
            TextView titleTV = (TextView) v.findViewById(R.id.title_tv);
            FileItem item = data.get(position);
            final File file = item.file;
            String name = file.getName();
            titleTV.setText(name);

            // The icon follows the extension-based FileType: images get a decoded bitmap, APKs
            // their own icon, and every other kind a fixed drawable.
            FileType ft = FileType.valueOf(file);
            switch (ft) {
                case DIRECTORY:
                    folderIV.setImageResource(R.drawable.ic_action_folder_closed);
                    break;
                case FILE:
                    folderIV.setImageResource(R.drawable.ic_file);
                    break;
                case IMAGE:
                    folderIV.setImageBitmap(ImageUtil.makeBitmap(96, 96 * 96, file.getAbsolutePath()));
                    break;
                case AUDIO:
                    folderIV.setImageResource(R.drawable.ic_audio);
                    break;
                case VIDEO:
                    folderIV.setImageResource(R.drawable.ic_video);
                    break;
                case PACKET:
                    folderIV.setImageResource(R.drawable.ic_compress);
                    break;
                case APK:
                    folderIV.setImageDrawable(DeviceUtils.getApkIcon(getActivity(),
                            file.getAbsolutePath()));
                    break;
                case PDF:
                    folderIV.setImageResource(R.drawable.ic_pdf);
                    break;
                case TEXT:
                    folderIV.setImageResource(R.drawable.ic_text);
                    break;
                default:
                    folderIV.setImageResource(R.drawable.ic_file);
                    break;
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while no listener is set.
                    if (listener != null) {
                        listener.onFileClick(file);
                    }
                }
            });
            return v;
        }
    }

    /**
     * FileChooserActivity implements this to open tapped folders or return tapped files.
     */
    public interface FragmentListener {
        public void onFileClick(File file);
    }

    /**
     * Row model; loadData creates each one with selected set to false.
     */
    public static class FileItem {
        public FileItem(File file, boolean selected) {
            this.file = file;
            this.selected = selected;
        }

        public File file;
        public boolean selected;
    }
}
