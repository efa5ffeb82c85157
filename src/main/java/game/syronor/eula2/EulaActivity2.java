/*
 * Shows a privacy-policy page in a WebView, with a close button. Both static entry points record
 * the caller's class in a shared static field and pass the HTML and language as extras. Closing,
 * by the button or the back key, starts that recorded class again and finishes this screen. The
 * layout and view ids are looked up by name at run time.
 */
package game.syronor.eula2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.a.a.consent.ConsentManager;
import com.app.lib.util.LogHelper;

public class EulaActivity2 extends Activity {
    /**
     * Static, so it is shared by every instance: the most recent show call decides where any open
     * screen returns to.
     */
    public static Class<? extends Activity> returnActivity;

//       プライバシーポリシーを表示するメソッド
    final public static void showPrivacyPolicy(Activity context) {
        // The language and HTML come from the stored consent data, not from arguments.
        String lang = ConsentManager.getConsentLanguage(context);
        String html = ConsentManager.getPrivacyPolicyHtml(context, lang);
        
        LogHelper.log("EulaActivity2", "language=" + lang);

        LogHelper.log("EulaActivity2", "html=" + html);

        Intent intent = new Intent(context, EulaActivity2.class);
        
        // 呼び出し元Activityのクラスを保存しておく
        returnActivity = context.getClass();
        
        intent.putExtra("SYRONOR_PRIVACY_POLICY", html);
        intent.putExtra("SYRONOR_PRIVACY_POLICY_LANGUAGE", lang);

        // EulaActivity2を表示
        context.startActivity(intent);
    }

//       HTMLと言語を指定してプライバシーポリシーを表示するメソッド
    final public static void showPrivacyPolicyHtml(Activity context, String data, String language) {

        Intent intent = new Intent(context, EulaActivity2.class);
        
        // 呼び出し元Activityのクラスを保存しておく
        returnActivity = context.getClass();
        
        intent.putExtra("SYRONOR_PRIVACY_POLICY", data);
        intent.putExtra("SYRONOR_PRIVACY_POLICY_LANGUAGE", language);

        // EulaActivity2を表示
        context.startActivity(intent);
    }

    /**
     * 呼び出し元のActivityへ戻る
     */
    void returnToCaller() {

        // With CLEAR_TOP, any activities above an existing instance of the caller's class in the
        // task are cleared, and this screen then finishes.
        Intent intent = new Intent(this, returnActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String html = intent.getStringExtra("SYRONOR_PRIVACY_POLICY");
        String language = intent.getStringExtra("SYRONOR_PRIVACY_POLICY_LANGUAGE");
        
        // Resource ids are resolved by name, so the layout must provide eula_activity,
        // eula_bt_close and eula_webview.
        setContentView(getResources().getIdentifier("eula_activity", "layout", getPackageName()));
    
        Button buttonClose = findViewById(getResources().getIdentifier("eula_bt_close", "id", getPackageName()));
        
        // Any language containing ja gets the Japanese close label; other languages keep the
        // layout's text.
        if (language.indexOf("ja") != -1) {
            buttonClose.setText("閉じる");
        }
    
        buttonClose.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
    
                returnToCaller();
            
            }
        });
    
        WebView webView = findViewById(getResources().getIdentifier("eula_webview", "id", getPackageName()));
    
            // A null or empty page leaves the WebView blank. JavaScript is left at the WebView
            // default, which is off, so page scripts do not run.
            if(html != null && !html.isEmpty()) {
                webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", null, null);
            }

    }

//       ハードウェアキー処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns to the caller the same way the close button does; other keys are
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 呼び出し元に戻る
            returnToCaller();
            return true;
        }
        return false;
    }

}
