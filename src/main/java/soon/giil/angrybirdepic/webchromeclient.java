/*
 * Drives the browser UI around ShpbdActivity's WebView: it maps load progress onto the activity's
 * static progress bar and sends file-upload requests to a system picker. The picker's result comes
 * back through ShpbdActivity.onActivityResult. It also moves web content into and out of a black
 * fullscreen overlay. onShowCustomView and onHideCustomView work as a pair; both use the static
 * mCustomView and ShpbdActivity.mFullscreenContainer, which the activity's Back handling also
 * reads.
 */
package soon.giil.angrybirdepic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class webchromeclient extends WebChromeClient{

	protected Activity mActivity;
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =

			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);


	public webchromeclient(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress)
	{       
		// Progress runs from 0 to 100. Below 100 the bar is shown and at exactly 100 it is hidden;
		// the value is set in either case.
		if (progress < 100) {
			ShpbdActivity.progressbar.setVisibility(View.VISIBLE);

		} else if (progress == 100) {
			ShpbdActivity.progressbar.setVisibility(View.GONE);

		}
		ShpbdActivity.progressbar.setProgress(progress);
	}

	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private int mOriginalOrientation; 
	public static View mCustomView;

	/**
	 * Stores the callback in the activity's static slot before launching the picker, so
	 * onActivityResult can answer it under FILECHOOSER_RESULTCODE. The type is always images.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		ShpbdActivity.mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		mActivity.startActivityForResult( Intent.createChooser( i, "파일 선택" ), ShpbdActivity.FILECHOOSER_RESULTCODE );
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) { 
		openFileChooser(uploadFile);
	}

	/**
	 * All overloads lead to the single-argument form, so any accept type or capture hint from the
	 * page is dropped.
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		openFileChooser(uploadMsg, "");
	}
	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// The orientation is saved so onHideCustomView can restore it. The holder is added to the
		// decor view with fill-parent params so it covers the whole window, including the web
		// view.
		mOriginalOrientation = mActivity.getRequestedOrientation();
		mCustomViewCallback = callback;
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		ShpbdActivity.mFullscreenContainer = new FullscreenHolder(mActivity);
		ShpbdActivity.mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(ShpbdActivity.mFullscreenContainer, COVER_SCREEN_PARAMS);
		setmCustomView(view);
		setFullscreen(true);
	}
	@Override
	public void onHideCustomView() {
		// The null check means a second hide call does nothing. The callback is told the view is
		// hidden only after the overlay has been removed and fullscreen turned off.
		if (getmCustomView() != null)
		{                    
			setFullscreen(false);
			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			decor.removeView(ShpbdActivity.mFullscreenContainer);
			ShpbdActivity.mFullscreenContainer = null;
			setmCustomView(null);
			mCustomViewCallback.onCustomViewHidden();
			mActivity.setRequestedOrientation(mOriginalOrientation);
		}                
	}
	private void setFullscreen(boolean enabled) {
		Window win = mActivity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	/**
	 * A black backdrop that consumes every touch, so nothing underneath reacts while the custom
	 * view is shown.
	 */
	static private class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}

	}


	public View getmCustomView() {
		return mCustomView;
	}
	public void setmCustomView(View mCustomView) {
		webchromeclient.mCustomView = mCustomView;
	}



}
