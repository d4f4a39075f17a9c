/*
 * Hosts the game site in a WebView and wires it to this package's chrome and page clients. Those
 * clients share state with the activity through its static fields: webview, progressbar,
 * mFullscreenContainer, mUploadMessage and first. onCreate must run before either client fires,
 * because both use the static web view and progress bar. Back first closes a fullscreen custom
 * view, then walks web history, and only then asks before exiting. The options menu loads fixed
 * pages, reloads, toggles push registration through GCMRegistrar, or exits.
 */
package soon.giil.angrybirdepic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

public class ShpbdActivity extends Activity {
	public MediaPlayer m_MediaPlayer;
	public Activity mActivity;
	public static WebView webview;
	public WebChromeClient webchromeclient;
	public String setUrl;
	/**
	 * Read by onBackPressed. False means the Back press that just closed a fullscreen view must
	 * not also open the exit dialog; onBackPressed sets it back to true after skipping once.
	 */
	public Boolean EndCommit = true;
	/**
	 * Start page and Home target. onCreate may replace it with the launching intent's __setUrl__
	 * extra, and because the field is static the replacement also applies to later Home presses.
	 */
	public static String website = "http://m.gamesite.example/game_data/angrybirdepic";
	public static String freesite = "http://m.gamesite.example/bbs/list.php?bcode=adfree";
	public static String present = "http://m.gamesite.example/bbs/list.php?bcode=hotevent";
	/**
	 * Shared with webviewclient.onPageStarted, which flips it so that a game page gets the b_List
	 * parameter appended only once.
	 */
	public static Boolean first=true;
	/**
	 * Mirrors the stored push setting whenever the menu changes it.
	 */
	public static Boolean toggle = true;

	public static ProgressBar progressbar;

	/**
	 * Non-null only while webchromeclient is showing a custom view; onKeyDown uses this to decide
	 * what Back does.
	 */
	static FrameLayout mFullscreenContainer;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		setContentView(R.layout.main);

		webview = findViewById(R.id.webview1);
		progressbar = findViewById(R.id.prograssbar1);
		webview.setWebViewClient(new webviewclient(this));

		webchromeclient = new webchromeclient(this);
		webview.setWebChromeClient(webchromeclient);

		webview.setVerticalFadingEdgeEnabled(false);
		webview.setVerticalScrollbarOverlay(true);

		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);
		// The plugin setting uses the boolean setter before Froyo and the PluginState enum from
		// Froyo on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
		set.setPluginsEnabled(true);
		}
		else
		{
			set.setPluginState(WebSettings.PluginState.ON);
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("__setUrl__") != null) {
			String s = extras.getString("__setUrl__");
			if (s.startsWith("market://") ) {
				new AndroidBridge(mActivity).windowOpen(s);
			}
			else
				website = extras.getString("__setUrl__");
		}

		set.setUserAgentString("Android APPLICATION");

		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);
		set.setSupportMultipleWindows(true);

		// The page-visible object named android is only added from API 17, where page script can
		// reach only annotated methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webview.addJavascriptInterface(new AndroidBridge(this), "android");

		webview.loadUrl(website);

	}

	public static final int FILECHOOSER_RESULTCODE = 1;
	public static ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			if (requestCode == FILECHOOSER_RESULTCODE){
				if (null == mUploadMessage) return;
				Uri result =
						intent == null || resultCode != RESULT_OK ? null
								: intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

	/**
	 * With a fullscreen view up, Back clears the window's fullscreen flag, hides the view and sets
	 * EndCommit to false. It then still falls through to super, whose Back handling reaches
	 * onBackPressed, which skips the dialog once. Otherwise Back steps back through web history
	 * and is consumed, so onBackPressed is reached only when there is no history left.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mFullscreenContainer != null)) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			win.setAttributes(winParams);

			webchromeclient.onHideCustomView();
			EndCommit = false;
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK) && (webview.canGoBack())) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		if(EndCommit)
		{
			Dialog();
		}
		else
			EndCommit = true;
	} 

	/**
	 * Ids 1 to 6 are matched in onOptionsItemSelected. The third argument sets display order, so
	 * Present (id 4, order 2) appears before Free (id 2, order 3).
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, 1, 1, R.string.home1).setIcon(
				R.drawable.ic_menu_home);
		menu.add(0, 2, 3, R.string.free1).setIcon(
				R.drawable.ic_menu_favorite);
		menu.add(0, 3, 4, R.string.reload1).setIcon(
				R.drawable.ic_menu_refresh);
		menu.add(0, 4, 2, R.string.present1).setIcon(
				R.drawable.ic_menu_mylocation);
		menu.add(0, 5, 5, R.string.push).setIcon(
				R.drawable.ic_menu_mylocation);
		menu.add(0, 6, 6, R.string.exit).setIcon(
				R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case 1: 
			Toast.makeText(this, R.string.message, Toast.LENGTH_SHORT).show();
			webview.loadUrl (website);
			break;
		case 2: 
			Toast.makeText(this, R.string.messagefree, Toast.LENGTH_SHORT).show();
			webview.loadUrl (freesite);
			break;
		case 3: 

			Toast.makeText(this, R.string.messagereload, Toast.LENGTH_SHORT).show();
			webview.reload();

			break;
		case 4: 

			Toast.makeText(this, R.string.messagepresent, Toast.LENGTH_SHORT).show();
			webview.loadUrl (present);

			break;
		case 5: 
			// The flag is read with a default of true, so the first press on a fresh install
			// unregisters. Each press flips the flag, and __CONFIRM__ is cleared only when
			// unregistering. Both keys are written together by the commit below.
			SharedPreferences pres = this.getSharedPreferences("__HUNGRY_APP__",MODE_PRIVATE );
			SharedPreferences.Editor ed = pres.edit();


			if (pres.getBoolean("__PUSH_TOGGLE__", true) ){			 
				GCMRegistrar.unregister(this);
				toggle = false;
				ed.putBoolean("__CONFIRM__",false);
				ed.putBoolean("__PUSH_TOGGLE__", false);
				Toast.makeText(this, "푸시가 해제되었습니다.", Toast.LENGTH_LONG).show();
			}
			else{
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				ed.putBoolean("__PUSH_TOGGLE__", true);
				toggle = true;
				Toast.makeText(this, "푸시가 설정되었습니다.", Toast.LENGTH_LONG).show();
			}

			ed.commit();
			break;
		case 6: 

			Dialog();

			break;
		default: break;


		}


		return false;
	}

	/**
	 * Used by both Back and the Exit item. Because the dialog is not cancelable, only Yes (which
	 * finishes the activity) or No (which cancels the dialog) closes it.
	 */
	private void Dialog() {

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(R.string.exitmessage)
		.setCancelable(false)
		.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Action for 'Yes' Button
				Toast.makeText(ShpbdActivity.this, R.string.message3, Toast.LENGTH_SHORT).show();
				finish();
			}
		})
		.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Action for 'NO' Button
				dialog.cancel();
			}
		});
		AlertDialog alert = alt_bld.create();


		alert.show();

	}

}
