/*
 * Decides how the app is licensed and launches the matching activation activity, holding all state
 * in static fields behind one instance. init must run first, on the UI thread: it stores the
 * context and mode, empties the entry log, and creates the handler and callback object the other
 * methods use. startActivation and isActivated branch on the same rule over mode and package name
 * that resolveMode encodes. Both first let an installed, correctly signed debug app switch
 * authentication off. Entries added during activation feed sendReport, which mails them with
 * device details through an email intent.
 */
package game.syronor.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a.a.device.ConfigBuilder;
import com.a.a.device.DeviceUtils;
import com.a.a.device.ResourceIds;

import java.util.ArrayList;
import java.util.Locale;

public class ActivationManager {
	/**
	 * Auto resolves to Android or Syronor by whether the package name contains "teikoku". Both
	 * launches GActivation first, then CActivation on the next startActivation call.
	 */
	public static enum ActivationMode {Android,Syronor,Auto,Disabled,Both};
	
	/**
	 * Context given to init, used for the package name, preferences and starting activities; it
	 * stays null until init runs.
	 */
	private static Context appContext;
	/**
	 * Kept separately so returnToCaller can relaunch the class of the context passed to init.
	 */
	private static Context initContext;
	
	/**
	 * Log for the current activation attempt; init replaces it with an empty list, and so does
	 * startActivation before each launch. It is null before init.
	 */
	private static ArrayList<ConfigBuilder> entries;
	
	private static boolean initialized = false;
	/**
	 * Alternation flag for Both mode, set when GActivation is launched and cleared when
	 * CActivation is launched; isActivated also reads it to decide whether Google activation
	 * counts.
	 */
	private static boolean syronorPending = false;
	/**
	 * Keeps the debug toast from repeating; only the two LifecycleCallback methods that leave the
	 * screen reset it.
	 */
	private static boolean toastShown = false;
	public static boolean pendingFlag = false;
	
	private static ActivationMode mode;
	
	private static ActivationManager instance;
	
