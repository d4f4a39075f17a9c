/*
 * Gives page script one method: windowOpen hands the given address to the system as a view intent
 * so another app opens it, and a missing handler is only logged.
 */
package soon.giil.angrybirdepic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class AndroidBridge {
	private Activity mActivity;

	public AndroidBridge(Activity activity) {
		mActivity = activity;
	}

	// 페이지의 android.windowOpen(url): 주소를 앱 밖에서 연다
	@JavascriptInterface
	public void windowOpen(String url) {
		try{
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException ex){
			ex.printStackTrace();
		}
	}
}
