/*
 * Decides how each navigation in the game WebView is handled and tags game pages with a stored app
 * list. When a page starts, a game page may trigger a one-time reload with a b_List parameter, and
 * the static ShpbdActivity.first flag stops this from looping. Link clicks are loaded in the
 * WebView for http, sent to a store app by an explicit intent for tstore links, and sent to the
 * system as ACTION_VIEW otherwise. It reads the same __HUNGRY_APP__ preferences file that the
 * activity writes.
 */
package soon.giil.angrybirdepic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Browser;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class webviewclient extends WebViewClient{
	public Activity mActivity;
	public SharedPreferences pres;


	public webviewclient(Activity activity) {
		this.mActivity = activity;
		pres = activity.getSharedPreferences("__HUNGRY_APP__",Context.MODE_PRIVATE );
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    // 리퀘스트 시작
	    super.onPageStarted(view, url, favicon);
				    // The flag flips on every page start. A matching game page loads itself again
				    // with the parameter and clears the flag, so the reload's own start only sets
				    // it back to true and is not rewritten. For example, .../game_main.php?id=3
				    // becomes .../game_main.php?id=3&b_List= followed by the APP_LIST value, while
				    // a URL without a query gets ?b_List= instead.
				    if(ShpbdActivity.first ){
			    	String b_url = null;
			    	String a_url = null;
						if(url.contains("game_main.php") || url.contains("attack_main.php") || url.contains("gameFriend_main.php")){
							if (url.contains(".php?"))
								a_url = "&b_List=" + (pres.getString("APP_LIST", null));
							else
								a_url = "?b_List=" + (pres.getString("APP_LIST", null));
							b_url = url + a_url;
							view.loadUrl(b_url);

							ShpbdActivity.first = false;
						}
				   }else 
				    ShpbdActivity.first = true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{

		// The method always returns true, so the WebView never navigates on its own. http links
		// are loaded explicitly, because intenturl matches only the tstore prefix and returns
		// false for them.
		if (url.startsWith("http://")){
			if(intenturl(url))
			{}
			else
				view.loadUrl(url);
		}
		else if(url.startsWith("tstore://")){

			// Once the store app has started, the web view jumps back five history entries.
			if(intenturl(url))
				ShpbdActivity.webview.goBackOrForward (-5);

		} 
		else{			

			// Other schemes go to whichever app handles them. If none is found, a kakao link shows
			// an install notice and any other link is ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
			try{
				mActivity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException ex){
				ex.printStackTrace();
			}
			if(url.startsWith("kakao")){

				new AlertDialog.Builder(mActivity)
				.setTitle("카카오톡 설치")
				.setMessage("카카오톡이 설치되어있지 않습니다.\n카카오톡을 설치한 후 이용해주시기 바랍니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		}


		return true;

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		ShpbdActivity.progressbar.setVisibility(View.GONE);

	}
	public boolean intenturl(String s) {	
		StringBuilder stok = new StringBuilder(s);
		stok.delete(6, stok.length());
		String stok2 = String.valueOf(stok);
		if (stok2.equals("tstore"))
		{

			StringBuilder stok1 = new StringBuilder(s);
			stok1.delete(0, 9);

			String s1 = String.valueOf(stok1);

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
			intent.setAction("COLLAB_ACTION");
			intent.putExtra("com.skt.skaf.COL.URI", s1.getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040"); 

			try{
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException ex){
				ex.printStackTrace();
				return false;
			}

			return true;

		}
		return false;
	}
}