	public static LifecycleCallback callbacks;
	
	
	/**
	 * Created in init on the UI thread, so runnables posted from checkDebugApp run on that
	 * thread's looper.
	 */
	private static Handler handler;
	public boolean activated = false;
	/**
	 * 端末からログ及び必要情報を吸い出してリリースハウスへメール送信します
	 */
	protected static void sendReport(){
		// The report is built inside one try so any failure is appended as the exception text and
		// the mail intent below is still sent; entries come last, each as its level followed by
		// the quoted message.
		StringBuffer buffer = new StringBuffer();
		try{
			buffer.append(appContext.getString(ResourceIds.reportHeader));
			if(appContext!=null){
				buffer.append("App:"+appContext.getPackageName()+"\n");
			}
			buffer.append("Brand:"+android.os.Build.BRAND+"\n");
			buffer.append("Device:"+android.os.Build.MODEL+"\n");
			buffer.append("OS:"+android.os.Build.VERSION.RELEASE+"\n");
			buffer.append("Time:"+DeviceUtils.formatDateTime(appContext, System.currentTimeMillis())+"\n");
			buffer.append("Language:"+Locale.getDefault()+"\n");
			buffer.append("Init:"+mode+"\n");
			if(appContext!=null){
				buffer.append("Market:"+appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName())+"\n");
				if(DeviceUtils.isSuperUserInstalled(appContext)){
					buffer.append("SuperUser:"+"Unknown"+"\n");
				}
				if(DeviceUtils.isSignatureValid(appContext)){
					buffer.append("Signature:"+"Unknown"+"\n");
				}
			}
			buffer.append("\n");
			buffer.append("3G:"+DeviceUtils.getMobileNetworkState(appContext)+"\n");
			buffer.append("wifi:"+DeviceUtils.getWifiNetworkState(appContext)+"\n");
			for(ConfigBuilder cb:entries){
				buffer.append(cb.level+":\""+cb.message+"\"\n");
			}
		}catch(Exception e){
			buffer.append(e.toString());
		}
		// SENDTO with a mailto URI is offered only to email apps; NEW_TASK is set because the
		// activity is started from the application context rather than from an Activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:android@support.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(ResourceIds.reportSubject));
		intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getAppContext().startActivity(intent);
	}
	/**
	 * エントリーを消去
	 */
	public static void clearEntries(){
		// The list is replaced, not cleared in place, so a list handed out earlier by getEntries
		// keeps its old contents.
		entries = new ArrayList<ConfigBuilder>();
	}
	
	/**
	 * エントリーを追加し、コールバックへ通知します
	 */
	public static void addEntry(ConfigBuilder entry){
		// The callback sees the entry before it is stored; entries must already exist through init
		// or clearEntries, or the add throws NullPointerException.
		LifecycleCallback callback = callbacks;
		if(callback!=null){
			callback.onEntryAdded(entry);
		}
		entries.add(entry);
	}
	
	boolean licensed = false;
	
	/**
	 * Returns true, meaning treated as licensed, only when jp.syronor.activation.debug is installed,
	 * passes isSignatureValid, and its SyronorDebug preferences switch off auth for the resolved
	 * mode. Missing keys default to true (auth on), so a debug app with no preferences yields
	 * false.
	 */
	private boolean checkDebugApp(){
	
		// Any failure to reach the debug package returns false, so normal activation goes ahead.
		Context target;
		Log.d("SyronorContainer", "checkDebugApp");
		try{
			if(appContext==null){
				Log.d("SyronorContainer", "デバッグアプリのチェック中targetがnullです");
				return false;
			}
			String packageName = "jp.syronor.activation.debug";
			target = appContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("SyronorContainer", "デバッグ用アプリがインストールされていません");
			return false;
		}catch (Exception e) {
			Log.d("SyronorContainer", "例外が発生しました。");
			return false;
		}
		
		if(!DeviceUtils.isSignatureValid(target)){
			Log.d("SyronorContiner", "デバッグアプリの署名が違います");
			return false;
		}
		Log.d("SyronorContiner", "デバッグアプリの署名は正しいです");
		// Only the Google and Syronor flags affect the result; the other three keys are read and
		// their values discarded.
		SharedPreferences preferences = target.getSharedPreferences("SyronorDebug",Context.MODE_PRIVATE);
		boolean syronor = preferences.getBoolean("SYRONOR_AUTH_ENABLED", true);
		boolean google = preferences.getBoolean("GOOGLE_AUTH_ENABLED", true);
		preferences.getBoolean("YAHOO_AUTH_ENABLED", true);
		preferences.getBoolean("KDDI_AUTH_ENABLED", true);
		preferences.getBoolean("OTHER_AUTH_ENABLED", true);
		
		// Example: in Both mode with SYRONOR_AUTH_ENABLED false and GOOGLE_AUTH_ENABLED true,
		// licensed = !(false|true) = false, so activation still runs; for Disabled no branch
		// matches and licensed keeps its previous value.
		if(this.resolveMode() == ActivationMode.Android){
			licensed = !google;
		}else if(this.resolveMode() == ActivationMode.Syronor){
			licensed = !syronor;
		}else if(this.resolveMode() ==  ActivationMode.Both){
			licensed = !(syronor|google);
		}
		// Posted through the handler so the toast is shown on the thread that called init; it
		// appears once until toastShown is reset.
		handler.post(new Runnable(){
			public void run(){
				String lisence;
				if(licensed){
					lisence ="LISENCED"; 
				}else{
					lisence ="normal";
				}
				if(!toastShown){
				Toast.makeText(appContext, "デバッグ用アプリに接続します("+ resolveMode().toString()+":"+lisence+")",Toast.LENGTH_SHORT).show();
				}
				toastShown = true;
			}
		});
		
		return licensed;
	}

	/**
	 * Example: mode Auto with package "com.x.teikoku" fails the first test and matches the second,
	 * giving Syronor; && binds tighter than ||, so each Auto test stays paired with its package
	 * check. It needs appContext, so it is valid only after init.
	 */
	private ActivationMode resolveMode(){
		String packageName = appContext.getPackageName();
		if(mode == ActivationMode.Android || mode==ActivationMode.Auto && !packageName.contains("teikoku")){
			return ActivationMode.Android;	
		}else if(mode == ActivationMode.Syronor || mode == ActivationMode.Auto && packageName.contains("teikoku")){
			return ActivationMode.Syronor;	
		}else if(mode == ActivationMode.Disabled){
			return ActivationMode.Disabled;
		}else if(mode == ActivationMode.Both){
			return ActivationMode.Both;
		}
		return ActivationMode.Disabled;
	}
	
	private ActivationManager(){
		
	}
	

	/**
	 * 初期化には必須です。起動クラスから呼んで下さい。
	 * @param context
	 * @param mode
	 */
	public synchronized ActivationManager init(Context context,ActivationMode mode){
		// Repeat calls return the existing instance and ignore the new context and mode.
		if(initialized){
			return instance;
		}
		
		// The Handler created below binds to the calling thread's looper, which is why init is
		// limited to the UI thread.
		if (!Thread.currentThread().equals(context.getMainLooper().getThread())){
		    throw new RuntimeException("initメソッドはUIThreadからしか呼べません！onCreateなどUIのスレッドから呼ぶようにして、AsyncTaskやOpenGLのスレッドからは呼ばないでください！called from wrong thread exception.");
		}
		
		appContext = context;
		initContext = context;
		initialized = true;
		ActivationManager.mode = mode;
		entries = new ArrayList<ConfigBuilder>();
		syronorPending = false;
		pendingFlag = false;
		
		// An existing value is kept, so a callback assigned before init is not replaced.
		if(callbacks == null){
			callbacks = new LifecycleCallback();
		}
		
		handler = new Handler();
		
		return getInstance();
	}
	
	
	/**
	 * Returns the live list, not a copy; before init it returns a fresh empty list that nothing
	 * else holds.
	 */
	public final static ArrayList<ConfigBuilder> getEntries(){
		if(entries==null){
			return new ArrayList<ConfigBuilder>();
		}
		return entries;
	}
	

	public static synchronized ActivationManager getInstance(){
		if(instance == null){
			instance = new ActivationManager();
		}
		return instance;
	}
	/**
	 * 初期化時にセットされたモードを返します。
	 */
	public static ActivationMode getMode(){
 		return mode;
	}
	private static Context getInitContext(){
		return initContext;
	}
	
	/**
	 * Throws NullPointerException before init because appContext is still null.
	 */
	public static Context getAppContext(){
		return appContext.getApplicationContext();
	}

	/**
	 * 初期化されたかどうかを返します。
	 */
	public static boolean isInitialized(){
		return ActivationManager.initialized;
	}
	
	/**
	 * 設定したモードを解析して認証処理を行ったアクティビティを起動します。
	 */
	public void startActivation(){
		// The debug check runs first, so a signed debug app can skip activation even in Disabled
		// mode; before init it returns false, and the mode is still null, so the
		// IllegalStateException below is reached.
		if(this.checkDebugApp()){
			return;
		}
		if(mode==ActivationMode.Disabled){
			return;
		}
		if(!isInitialized()){
			throw new IllegalStateException("Initialize this class with init method.");
		}
		
		String packageName = appContext.getPackageName();
		
		// In Both mode, calls alternate: the first launches GActivation and sets syronorPending, and
		// the next launches CActivation and clears it.
		if(mode == ActivationMode.Android || mode == ActivationMode.Auto && !packageName.contains("teikoku") || mode == ActivationMode.Both && !syronorPending){
			// Clearing before each launch gives the new activity an empty entry log.
			this.clearEntries();
			syronorPending = true;
			Intent intent = new Intent(appContext,GActivation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}else if(mode == ActivationMode.Syronor || mode == ActivationMode.Auto && packageName.contains("teikoku") || mode == ActivationMode.Both && syronorPending){
			this.clearEntries();
			syronorPending = false;
			Intent syronor = new Intent(appContext,CActivation.class);
			syronor.putExtra("ACTIVATION", "GO");
			syronor.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			syronor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(syronor);
		}
	}
	
	
	/**
	 * Returns true when the mode is Disabled or the debug app grants a licence; any exception is
	 * printed and yields false.
	 */
	public boolean isActivated(){
		try{
			String packageName = appContext.getPackageName();
			if(mode==ActivationMode.Disabled || checkDebugApp()){
				return true;
			}
			if(mode == ActivationMode.Android || mode == ActivationMode.Auto && !packageName.contains("teikoku")){
				// Android mode counts as activated only after startActivation has launched
				// GActivation in this process, because syronorPending starts false.
				return syronorPending?GActivation.isActivated(appContext):false;
			}else if(mode == ActivationMode.Syronor || mode == ActivationMode.Auto && packageName.contains("teikoku")){
				return CActivation.isActivated(appContext);
			}else if(mode == ActivationMode.Both){
				// In Both mode, Syronor activation alone is enough. Google activation counts only
				// while syronorPending is true.
				return (GActivation.isActivated(appContext)&&syronorPending)|CActivation.isActivated(appContext);
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * LifeCycleをフックするクラス
	 *
	 */
	public class LifecycleCallback{
		/**
		 * Empty hooks; a subclass assigned to callbacks can override them.
		 */
		protected void onEntryAdded(ConfigBuilder cb){
			
		}
		protected void onActivityCreated(Activity activity){
			
		}
		
		protected void onActivityStarted(Activity activity){
			
		}
		protected void onActivityResumed(Activity activity){
			
		}
		protected void sendToBackground(Activity activity){
			// Resetting toastShown lets the next debug check show its toast again after the user
			// leaves.
			toastShown = false;
			activity.moveTaskToBack(true);
		}
		protected void returnToCaller(Activity activity){
			toastShown = false;
			if(isInitialized()){
				// Relaunches the class of the context given to init, which is the launching
				// activity when init was called from one, then finishes the current activity.
				Intent intent = new Intent(activity,getInitContext().getClass());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				activity.startActivity(intent);
				activity.finish();
			}else{
				Log.e("SyronorContainer", "呼び出し元のクラスに戻れません。Activityスタックが空になっていないか、まだinitされているか確認してください。");
				activity.moveTaskToBack(true);
			}
		}
		
	}
}
