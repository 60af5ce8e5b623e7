/*
 * Tests the help screen opened from the lobby's button with image key 82. The tab buttons load
 * pages from a fixed base URL into the activity's web view. The card-type tab shows a draggable
 * panel instead of the web view. The feedback URL encodes the user, the device and the network.
 * Some channels get prefixed pages. Back returns to the same lobby.
 */
package com.guandan;

import static android.net.ConnectivityManager.*;
import static android.view.MotionEvent.*;
import static constant.enums.Qudao.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import constant.Define;
import constant.enums.CardType;
import constant.enums.Qudao;

import game.app.GameState;
import game.app.state.HelpScreen;

import java.net.InetAddress;

import library.component.Component;
import library.component.ImageButton;
import library.component.Panel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import system.Platform;

public class HelpTest extends GameTestBase {
	/**
	 * The base URL shared by all help pages; every expected URL is built from it.
	 */
	static String H = "http://www.cardhelp.example/help/";

	/**
	 * Returns the first ImageButton child of the state's root whose unfocused image key equals
	 * key, or null if there is none. Tapping null then throws.
	 */
	private Component btn(GameState s, int key) {
		for (Component c : (Iterable<Component>) get(get(s, "root"), "children")) {
			if (c instanceof ImageButton && (int) get(c, "unFocusKey") == key) {
				return c;
			}
		}
		return null;
	}

	private GameState help() {
		Define.bIndexRealName_ = 1;
		GameState l = login();
		tap(btn(l, 82));
		// tap runs only one frame, so the screen change must happen within that frame.
		assertTrue(state() instanceof HelpScreen);
		return l;
	}

	private Object key(String tab) {
		return get(get(state(), tab), "unFocusKey");
	}

	private String url() {
		// One frame lets the tap's page load reach the web view shadow before the last loaded URL
		// is read.
		frames(1);
		return shadowOf(act.webView).getLastLoadedUrl();
	}

	private String tab(String name) {
		tap((Component) get(state(), name));
		return url();
	}

	// Ends the lobby's count thread.
	@After
	public void leave() {
		// JUnit runs this before the base class's stop, so the state is changed twice on the way
		// out.
		game.changeState(0, false);
		frames(1);
	}

	private boolean web() {
		return act.webView != null && act.webView.getVisibility() == View.VISIBLE;
	}

