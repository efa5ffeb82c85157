/*
 * Shows a full-screen consent page in a WebView before the app moves on. onCreate builds a
 * consent-page loader. When that loader ends with a consent bundle, it builds a privacy-policy
 * loader, and whichever loader ends the chain calls loadConsentPage. That method stores any
 * versioned content through saveVersions, picks a language, and then does one of three things:
 * skips ahead if consent for that language is already stored, shows the page with JsBridge
 * attached, or shows an error alert. The page's Agree button saves the consent through JsBridge
 * and calls openNextActivity, which picks the next activity from manifest meta-data and finishes
 * this one.
 */
package game.syronor.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import check.tom.cat;

import com.a.a.consent.ConfirmationPageLoader;
import com.a.a.consent.ConsentDialog;
import com.a.a.consent.ConsentManager;
import com.a.a.consent.EulaDialog;
import com.a.a.consent.EulaPageLoader;
import com.app.common.res.LayoutIds;
import com.app.common.res.StringIds;
import com.app.common.res.ViewIds;
import com.app.lib.util.LocaleHelper;
import com.app.lib.util.LogHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 同意書確認画面を表示するActivity
 */
public class ConsentActivity extends Activity {

    /**
     * Set to this in onCreate so that JsBridge, the loader callbacks and the dialog listener can
     * reach the activity.
     */
    private Activity activity;
    /**
     * Set false in onCreate and true as soon as loadConsentPage starts, which happens only after
     * the loader chain has finished.
     */
    private boolean pageLoaded;

    /**
     * Kept so that showAlert can tell whether an alert is already on screen and avoid stacking a
     * second one.
     */
    public AlertDialog dialog;
    
    /**
     * Holds the last back-key toast so it can be cancelled before a new one is shown and when the
     * activity pauses.
     */
    private Toast toast;
    private LinearLayout layout;
    private WebView webView;
    /**
     * Fetches the consent bundle; its callbacks fill consentHtml and then start the privacy-policy
     * step.
     */
    private ConfirmationPageLoader connectTask;
    /**
     * Built only when the consent bundle arrived non-empty; its completion callback calls
     * loadConsentPage.
     */
    private EulaPageLoader eulaTask;
    /**
     * Holds the fetched bundle, version line included, until loadConsentPage replaces it with the
     * stored page for the chosen language.
     */
    private String consentHtml;
    /**
     * Holds the fetched privacy-policy bundle first, and later the per-language page that
     * Viewprivacypolicy passes on.
     */
    private String eulaHtml;
    /**
     * Chosen in loadConsentPage and used as the key for saving and looking up consent.
     */
    private String language;

    private ConsentManager consentStore;

    /**
     * True only when the launching intent carried SYRONOR_RESET, as startReset sets it.
     */
    private boolean resetMode;

    /**
     * Javascriptインターフェース用クラス
     */
    private class JsBridge {

        /**
         * 同意ボタンを押したときに呼ばれるメソッド
         * @param args
         */
        @JavascriptInterface
        public void Agree(String args) {
            // 情報を保存し、次のActivityを表示する。
            consentStore.saveConsent(language, args);
            // Agree saves the arguments sent by the page under the current language before moving
            // on. These methods are invoked by the WebView from page script, on a thread other
            // than the main thread.
            openNextActivity();
        }
        
        /**
         * 非同意ボタンを押したときに呼ばれるメソッド
         * @param args
         */
        @JavascriptInterface
        public void Disagree(String args) {
            // Disagree only finishes this activity; nothing is saved.
            closeActivity();
        }
        
        /**
         * プライバシーポリシーを表示するリンクを押したときに呼ばれるメソッド
         * @param args
         */
        @JavascriptInterface
        public void Viewprivacypolicy(String args) {
            // Uses the per-language privacy-policy HTML and language that loadConsentPage stored
            // in the fields.
            EulaActivity2.showPrivacyPolicyHtml(activity, eulaHtml, language);
        }
    }

    /**
     * Activityを終了する。
     */
    public void closeActivity() {
        //アプリを終了する時の処理
        activity.finish();
    }
    
