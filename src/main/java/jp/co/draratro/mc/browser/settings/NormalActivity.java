package jp.co.draratro.mc.browser.settings;

import android.app.Dialog;
import android.app.LocaleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.BookmarkBean;
import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;
import jp.co.draratro.mc.browser.utils.DateUtil;
import jp.co.draratro.mc.browser.utils.Log;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;
import jp.co.draratro.mc.browser.utils.ToastUtil;

public class NormalActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "NormalActivity";
    private String mLanguagelist[];
    private String mSetHomePageList[];

    private AlertDialog mHomepageDialog;
    private AlertDialog mLanguageDialog;

    private TextView mSethomepage;
    private TextView mSetLanguageType;
    private TextView mSetFontSize;

    private int mHomepageIndex; // SP
    private int mLanguageIndex; // SP

    private SwitchMaterial mSwJs;
    private SwitchMaterial mAdsBlock;
    private SwitchMaterial mSwQueryPackage;

    private List<BookmarkBean> mAllBookmarkList = new ArrayList<>();
    private List<BookmarkBean> mBookmarkBeanList = new ArrayList<>();
    private int mTab = 1;
    private String mCurrentFolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal);
        initView();
        initData();
        getBookmarkData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void getBookmarkData() {
        mAllBookmarkList = getBookmarkListFromDB();
        //filter bookmarks in root folder
        mBookmarkBeanList = mAllBookmarkList.stream().filter(e -> Objects.equals(e.getFolderName(), mCurrentFolder)).collect(Collectors.toList());
        //sort bookmark folders to the front of the list
        mBookmarkBeanList.sort(Comparator.comparing(BookmarkBean::getFolder).reversed());
    }

    private List<BookmarkBean> getBookmarkListFromDB() {
        BrowserDBHelper browserDBHelper = BrowserDBHelper.getInstance(this);

        List<BookmarkBean> bookmarkBeans = new ArrayList<>();

        Cursor cursor = browserDBHelper.query("Bookmark", null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(2);
                String url = cursor.getString(5);
                int isFolder = cursor.getInt(4);
                String curFolder = cursor.getString(3);//curFolder 上级Dir
                String icon = cursor.getString(6);
                String addDateBookmark = cursor.getString(7);
                String addDateFolder = cursor.getString(8);
                BookmarkBean bookmarkBean = new BookmarkBean();
                bookmarkBean.setId(id);
                bookmarkBean.setTitle(title);
                bookmarkBean.setUrl(url);
                bookmarkBean.setFolder(isFolder == 1);
                bookmarkBean.setFolderName(curFolder);
                bookmarkBean.setIcon(icon);
                bookmarkBean.setAddDateBookmark(addDateBookmark);
                bookmarkBean.setAddDateFolder(addDateFolder);
                bookmarkBeans.add(bookmarkBean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        browserDBHelper.close();
        return bookmarkBeans;
    }

    private void initData() {
        mLanguagelist = getResources().getStringArray(R.array.languages);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mLanguageIndex = languageLocalToIndex(getLanguageTag());
        } else {
            mLanguageIndex = SharePreferenceUtils.getInt(this, "languageIndex");
        }
        mSetLanguageType.setText(mLanguagelist[mLanguageIndex]);
        mSetHomePageList = getResources().getStringArray(R.array.home_page);
        mHomepageIndex = SharePreferenceUtils.getInt(this, "homepageIndex");
        if (mHomepageIndex != 3) {
            mSethomepage.setText(mSetHomePageList[mHomepageIndex]);
        } else {
            String customHomepageUrl = SharePreferenceUtils.getString(this, "homepageType");
            mSethomepage.setText(customHomepageUrl);
        }

        int fontSizeInt = SharePreferenceUtils.getFontSizeInt(this, "textZoom");
        String fontSizeType;
        if (fontSizeInt == 50) {
            fontSizeType = getResources().getString(R.string.font_size_smallest);
        } else if (fontSizeInt == 75) {
            fontSizeType = getResources().getString(R.string.font_size_small);
        } else if (fontSizeInt == 100) {
            fontSizeType = getResources().getString(R.string.font_size_default);
        } else if (fontSizeInt == 150) {
            fontSizeType = getResources().getString(R.string.font_size_large);
        } else {
            fontSizeType = getResources().getString(R.string.font_size_largest);
        }
        mSetFontSize.setText(fontSizeType);

        // ad block enable switch status
        boolean adsBlockStatus = SharePreferenceUtils.getBoolean(this, "adsBlockStatus", true);
        mAdsBlock.setChecked(adsBlockStatus);

        // js enable switch status
        boolean jsEnable = SharePreferenceUtils.getBoolean(this, "jsEnable", true);
        mSwJs.setChecked(jsEnable);

        // query package enable switch
        boolean isQueryPackagesEnable
                = SharePreferenceUtils.getBoolean(this, "SP_QUERY_PACKAGES_ENABLE", true);
        mSwQueryPackage.setChecked(isQueryPackagesEnable);

        findViewById(R.id.cons_privacy_query_package).setOnClickListener(v -> {
            mSwQueryPackage.setChecked(!mSwQueryPackage.isChecked());
        });
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.clear_data).setOnClickListener(this);
        findViewById(R.id.set_language).setOnClickListener(this);
        findViewById(R.id.home_page).setOnClickListener(this);
        findViewById(R.id.font_size).setOnClickListener(this);
        mSetLanguageType = findViewById(R.id.set_language_type);
        mSethomepage = findViewById(R.id.set_home_page);
        mSetFontSize = findViewById(R.id.set_font_size);
        findViewById(R.id.export_data).setOnClickListener(this);
        findViewById(R.id.set_default_browser).setOnClickListener(this);
        mAdsBlock = findViewById(R.id.sw_ads_block);
        mAdsBlock.setOnCheckedChangeListener(this);

        mSwJs = findViewById(R.id.sw_js_enable);
        mSwJs.setOnCheckedChangeListener(this);

        mSwQueryPackage = findViewById(R.id.sw_query_package);
        mSwQueryPackage.setOnCheckedChangeListener((button, checked)
                -> SharePreferenceUtils.putBoolean(this, "SP_QUERY_PACKAGES_ENABLE", checked));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.clear_data:
                showClearDataDialog();
                break;
            case R.id.set_language:
                showSetLanguageDialog();
                break;
            case R.id.home_page:
                showSetHomePageDialog();
                break;
            case R.id.export_data:
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.export_bookmarks)
                        .setMessage(getResources().getString(R.string.export_bookmarks_msg) + dir + "?")
                        .setBackground(getDrawable(R.drawable.drawable_toolbox_dialog))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exportBookmark(dir);
                            }
                        })
                        .show();
                break;
            case R.id.font_size:
                Intent intent = new Intent(this, FontSizeActivity.class);
                startActivityIfNeeded(intent, 1);
                break;
            case R.id.set_default_browser:
                startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
                break;
        }
    }

    private void exportBookmark(File dir) {
        String fileName = DateUtil.timeToDateString(System.currentTimeMillis());
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
            ApplicationInfo ai = pkgInfo.applicationInfo;
            int stringId = ai.labelRes;
            String appName = this.getResources().getString(stringId);

            File htmlFile = new File(dir, "bookmarks_" + fileName + ".html");
            FileOutputStream fos = new FileOutputStream(htmlFile);

            fos.write(("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n" +
                    "<!--This is an automatically generated file.\n" +
                    "    It will be read and overwritten.\n" +
                    "    DO NOT EDIT! -->\n" +
                    "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                    "<TITLE>Bookmarks</TITLE>\n" +
                    "<H1>Bookmarks</H1>\n" +
                    "<DL><p>\n").getBytes());

            fos.write((makeTab(mTab) + "<DT>").getBytes());
            fos.write(("<H3 PERSONAL_TOOLBAR_FOLDER=\"true\">" + appName + "</H3>\n").getBytes());
            fos.write((makeTab(mTab) + "<DL><p>\n").getBytes());
            mTab++;
            fos.flush();
            dispatch(mBookmarkBeanList, fos);
            mTab--;
            fos.write((makeTab(mTab) + "</DL><p>\n").getBytes());
            fos.write(("</DL><p>\n").getBytes());
            fos.flush();
            fos.close();
            ToastUtil.showToast(this, getString(R.string.toast_msg_bookmark_save), Toast.LENGTH_SHORT);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            Log.e(TAG, "exportBookmark: ", e);
        }
    }

    private void dispatch(List<BookmarkBean> list, FileOutputStream fos) {
        for (int i = 0; i < list.size(); i++) {
            BookmarkBean dbMsgItem = list.get(i);
            boolean isFolder = dbMsgItem.getFolder();

            if (isFolder) {
                saveFolder(dbMsgItem, fos);
            } else {
                saveItem(dbMsgItem, fos);
            }
        }
    }

    private void saveItem(BookmarkBean msgItem, FileOutputStream fos) {
        String url = msgItem.getUrl();
        String title = msgItem.getTitle();
        String addDateBookmark = msgItem.getAddDateBookmark();
        String icon = msgItem.getIcon();

        try {
            fos.write((makeTab(mTab) + "<DT>").getBytes());
            fos.write(("<A HREF=\"" + escapeHtml(url) + "\" ADD_DATE=\"" + addDateBookmark + "\">"
                    + escapeHtml(title) + "</A>\n").getBytes());
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveItem: ", e);
        }
    }

    private void saveFolder(BookmarkBean msgItem, FileOutputStream fos) {
        String title = msgItem.getTitle();
        String addDateFolder = msgItem.getAddDateFolder();
        try {
            fos.write((makeTab(mTab) + "<DT>").getBytes());
            fos.write(("<H3 ADD_DATE=\"" + addDateFolder + "\">"
                    + escapeHtml(title) + "</H3>\n").getBytes());
            fos.write((makeTab(mTab) + "<DL><p>\n").getBytes());
            mTab++;
            //filter bookmarks in sub folder
            List<BookmarkBean> result = mAllBookmarkList.stream().filter(e -> msgItem.getTitle() != null ? msgItem.getTitle().equals(e.getFolderName()) : e.getFolderName() == null).collect(Collectors.toList());
            dispatch(result, fos);
            mTab--;
            fos.write((makeTab(mTab) + "</DL><p>\n").getBytes());
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveFolder: ", e);
        }
    }

    // escapes markup in page-supplied text before it is written to the exported HTML
    private String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private String makeTab(int num) {
        String tabStr = "";
        for (int i = 0; i < num; i++) {
            tabStr += "    ";
        }
        return tabStr;
    }

    private void showSetHomePageDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.home_page);
        mHomepageIndex = SharePreferenceUtils.getInt(this, "homepageIndex");
        builder.setSingleChoiceItems(mSetHomePageList, mHomepageIndex, new DialogInterface.OnClickListener() {
            String homepageType;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHomepageDialog.dismiss();
                if (which != 3) {
                    homepageType = mSetHomePageList[which];
                    mSethomepage.setText(homepageType);
                    SharePreferenceUtils.putInt(NormalActivity.this, "homepageIndex", which);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(NormalActivity.this);
                    View customView = inflater.inflate(R.layout.custom_webpage_dialog, null);
                    EditText edtWebpageUrl = customView.findViewById(R.id.edt_webpage_url);
                    edtWebpageUrl.setText(SharePreferenceUtils.getString(NormalActivity.this, "homepageType"));
                    Dialog customDialog = new Dialog(NormalActivity.this);
                    Window window = customDialog.getWindow();
                    customDialog.setContentView(customView);
                    TextView cancel = customView.findViewById(R.id.tv_cancel);
                    TextView confirm = customView.findViewById(R.id.tv_confirm);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String input = edtWebpageUrl.getText().toString();
                            if (Patterns.WEB_URL.matcher(input).matches()) {
                                homepageType = input;
                                mSethomepage.setText(homepageType);
                                SharePreferenceUtils.putInt(NormalActivity.this, "homepageIndex", which);
                                SharePreferenceUtils.putString(NormalActivity.this, "homepageType", homepageType);
                                customDialog.dismiss();
                            } else {
                                ToastUtil.showToast(NormalActivity.this, getString(R.string.toast_msg_url), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    Objects.requireNonNull(window).setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);
                    window.setDimAmount(0.1f);
                    customDialog.show();
                }
            }
        });
        builder.setBackground(getDrawable(R.drawable.drawable_toolbox_dialog));
        mHomepageDialog = builder.show();
    }

    private void showSetLanguageDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.set_language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mLanguageIndex = languageLocalToIndex(getLanguageTag());
        } else {
            mLanguageIndex = SharePreferenceUtils.getInt(this, "languageIndex");
        }

        builder.setSingleChoiceItems(mLanguagelist, mLanguageIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLanguageDialog.dismiss();
                SharePreferenceUtils.putInt(NormalActivity.this, "languageIndex", which);
                mSetLanguageType.setText(mLanguagelist[which]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocaleManager localeManager = (LocaleManager) getSystemService(Context.LOCALE_SERVICE);
                    LocaleList list = LocaleList.getEmptyLocaleList();
                    if (which == 1) {
                        list = LocaleList.forLanguageTags(Locale.US.toLanguageTag());
                    } else if (which == 2) {
                        list = LocaleList.forLanguageTags(Locale.SIMPLIFIED_CHINESE.toLanguageTag());
                    }
                    localeManager.setApplicationLocales(list);
                } else {
                    new MaterialAlertDialogBuilder(NormalActivity.this)
                            .setTitle(R.string.set_language)
                            .setMessage(R.string.set_language_dialog_msg)
                            .setBackground(getDrawable(R.drawable.drawable_toolbox_dialog))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.start_app, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAffinity();
                                    System.exit(0);
                                }
                            })
                            .show();
                }
            }
        });

        builder.setBackground(getDrawable(R.drawable.drawable_toolbox_dialog));
        mLanguageDialog = builder.show();
    }

    private void showClearDataDialog() {
        String[] dataList = getResources().getStringArray(R.array.data);
        boolean[] clearDataArr = SharePreferenceUtils.getObject(this, "clearData");
        boolean[] initChoiceSets = {true, true, false, false};
        if (null == clearDataArr || clearDataArr.length != dataList.length) {
            clearDataArr = initChoiceSets;
        }
        boolean[] finalInitChoiceSets = clearDataArr;

        new MaterialAlertDialogBuilder(this).setTitle(R.string.clear_data)
                .setMultiChoiceItems(dataList, clearDataArr, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    }
                })
                .setBackground(getDrawable(R.drawable.drawable_toolbox_dialog))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharePreferenceUtils.putObject(NormalActivity.this, "clearData", finalInitChoiceSets);

                        if (finalInitChoiceSets[0]) {
                            WebView webView = new WebView(getApplicationContext());
                            webView.clearCache(true);
                            //Class: WebStorage HTML5
                            WebStorage webStorage = WebStorage.getInstance();
                            webStorage.deleteAllData();
                            BrowserPermissionDBOperator.getInstance().clearPermissionTable();
                        }
                        if (finalInitChoiceSets[1]) {
                            WebView webView = new WebView(getApplicationContext());
                            webView.clearFormData();
                            // clear HTTP auth username & password
                            WebViewDatabase webViewDB = WebViewDatabase.getInstance(getApplicationContext());
                            webViewDB.clearHttpAuthUsernamePassword();
                        }
                        if (finalInitChoiceSets[2]) {
                            BrowserDBHelper browserDBHelper = BrowserDBHelper.getInstance(getApplicationContext());
                            browserDBHelper.delete("History", null, null);
                        }
                        if (finalInitChoiceSets[3]) {
                            AlertDialog loadingSpinnerDialog = new AlertDialog.Builder(NormalActivity.this)
                                    .setTitle(R.string.clearing_data)
                                    .setView(R.layout.dialog_loading_spinner)
                                    .create();
                            // SPINNER
                            loadingSpinnerDialog.setCanceledOnTouchOutside(false);
                            loadingSpinnerDialog.show();
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                                @Override
                                public void onReceiveValue(Boolean value) {
                                    Log.d(TAG, "Cache cleared: " + value);
                                    loadingSpinnerDialog.dismiss();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String textSizeType = data.getStringExtra("textSizeType");
            mSetFontSize.setText(textSizeType);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.sw_ads_block) {
            SharePreferenceUtils.putBoolean(this, "adsBlockStatus", isChecked);
        } else if (buttonView.getId() == R.id.sw_js_enable) {
            SharePreferenceUtils.putBoolean(this, "jsEnable", isChecked);
        }
    }

    private int languageLocalToIndex(String localeString) {
        int index;
        switch (localeString) {
            case "zh-CN":
            case "zh-Hans-CN":
                index = 2;
                break;
            case "en-US":
                index = 1;
                break;
            case "":
            default:
                index = 0;
        }
        return index;
    }

    private String getLanguageTag() {
        String result = "";
        LocaleManager localeManager = (LocaleManager) getSystemService(Context.LOCALE_SERVICE);
        if (!localeManager.getApplicationLocales().isEmpty()) {
            result = localeManager.getApplicationLocales().get(0).toLanguageTag();
            Log.d(TAG, "getLanguageTag: " + result);
        } else {
            Log.d(TAG, "getLanguageTag: empty");
        }
        return result;
    }
}
