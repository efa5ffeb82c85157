/*
 * Shows a bilingual EULA in a WebView, then forwards to nextActivity. loadEulaText picks the HTML
 * source and onCreate cuts out the Japanese or English section by locale. The close button, the
 * back key and any parsing error all lead to proceed. Layout and view ids are looked up by name in
 * the host package, so the host app must supply eula_activity, eula_bt_close and eula_webview, and
 * nextActivity must be set before this activity starts.
 */
package game.syronor.eula;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

	public class EulaActivity extends Activity {
	 /**
	  * Target of proceed; it is static so the caller can set it before launching this activity.
	  */
	 public static Class<? extends Activity> nextActivity;
	    
	   

		/**
		 * Source order: the EULA_STRING preference, then asset eula.htm, then syronor_eula.htm.
		 * Returns "" when all are empty or missing, and read errors are swallowed. Assets are read
		 * with the platform default charset.
		 */
		protected static final String loadEulaText(Activity activity){
		    String html = activity.getSharedPreferences("SYRONOR_EULA",Activity.MODE_PRIVATE).getString("EULA_STRING", "");
		    if(html.equals("")){
		        try{
		        InputStream in = activity.getAssets().open("eula.htm");
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        
		        String str;
		        while((str = reader.readLine()) !=null){
		            html+=(str+"\n");
		        }
		        if(in!=null){
		        	in.close();
		        }
		        reader.close();
		        }catch(Exception e){}
		        if(html.equals("")){
		            try{
			        InputStream in = activity.getAssets().open("syronor_eula.htm");
			        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			        
			        String str;
			        while((str = reader.readLine()) !=null){
			            html+=(str+"\n");
			        }
			        if(in!=null){
			        	in.close();
			        }
			        reader.close();
		            }catch(Exception e){}
		        }
		        
		        
		    }
		    
		    return html;
		}

		/**
		 * finish removes this screen after the next activity starts, so it is not returned to.
		 */
		void proceed() {
			Intent intent = new Intent(EulaActivity.this, nextActivity);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);  // 最初にこの処理を呼び出す
		    // Any locale string containing "ja" selects Japanese, e.g. "ja_JP" gives ja and
		    // "en_US" gives en.
		    String locale = Locale.getDefault().toString();
		    String lang;
		    if(locale.indexOf("ja")!=-1){
		        lang = "ja";
		    }else{
		        lang = "en";
		    }
		    // Resources are resolved by name at run time, so a missing name gives id 0 and the
		    // lookups fail.
		    setContentView(this.getResources().getIdentifier("eula_activity","layout",this.getPackageName()));
		    Button btClose = findViewById(this.getResources().getIdentifier("eula_bt_close","id",this.getPackageName()));

		    if(lang.indexOf("ja")!=-1){
		    	btClose.setText("閉じる");
		    }
		    btClose.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				    proceed();
				}
		    });
		    WebView view = findViewById(this.getResources().getIdentifier("eula_webview","id",this.getPackageName()));
		    String html = loadEulaText(this);
		    // Empty text leaves the WebView blank while the close button still works.
		    if(html != null && !html.isEmpty()){
		        try{
		        //言語別文字列を抽出
		       
		        InputStream in  = new ByteArrayInputStream(html.getBytes("utf-8"));
			        BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
			        StringBuffer buffer = new StringBuffer();
			        String str;
			        // Copies the lines after the first one containing "eulalang=<lang>", up to and
			        // including the next line containing "</HTML>". The marker line itself is
			        // skipped because the append check runs before inSection is set. Example:
			        // lines "eulalang=ja", "<HTML>", "body", "</HTML>" give the last three, and
			        // without a marker the page is blank.
			        boolean inSection = false;
			        String targetStr = "eulalang="+lang;
			        while((str = reader.readLine()) !=null){
			            
			            if(inSection){
			                buffer.append(str+"\n");
			                if(str.indexOf("</HTML>")!=-1){
			                    break;
			                }
			            }
			            if(str.indexOf(targetStr)!=-1){
			                inSection = true;
			            }
			            
			        }
			        view.loadDataWithBaseURL(null, buffer.toString(), "text/html; charset=utf-8", null, null);
			        in.close();
			        reader.close();
		        }catch(Exception e){
		            // Any read or decode failure skips the EULA and moves straight on.
		            proceed();
		        }
		       
		    }
		
		}

		/**
		 * 戻るキーに割り当て
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Back acts like the close button and consumes the key.
		    if(keyCode == KeyEvent.KEYCODE_BACK){
		        proceed();
		        return true;
		    }else{
		        return super.onKeyDown(keyCode, event);
		    }
		}
	}