    /**
     * 次のActivityを起動する。
     */
    public void openNextActivity() {
    	
        // The stored consent entry for the language decides below whether the
        // FundingChoicesSkip=true marker is present.
        String save = consentStore.findConsentEntry(language);
        LogHelper.log("ConsentActivity", "save=" + save);

        try {
            // The next activity is named by the app's own manifest meta-data, read with
            // GET_META_DATA so that metaData is filled.
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // The FundingChoicesActivity route is taken only when syronorAdMobFlag is exactly 1
            // and the stored entry lacks the skip marker. Otherwise the AuthActivity route is
            // used.
            if (bundle.getInt("syronorAdMobFlag", 0) == 1 && save.indexOf("FundingChoicesSkip=true") == -1) {
                String className = bundle.getString("FundingChoicesActivity");
                // Loads the class by name without initialising it, only so that an explicit Intent
                // can target it.
                Class<?> nextClass = Class.forName(className, false, activity.getClassLoader());

                Intent intent = new Intent(activity, nextClass);
                // The reset state is passed on only on this route; the AuthActivity intent gets no
                // extra.
                if (resetMode) {
                    intent.putExtra("SYRONOR_UMP_RESET", true);
                }
                activity.startActivity(intent);
            } else {
        		String className = bundle.getString("AuthActivity");
                Class<?> nextClass = Class.forName(className, false, activity.getClassLoader());

                Intent intent = new Intent(activity, nextClass);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }

        //アプリを終了する時の処理
        activity.finish();
    
    }

    /**
     * アラートを表示する。
     * @param title
     * @param message
     */
    public void showAlert(String title, String message) {

        // Only one alert is shown at a time; a call made while one is showing is dropped.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                // OK is the only way out, because the dialog cannot be cancelled, and it finishes
                // the activity.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OKといった意味の処理
                    closeActivity();
                }
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Runs once the loader chain has finished, whether or not the fetches succeeded. It keeps this
     * order: save any new content, choose the language, read the stored per-language pages, then
     * show, skip or report an error.
     */
    public void loadConsentPage() {

        this.pageLoaded = true;

        //取得に成功していればバージョン情報を保存
        if (!consentHtml.equals("") && !eulaHtml.equals("")) {
            LogHelper.log("ConsentActivity", "eula2GetCompleted html get");
            // Saving happens before the per-language HTML is read below, and only when both
            // bundles were fetched non-empty.
            saveVersions(consentHtml, eulaHtml);
        }

        // 言語
        Locale locale = LocaleHelper.getLocale(activity);
        language = locale.getLanguage();
        // Only the zh language is split by country: TW or HK becomes zh-Hant and every other zh
        // locale stays zh.
        if (language.equals("zh")) {
            //中国語は台湾と香港だけ別扱いとする。
            String country = locale.getCountry();
            if (country.equals("TW") || country.equals("HK")) {
                // zh-hant
                language = "zh-Hant";
            }
        }
        LogHelper.log("ConsentActivity", "language1=" + language);

        //白黒判定
        String data = ConsentManager.getConsentVersion(activity);
        // The check is a substring search in the stored consent version list. For example, with
        // the list 3_ja,2_en, a locale language of en is found, fr falls back to en, and if en is
        // absent the language becomes ja without a further check.
        boolean listed = data.indexOf(language) != -1;
        if (!listed) {
            //ない場合は英語
            language = "en";
            listed = data.indexOf(language) != -1;
            if (!listed) {
                //もしもない場合は日本語
                language = "ja";
            }
        }
        LogHelper.log("ConsentActivity", "language2=" + language);

        // From here the two fields hold the stored pages for the chosen language, no longer the
        // fetched bundles.
        consentHtml = ConsentManager.getConsentHtml(activity, language);
        eulaHtml = ConsentManager.getPrivacyPolicyHtml(activity, language);

        // If consent for this language is already stored, the page is skipped and the activity
        // hands straight over to openNextActivity.
        if (!consentStore.hasConsent(language)) {
            //同意済みの場合は同意画面はスキップ
            if (!consentHtml.equals("") && !eulaHtml.equals("")) {
                loadHtml(consentHtml);
            } else {
                // An empty page of either kind shows the error alert, whose OK finishes the
                // activity.
                showAlert(activity.getString(StringIds.errorTitle), activity.getString(StringIds.errorMessage));
            }
        } else {
            //同意済みなら同意画面は表示しない。
            openNextActivity();
        }
        
    }
    
    /**
     * JavaScript must be on for the page buttons to reach JsBridge as syronorEulaAndroid. With a
     * null base URL the page loads with about:blank as its base.
     */
    public void loadHtml(String html) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        
        // The name used here is what page script must call, for example
        // syronorEulaAndroid.Agree(...), to reach JsBridge.
        webView.addJavascriptInterface(new JsBridge(), "syronorEulaAndroid");
        webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", null, null);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(true);
        
        webView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate.
        cat.get(this);
        super.onCreate(savedInstanceState);

        // タイトル表示をさせない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Swaps the force-not-fullscreen flag for the fullscreen flag, and the title bar is
        // removed before setContentView, as requestWindowFeature requires.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        activity = this;
        Intent intent = getIntent();
        // Set only by startReset, and passed on as SYRONOR_UMP_RESET in openNextActivity.
        resetMode = intent.getBooleanExtra("SYRONOR_RESET", false);

        consentStore = new ConsentManager(activity);
        setContentView(LayoutIds.consentActivity);
        layout = findViewById(ViewIds.rootLayout);
        webView = findViewById(ViewIds.webView);
        
        // ロードが完了していたらtrue
        pageLoaded = false;

        // Starts the fields as empty strings, not null, because the loaders and loadConsentPage
        // compare them with equals.
        consentHtml = "";
        eulaHtml = "";

        // 同意書取得用タスク
        connectTask = new ConfirmationPageLoader(activity, ConsentManager.getConsentVersion(activity)) {

            @Override
            public void onPageLoaded(String response) {
                LogHelper.log("ConsentActivity", "connectCompleted=\"\\n\"" + response);
                // A null response leaves consentHtml empty, so the chain treats it as a failed
                // fetch.
                if (response != null) {
                    consentHtml = response;
                }
            }

            @Override
            public void onPageLoadCompleted() {

                LogHelper.log("ConsentActivity", "cosentGetCompleted - Completed");
                //同意書取得に成功していればプライバシーポリシーを取得
                if (!consentHtml.equals("")) {
                    String ppVer = ConsentManager.getPrivacyPolicyVersion(activity);
                    //Eula取得用タスク実行
                    eulaTask = new EulaPageLoader(activity, ppVer) {

                        @Override
                        public void onEulaLoaded(String response) {

                            LogHelper.log("ConsentActivity", "eulaCompleted(eula)=\"\\n\"" + response);

                            // A null response leaves eulaHtml empty, which stops saveVersions from
                            // running and leads to the error alert.
                            if (response != null) {
                                eulaHtml = response;
                            }
                        }

                        @Override
                        public void onEulaLoadCompleted() {
                            //ロードの終了
                            loadConsentPage();
                        }
                    };
                } else {
                    loadConsentPage();
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The back key is consumed, so it cannot leave this screen; it only shows a notice toast.
        // Any earlier toast is cancelled first so toasts do not queue.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            
            toast = Toast.makeText(this, StringIds.backKeyMessage, Toast.LENGTH_SHORT);
            toast.show();
            
            return true;
        }

        // Every other key returns false without calling super.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a visible toast so it does not linger after the screen is left.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume, so the bars hidden in immersive mode stay hidden when
        // returning to the screen.
        getWindow().getDecorView()
            .setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );

    }

    /**
     * 同意書・EULA表示画面の初期化を行う
     * @param context
     */
    public final static void startReset(Activity context) {
        
        // Stored status is cleared before the new screen starts. SYRONOR_RESET becomes resetMode
        // there.
        ConsentManager.clearConsentStatus(context);
        ConsentManager.resetConsent(context);
        Intent intent = new Intent(context, ConsentActivity.class);

        intent.putExtra("SYRONOR_RESET", true);

        context.startActivity(intent);
        
    }
    
    /**
     * メッセージダイアログを表示する。
     * @param context
     */
    public static void showMessage(Activity context) {
        // Shows the notice message with an empty title.
        ConsentDialog dlg = new ConsentDialog(context);
        dlg.show2("", context.getString(StringIds.noticeMessage));
    }

    /**
     * チェックをして更新する。
     * @param context
     */
    public static void checkAndUpdate(Activity context) {
        EulaDialog dialog = new EulaDialog(context);
        dialog.show();
    }

    /**
     * Each bundle must start with a version line: page_ver= for consent and eula_ver= for the
     * privacy policy. The rest is the HTML of several pages. The version line is a comma list of
     * version_key entries. For each key, a changed version removes the stored consent for that
     * key. The key's page section is saved, and the old list, minus the entries for keys that were
     * received, is joined with the new list.
     */
    public void saveVersions(String cHtml, String pHtml) {
        ////////////////////////////	
        //同意書,プライバシーポリシーが返されなかったときはなにもせず以前のデータを利用する。
        ////////////////////////////	
        //1.同意書
        String cVer = "";
        String cData = "";

        // A bundle without the prefix, or whose version line starts with page_ver=99999999, is
        // ignored and leaves cVer empty, so section 3 does nothing.
        if (cHtml.startsWith("page_ver=") && !cHtml.startsWith("page_ver=99999999")) {
            // The first line becomes the version list; for example, page_ver=4_ja gives cVer 4_ja.
            String sp[] = splitFirstLine(cHtml);
            cVer = sp[0].replace("page_ver=", "");
            sp[0] = cVer;
            cData = sp[1];
            LogHelper.log("ConsentActivity", "cHtml[0]=" + sp[0]);
            LogHelper.log("ConsentActivity", "cHtml[1]=" + sp[1]);
        }

        //2.eula
        String ppVer = "";
        String ppData = "";
        if (pHtml.startsWith("eula_ver=") && !pHtml.startsWith("eula_ver=99999999")) {
            String sp[] = splitFirstLine(pHtml);
            ppVer = sp[0].replace("eula_ver=", "");
            sp[0] = ppVer;
            ppData = sp[1];
            LogHelper.log("ConsentActivity", "pHtml[0]=" + sp[0]);
            LogHelper.log("ConsentActivity", "pHtml[1]=" + sp[1]);
        }

        //3.同意書
        if (!cVer.equals("") && !cData.equals("")) {
            //eulaVerのカンマ区切りの順番後ろのものを残す。
            LogHelper.log("ConsentActivity", "consentVer=" + cVer);
            LogHelper.log("ConsentActivity", "consentSaveData.GetConsentVersion=" + ConsentManager.getConsentVersion(activity));

            // Worked example: stored 3_ja,2_en and new 4_ja. The ja versions differ, so the stored
            // ja consent is removed and the stored ja entry is blanked. The saved list then
            // becomes 2_en,4_ja.
            String[] newVersions = cVer.split(",");
            String[] storedVersions = ConsentManager.getConsentVersion(activity).split(",");
            for (int i = 0; i < newVersions.length; i++) {

                //2要素以外は無視
                String[] newEntry = newVersions[i].split("_");
                // An entry that does not split into exactly two parts on underscores is skipped,
                // and no page is saved for it.
                if (newEntry.length != 2) {
                    continue;
                }
                for (int j = 0; j < storedVersions.length; j++) {

                    //2要素以外は無視
                    String[] storedEntry = storedVersions[j].split("_");

                    if (storedEntry.length != 2) {
                        continue;
                    }
                    // Keys are compared on the second part, and versions on the first. A stored
                    // entry with the same key is always blanked, even when its version matches, so
                    // it is not written twice.
                    if (newEntry[1].equals(storedEntry[1])) {
                        //バージョンチェック
                        if (!newEntry[0].equals(storedEntry[0])) {
                            //バージョンが異なる場合は分とデータを消す。
                            consentStore.removeConsent(newEntry[1]);
                        }
                        //バージョンデータが異なるので比較しない。
                        LogHelper.log("ConsentActivity", "delconsent sver=" + storedVersions[j]);
                        storedVersions[j] = ""; //該当する部分は保存しない
                    }
                }

                //保存
                //指定したデータ以外を削除したい。

                String html = extractSection(cData, "<!--eula_agreement_confirmation_" + newEntry[1] + ".html-->", "<!--end-->");
                LogHelper.log("ConsentActivity", "v1[" + i + "]-1=" + newEntry[1]);
                LogHelper.log("ConsentActivity", "updateconsentoForm=" + html);

                // The saved page runs from the line holding the key's start marker through the
                // line holding <!--end-->. It is empty if the marker is absent.
                consentStore.saveConsentFormPage(html, newEntry[1]);

            }
            //新しいバージョンデータを保存
            //"storedVersions"にはバージョン番号とデータが詰まっている。
            //そのデータに新しいバージョンを連結することで完成する。
            String newVer = "";
            // Stored entries that were not blanked are kept in their order, each followed by a
            // comma, and the new list goes last.
            for (int i = 0; i < storedVersions.length; i++) {
                if (!storedVersions[i].equals("")) {
                    LogHelper.log("ConsentActivity", "sver=" + storedVersions[i]);
                    newVer += storedVersions[i] + ",";
                }
            }
            newVer += cVer;
            LogHelper.log("ConsentActivity", "SaveVersion=" + newVer);
            consentStore.saveConsentFormVersion(newVer);

        }

        //4.プライバシーポリシー
        if (!ppVer.equals("") && !ppData.equals("")) {
            //eulaVerのカンマ区切りの順番後ろのものを残す。
            LogHelper.log("ConsentActivity", "ppVer=" + ppVer);

            // Same merge as section 3, against the stored privacy-policy version list; here too a
            // changed version removes the stored consent for that key.
            String[] newVersions = ppVer.split(",");
            String[] storedVersions = ConsentManager.getPrivacyPolicyVersion(activity).split(",");
            for (int i = 0; i < newVersions.length; i++) {

                //2要素以外は無視
                String[] newEntry = newVersions[i].split("_");
                if (newEntry.length != 2) {
                    continue;
                }
                for (int j = 0; j < storedVersions.length; j++) {

                    //2要素以外は無視
                    String[] storedEntry = storedVersions[j].split("_");
                    if (storedEntry.length != 2) {
                        continue;
                    }
                    if (newEntry[1].equals(storedEntry[1])) {
                        //バージョンチェック
                        if (!newEntry[0].equals(storedEntry[0])) {
                            //バージョンが異なる場合は分とデータを消す。
                            consentStore.removeConsent(newEntry[1]);
                        }

                        //ここで場合分け(バージョンは無視)
                        LogHelper.log("ConsentActivity", "delpp sver=" + storedVersions[j]);
                        storedVersions[j] = ""; //該当する部分は保存しないことで削除扱いとする。
                    }
                }

                //保存
                //指定したデータ以外を削除したい。
                String html = extractSection(ppData, "<!--eula_" + newEntry[1] + ".html-->", "<!--end-->");
                LogHelper.log("ConsentActivity", "v1[" + i + "]-1=" + newEntry[1]);
                LogHelper.log("ConsentActivity", "updateppForm=" + html);

                // The section starts at the line holding <!--eula_key.html--> and is empty if that
                // marker is missing.
                consentStore.savePrivacyPolicyPage(html, newEntry[1]);

            }
            //新しいバージョンデータを保存
            //"storedVersions"にはバージョン番号とデータが詰まっている。
            //そのデータに新しいバージョンを連結することで完成する。
            String newVer = "";
            for (int i = 0; i < storedVersions.length; i++) {
                if (!storedVersions[i].equals("")) {
                    newVer += storedVersions[i] + ",";
                }
            }
            newVer += ppVer;
            LogHelper.log("ConsentActivity", "SavePPVersion=" + newVer);
            consentStore.savePrivacyPolicyVersion(newVer);

            // Runs only after a privacy-policy bundle was saved.
            ConsentManager.resetConsent(activity);
        }

    }

    /**
     * 最初の一行とそれ以外に分ける。
     * @param param
     * @return
     */
    private String[] splitFirstLine(String param) {
        // Both parts start empty, so if reading fails the caller gets empty strings, or whatever
        // had been read before the failure.
        String[] result = {"", ""};
        
        try {
            //1行に分解
            ByteArrayInputStream in = new ByteArrayInputStream(param.getBytes("utf-8"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = reader.readLine()) != null) {

                // The first non-empty line becomes the version line, and empty lines before it are
                // dropped. Every later line, empty ones included, is kept with a newline added;
                // for example, a\nb\nc gives a and b\nc\n.
                if (result[0].equals("")) {
                    //一つ前がバージョン
                    result[0] = line;
                } else {
                    line += "\n";
                    sb.append(line);
                }
            }
            result[1] = sb.toString();
        } catch (Exception exception){
            
        }

        return result;
    }

    /**
     * テキストを切り出す。
     * @param param
     * @param start
     * @param end
     * @return
     */
    private String extractSection(String param, String start, String end){

        // Returns only the first section: reading stops at the first end marker found once inside.
        String result = "";
        
        boolean inFlag = false;
        
        try {
            //1行に分解
            ByteArrayInputStream in = new ByteArrayInputStream(param.getBytes("utf-8"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {

                // Once a start marker is seen, the flag stays set. The marker line itself is
                // included, and if that same line also holds the end marker, the section is just
                // that one line.
                if (line.indexOf(start) != -1) {
                    // セクションの開始
                    inFlag = true;
                }

                if (inFlag) {
                    line += "\n";
                    sb.append(line);

                    if (line.indexOf(end) != -1) {
                        // セクションの終了
                        break;
                    }
                }
            }
            result = sb.toString();
        } catch (Exception exception){
            // A read failure shows the error alert, whose OK finishes the activity, and an empty
            // section is returned.
            showAlert(activity.getString(StringIds.errorTitle), activity.getString(StringIds.errorMessage));
            //エラー
            result = "";
        }

        return result;
    }
}