	// Rule page first over the inner frame, tab selected; then FAQ and version.
	@Test
	public void ruleFirstThenFaqAndVersion() {
		help();
		assertEquals(H + "gdgz.asp", url());
		var lp = (FrameLayout.LayoutParams) act.webView.getLayoutParams();
		// The web view's position and size are checked as left, top, width and height in pixels.
		assertEquals("188,87,589,366", lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
		// Tab keys follow selection: the rule tab is 399 when selected and 398 when not, and the
		// selected FAQ tab is 395.
		assertEquals(399, key("ruleCheckBox"));
		assertEquals(H + "cjwt.asp", tab("faqCheckBox"));
		assertEquals(398, key("ruleCheckBox"));
		assertEquals(395, key("faqCheckBox"));
		// The version page carries the app version as a query parameter.
		assertEquals(H + "yxbb.asp?version=1.0.0", tab("versionCheckBox"));
	}

	// Card types: no web view; a row per CardType, scrolled by dragging.
	@Test
	public void cardTypesScrollByDragging() {
		help();
		tab("cardTypeCheckBox");
		assertFalse(web());
		Panel p = (Panel) get(state(), "scrollPanel");
		assertTrue(p.isVisiable());
		// There is one row component per CardType, in enum order, each holding that type's
		// getTypes value.
		assertEquals(CardType.values().length, p.getComponentCount());
		for (int i = 0; i < p.getComponentCount(); i++) {
			assertEquals(CardType.values()[i].getTypes(), get(p.getComponentAt(i), "types"));
		}
		int x = p.getXInScreen() + 50, y = p.getYInScreen() + 200;
		touch(ACTION_DOWN, x, y);
		// Dragging up by 120 px must leave scrollY at exactly 120, so scrolling follows the finger
		// one to one.
		touch(ACTION_MOVE, x, y - 120);
		touch(ACTION_UP, x, y - 120);
		frames(1);
		assertEquals(120, get(p, "scrollY"));
	}

	// Feedback URL: player, phone and each network case.
	@Test
	public void feedbackNamesPlayerAndNetwork() throws Exception {
		help();
		// userid is stored as GBK bytes. The expected URL shows the same text encoded as UTF-8
		// percent escapes, with the space as '+'.
		game.lobbyPlayerData.userid = "张三 a".getBytes("gbk");
		String u = H + "yjfk.asp?username=%E5%BC%A0%E4%B8%89+a&version=1.0.0&model=" + Build.MODEL
				+ "&os=android&sdkversion=" + Build.VERSION.RELEASE + "&network=";
		var wi = ShadowWifiInfo.newInstance();
		// A fixed Wi-Fi address lets the wifi case be asserted exactly.
		shadowOf(wi).setInetAddress(InetAddress.getByName("10.1.2.3"));
		shadowOf(act.getSystemService(WifiManager.class)).setConnectionInfo(wi);
		var cm = shadowOf(act.getSystemService(ConnectivityManager.class));
		int[] types = { TYPE_WIFI, TYPE_MOBILE, TYPE_ETHERNET };
		// Expected endings: wifi with the Wi-Fi address, mobile with the platform's local address,
		// and ethernet as just its type number 9. No active network gives the text "null".
		String[] ends = { "wifi&ip=10.1.2.3", "mobile&ip=" + Platform.getLocalIpAddress(), "9" };
		for (int i = 0; i < 3; i++) {
			cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, types[i], 0, true, true));
			// Each pass swaps the active network and then taps the feedback tab again, so the URL
			// is rebuilt for that network.
			assertEquals(u + ends[i], tab("feedCheckBox"));
		}
		cm.setActiveNetworkInfo(null);
		assertEquals(u + "null", tab("feedCheckBox"));
	}

	// Kunshan, Xuzhou, Longhu have own pages; NJMOBILE only card types.
	@Test
	public void channelsHaveTheirPages() {
		Qudao[] qs = { KUANSHAN, XUZHOU, LONGHU };
		String[] pages = { "ks", "xz", "lh" };
		for (int i = 0; i < 3; i++) {
			Define.currentQuDao = qs[i];
			login();
			// Switches state directly, without the lobby button, and expects the channel-prefixed
			// rule page.
			game.changeState(7, true);
			assertEquals(H + pages[i] + "gdgz.asp", url());
			// Each round is torn down by hand so the loop can log in again. The last launch, for
			// NJMOBILE, is left to the @After methods.
			leave();
			stop();
		}
		Define.currentQuDao = NJMOBILE;
		help();
		assertFalse(web());
		assertTrue(((Panel) get(state(), "scrollPanel")).isVisiable());
		// For NJMOBILE the help root holds 3 components, with the card-type panel shown and no web
		// view.
		assertEquals(3, ((Panel) get(state(), "root")).getComponentCount());
	}

	// Back (button, then phone's back) returns to the same lobby, web view hidden.
	@Test
	public void backReturnsToLobby() {
		GameState l = help();
		// On the help screen, the button with image key 72 goes back.
		tap(btn(state(), 72));
		frames(1);
		// The return is polled for up to 5 s because it may take more than one frame.
		assertTrue(waitFor(() -> state() == l && !web(), 5));
		tap(btn(l, 82));
		assertTrue(web());
		// The activity's back press must behave like the back button.
		act.onBackPressed();
		frames(1);
		assertTrue(waitFor(() -> state() == l && !web(), 5));
	}
}
