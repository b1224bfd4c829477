/*
 * Reads account book templates from a JSON file in the app assets and prepares their images.
 * prepareTemplate copies the cover and logo assets into account_book_template under the files
 * directory. The URIs built by getAccountBookTemplates point at those copies, so the copy must
 * have run before the URIs are opened. Read and parse failures are rethrown unchecked.
 */
package bravevex.lonicerabook.assets;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.db.accountbook.AccountBookType;
import bravevex.lonicerabook.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账本模板管理
 */
public class AccountBookTemplateManager {

    /**
     * 从assets读取模板列表
     */
    public static List<AccountBookTemplate> getAccountBookTemplates(Context context) {
        try {
            String jsonString = IOUtils.readString(context.getAssets().open("account_book_template/template.json"),
                    "utf-8");
            // Drops a leading UTF-8 byte order mark so the text starts with the array bracket the
            // parser expects.
            if (jsonString != null && jsonString.startsWith("\uFEFF")) {
                jsonString = jsonString.substring(1);
            }
            JSONArray jsonArray = new JSONArray(jsonString);
            List<AccountBookTemplate> templates = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject child = jsonArray.getJSONObject(i);
                AccountBookTemplate template = new AccountBookTemplate();
                template.name = child.getString("name");
                template.type = AccountBookType.valueOf(child.getInt("type"));
                // The cover and logo values are appended straight to "/account_book_template", so
                // they need a leading slash to form a separate path element. For example,
                // "/cover/a.png" gives account_book_template/cover/a.png in the files directory,
                // which is where prepareTemplate copies it.
                template.coverUri = Uri.fromFile(new File(context.getFilesDir(), "/account_book_template" + child.getString("cover"))).toString();
                template.logoUri = Uri.fromFile(new File(context.getFilesDir(), "/account_book_template" + child.getString("logo"))).toString();
                template.description = child.getString("description");
                templates.add(template);
            }
            return templates;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static AccountBookTemplate getDefaultAccountBookTemplates(Context context) {
        List<AccountBookTemplate> templates = getAccountBookTemplates(context);
        // Takes the first template in the file; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return templates.get(0);
    }

    /**
     * 初始化模板，将assets中的封面和Logo复制到应用文件目录（已存在的文件跳过）
     */
    public static void prepareTemplate(Context context) {
        File accountBookTemplateDir = new File(context.getFilesDir(), "account_book_template");
        accountBookTemplateDir.mkdirs();

        File coverDir = new File(accountBookTemplateDir, "cover");
        coverDir.mkdirs();

        File logoDir = new File(accountBookTemplateDir, "logo");
        logoDir.mkdirs();

        try {
            String[] covers = context.getAssets().list("account_book_template/cover");
            for (int i = 0; i < covers.length; i++) {
                File coverFile = new File(coverDir, covers[i]);
                // A file with the same name is kept even if the asset differs, so repeat calls on
                // each launch only copy asset names not yet present.
                if (coverFile.exists()) {
                    continue;
                }
                IOUtils.writeStream(coverFile, context.getAssets().open("account_book_template/cover/" + covers[i]),
                        false);
            }

            String[] logos = context.getAssets().list("account_book_template/logo");
            for (int i = 0; i < logos.length; i++) {
                File logoFile = new File(logoDir, logos[i]);
                if (logoFile.exists()) {
                    continue;
                }
                IOUtils.writeStream(logoFile, context.getAssets().open("account_book_template/logo/" + logos[i]),
                        false);
            }

        } catch (Exception e) {
            // Wraps checked IO failures so callers, such as the welcome worker, get an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

}
