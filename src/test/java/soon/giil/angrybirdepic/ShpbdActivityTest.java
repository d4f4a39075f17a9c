/*
 * Drives ShpbdActivity under Robolectric and checks what each path does to its WebView,
 * preferences, toasts, dialogs and started intents. Each test builds a fresh activity with start
 * and then reads the static webview and progressbar fields, so the assertions always see whatever
 * the most recent start put there. The helpers wrap the steps the tests repeat: a full back press,
 * a dialog click that drains the main looper, and popping the next started view intent. Static
 * activity fields outlive a test, so any test that changes one puts it back.
 */
package soon.giil.angrybirdepic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShpbdActivityTest {
	/**
	 * Default start address; loads are checked against it whenever no other address is given or an
	 * address cannot be shown in the page.
	 */
	private static final String SITE = "http://m.gamesite.example/game_data/angrybirdepic";

	/**
	 * setup() runs the activity through create, start and resume, so the WebView is configured and
	 * has loaded before the test continues; tests pass null for a plain start with no extras.
	 */
	private static ShpbdActivity start(Intent intent) {
		return Robolectric.buildActivity(ShpbdActivity.class, intent).setup().get();
	}

	/**
	 * Reads the static field on every call, so after a second start it follows the new activity's
	 * WebView rather than the first one.
	 */
	private static ShadowWebView web() {
		return shadowOf(ShpbdActivity.webview);
	}

	/**
	 * Sends a whole press, down then up, so back handling is reached whichever edge of the key the
	 * activity acts on.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Draining the main looper lets posted work such as dismissal and handler code finish before
	 * the test checks the dialog or activity.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Pops one intent from the shadow's started queue, so consecutive calls check launches in
	 * order; it fails if nothing was started.
	 */
	private static Uri opened(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	@Test
	public void launcherStartLoadsTheSite() {
		Context context = RuntimeEnvironment.getApplication();
		start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		WebSettings settings = ShpbdActivity.webview.getSettings();
		assertEquals(SITE, web().getLastLoadedUrl());
		assertTrue(settings.getJavaScriptEnabled());
		assertEquals("Android APPLICATION", settings.getUserAgentString());
		assertTrue(web().getJavascriptInterface("android") instanceof AndroidBridge);
		// With SDK_INT forced to 16 the activity registers no "android" interface; the finally
		// puts the real value back because the field is shared by every later test.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		try {
			start(null);
			assertNull(web().getJavascriptInterface("android"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void startAddressFromExtra() {
		// The extra's address is loaded in place of the default and stays in the static website
		// field afterwards.
		start(new Intent().putExtra("__setUrl__", "http://m.gamesite.example/bbs/view.php"));
		assertEquals("http://m.gamesite.example/bbs/view.php", web().getLastLoadedUrl());
		ShpbdActivity.website = SITE; // static: kept for the other tests
		// A market: address is not loaded but opened outside as a view intent, and the page falls
		// back to the default site.
		ShpbdActivity activity = start(new Intent().putExtra("__setUrl__", "market://details?id=a"));
		assertEquals(Uri.parse("market://details?id=a"), opened(activity));
		assertEquals(SITE, web().getLastLoadedUrl());
		// An intent without "__setUrl__" loads the default site.
		start(new Intent().putExtra("other", 1));
		assertEquals(SITE, web().getLastLoadedUrl());
	}

	@Test
	public void pageOpensAWindowOutside() {
		ShpbdActivity activity = start(null);
		((AndroidBridge) web().getJavascriptInterface("android")).windowOpen("http://m.gamesite.example/a");
		assertEquals(Uri.parse("http://m.gamesite.example/a"), opened(activity));
		// With checkActivities on, startActivity throws ActivityNotFoundException for an intent
		// nothing resolves, so this call exercises the bridge's catch; the test passes as long as
		// nothing propagates.
		shadowOf(activity.getApplication()).checkActivities(true);
		((AndroidBridge) web().getJavascriptInterface("android")).windowOpen("market://details?id=a");
	}

	@Test
	public void optionsMenu() {
		ShpbdActivity activity = start(null);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Items carry ids 1 to 6 in the order of titles, which the loop below looks up by i + 1.
		assertEquals(6, menu.size());
		int[] titles = {R.string.home1, R.string.free1, R.string.reload1, R.string.present1, R.string.push, R.string.exit};
		for (int i = 0; i < titles.length; i++) {
			MenuItem item = menu.findItem(i + 1);
			assertEquals(activity.getString(titles[i]), item.getTitle());
			assertNotNull(item.getIcon());
		}
		// Arrays are parallel: id 2 loads freesite with messagefree, id 1 loads SITE with message,
		// id 4 loads present with messagepresent.
		String[] urls = {ShpbdActivity.freesite, SITE, ShpbdActivity.present};
		int[] ids = {2, 1, 4};
		int[] toasts = {R.string.messagefree, R.string.message, R.string.messagepresent};
		for (int i = 0; i < ids.length; i++) {
			shadowOf(activity).clickMenuItem(ids[i]);
			assertEquals(urls[i], web().getLastLoadedUrl());
			assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// Reload leaves the last loaded address alone, so it is checked by the reload count
		// instead.
		shadowOf(activity).clickMenuItem(3);
		assertEquals(1, web().getReloadInvocations());
		assertEquals(activity.getString(R.string.messagereload), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushToggles() {
		ShpbdActivity activity = start(null);
		SharedPreferences app = activity.getSharedPreferences("__HUNGRY_APP__", 0);
		SharedPreferences gcm = activity.getSharedPreferences("com.google.android.gcm", 0);
		// From a fresh start the first click turns push off and the second turns it on,
		// registering the sender id in the GCMRegistrar stub's preferences; the third clears it
		// again.
		shadowOf(activity).clickMenuItem(5);
		assertFalse(app.getBoolean("__PUSH_TOGGLE__", true));
		assertEquals("푸시가 해제되었습니다.", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(5);
		assertTrue(app.getBoolean("__PUSH_TOGGLE__", false));
		assertEquals("YOUR_GCM_SENDER_ID", gcm.getString("senderIds", null));
		assertEquals("푸시가 설정되었습니다.", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(5);
		assertNull(gcm.getString("senderIds", null));
	}

	@Test
	public void exitAsksFirst() {
		ShpbdActivity activity = start(null);
		// Menu item 6 asks before leaving: the negative button only closes the dialog, while the
		// back key without page history raises the same question.
		shadowOf(activity).clickMenuItem(6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exitmessage), shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		back(activity);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Only the positive button shows message3 and finishes the activity.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.message3), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesBackAPage() {
		ShpbdActivity activity = start(null);
		// Two history entries make going back possible, so back steps one page back and raises no
		// exit dialog.
		web().pushEntryToHistory(SITE);
		web().pushEntryToHistory("http://m.gamesite.example/a");
		back(activity);
		assertEquals(1, web().getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void progressBarFollowsLoading() {
		start(null);
		WebView webview = ShpbdActivity.webview;
		WebChromeClient chrome = web().getWebChromeClient();
		// Progress under 100 shows the bar with the value, 100 hides it, and onPageFinished hides
		// it too even after a later partial value.
		chrome.onProgressChanged(webview, 40);
		assertEquals(View.VISIBLE, ShpbdActivity.progressbar.getVisibility());
		assertEquals(40, ShpbdActivity.progressbar.getProgress());
		chrome.onProgressChanged(webview, 100);
		assertEquals(View.GONE, ShpbdActivity.progressbar.getVisibility());
		chrome.onProgressChanged(webview, 10);
		web().getWebViewClient().onPageFinished(webview, SITE);
		assertEquals(View.GONE, ShpbdActivity.progressbar.getVisibility());
	}

	@Test
	public void linksByScheme() {
		ShpbdActivity activity = start(null);
		WebView webview = ShpbdActivity.webview;
		WebViewClient client = web().getWebViewClient();
		// Plain http links are loaded in the same WebView and start no outside activity.
		assertTrue(client.shouldOverrideUrlLoading(webview, "http://m.gamesite.example/a"));
		assertEquals("http://m.gamesite.example/a", web().getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Six history entries are pushed so the test can see how far the activity steps back after
		// starting the store app.
		for (int i = 0; i < 6; i++)
			web().pushEntryToHistory(SITE + i);
		client.shouldOverrideUrlLoading(webview, "tstore://PRODUCT_VIEW/0000123456/0/MOBILE_SITE");
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.skt.skaf.A000Z00040.A000Z00040", store.getComponent().getClassName());
		assertEquals("PRODUCT_VIEW/0000123456/0/MOBILE_SITE", new String(store.getByteArrayExtra("com.skt.skaf.COL.URI")));
		assertEquals(5, web().getGoBackInvocations());

		// mailto: links are handed to the system as a view intent.
		assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:a@gamesite.example"));
		assertEquals(Uri.parse("mailto:a@gamesite.example"), opened(activity));

		// Once nothing resolves, a kakaolink address brings up an install dialog with this title
		// instead of starting anything.
		shadowOf(activity.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(webview, "kakaolink://send");
		assertEquals("카카오톡 설치", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		for (int i = 0; i < 6; i++)
			web().pushEntryToHistory(SITE + i);
		client.shouldOverrideUrlLoading(webview, "tstore://PRODUCT_VIEW/0000123456/0");
		// The count stays at five, so when the store app cannot be started the activity does not
		// step back through history.
		assertEquals(5, web().getGoBackInvocations());
	}

	@Test
	public void gamePageReloadsOnceWithAppList() {
		ShpbdActivity activity = start(null);
		// APP_LIST is appended as b_List, after & when the address already has a query and after ?
		// when it has none.
		activity.getSharedPreferences("__HUNGRY_APP__", 0).edit().putString("APP_LIST", "a,b").commit();
		WebView webview = ShpbdActivity.webview;
		WebViewClient client = web().getWebViewClient();
		client.onPageStarted(webview, "http://m.gamesite.example/game_main.php?id=1", null);
		String reload = "http://m.gamesite.example/game_main.php?id=1&b_List=a,b";
		assertEquals(reload, web().getLastLoadedUrl());
		// Starting the rewritten address does not load it again, since it already carries b_List.
		client.onPageStarted(webview, reload, null);
		assertEquals(reload, web().getLastLoadedUrl());
		client.onPageStarted(webview, "http://m.gamesite.example/attack_main.php", null);
		assertEquals("http://m.gamesite.example/attack_main.php?b_List=a,b", web().getLastLoadedUrl());
	}

	@Test
	public void fileUploadHandsBackThePick() {
		ShpbdActivity activity = start(null);
		WebChromeClient chrome = web().getWebChromeClient();
		List<Uri> picked = new ArrayList<>();
		Uri image = Uri.parse("content://media/images/1");
		// The three-argument openFileChooser starts a chooser for a result, wrapping an intent of
		// the requested type in EXTRA_INTENT.
		chrome.openFileChooser(picked::add, "image/*", "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		chrome.openFileChooser(picked::add, "image/*", "");
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		// The callback gets one value per pick: the picked Uri on RESULT_OK and null on cancel.
		assertEquals(Arrays.asList(image, null), picked);
	}

	@Test
	public void videoGoesFullScreenUntilBack() {
		ShpbdActivity activity = start(null);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View video = new View(activity);
		boolean[] hidden = {false};
		// onShowCustomView puts the video in a holder attached to the window's decor view and sets
		// FLAG_FULLSCREEN.
		web().getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
		View holder = (View) video.getParent();
		assertSame(activity.getWindow().getDecorView(), holder.getParent());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Back first leaves full screen: the holder is detached, the callback's hide runs, the
		// flag is cleared and the orientation requested before the video is restored, with no exit
		// dialog.
		back(activity);
		assertNull(holder.getParent());
		assertTrue(hidden[0]);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
