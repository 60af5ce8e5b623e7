/*
 * Game help screen with five tabs: rules, card types, FAQ, feedback and version. The constructor
 * picks a set of page addresses by the current channel, init builds the tab checkboxes and a
 * hidden scrollable card-type list, and choose switches between the web view and that list. Back
 * does not leave directly: it sets the shared static isWebPageExit flag, which render consumes on
 * the next frame to restore the previous state and hide the web view.
 */
package game.app.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import constant.Define;
import constant.enums.CardType;
import constant.enums.Qudao;

import game.app.GamePlayState;
import game.app.GameState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import library.component.ActionListener;
import library.component.Component;
import library.component.Panel;
import library.opengles.CGraphics;
import library.touch.Touch;

import system.Platform;

import ui.CardTypeButton2;
import ui.CheckBox4;

import util.DrawUtil;
import util.TData;

/**
 * 游戏帮助界面
 */
public class HelpScreen extends GameState {
	/**
	 * Tab checkboxes; after each choose call exactly one of them is selected.
	 */
	private CheckBox4 ruleCheckBox;
	private CheckBox4 cardTypeCheckBox;
	private CheckBox4 faqCheckBox;
	private CheckBox4 feedCheckBox;
	private CheckBox4 versionCheckBox;

	/**
	 * Holds the card-type list; it is visible only while the card-type tab is chosen.
	 */
	private Panel scrollPanel;

	// ----------标签页ID----------
	private final int ID_GAME_RULE = 0;
	/**
	 * These IDs are the case labels in choose.
	 */
	private final int ID_CARD_TYPE = 1;
	private final int ID_FAQ = 2;
	private final int ID_FEED_BACK = 3;
	private final int ID_VERSION = 4;

	private final static String HUAIAN_RULE_URL = "http://www.cardhelp.example/help/gdgz.asp";
	private final static String HUAIAN_FAQ_URL = "http://www.cardhelp.example/help/cjwt.asp";
	private final static String HUAIAN_FEEDBACK_URL = "http://www.cardhelp.example/help/yjfk.asp";
	private final static String HUAIAN_VERSION_URL = "http://www.cardhelp.example/help/yxbb.asp";

	private final static String KUNSHAN_RULE_URL = "http://www.cardhelp.example/help/ksgdgz.asp";
	private final static String KUNSHAN_FAQ_URL = "http://www.cardhelp.example/help/kscjwt.asp";
	private final static String KUNSHAN_FEEDBACK_URL = "http://www.cardhelp.example/help/ksyjfk.asp";
	private final static String KUNSHAN_VERSION_URL = "http://www.cardhelp.example/help/ksyxbb.asp";

	private final static String XUZHOU_RULE_URL = "http://www.cardhelp.example/help/xzgdgz.asp";
	private final static String XUZHOU_FAQ_URL = "http://www.cardhelp.example/help/xzcjwt.asp";
	private final static String XUZHOU_FEEDBACK_URL = "http://www.cardhelp.example/help/xzyjfk.asp";
	private final static String XUZHOU_VERSION_URL = "http://www.cardhelp.example/help/xzyxbb.asp";
	
	private final static String LH_RULE_URL = "http://www.cardhelp.example/help/lhgdgz.asp";
	private final static String LH_FAQ_URL = "http://www.cardhelp.example/help/lhcjwt.asp";
	private final static String LH_FEEDBACK_URL = "http://www.cardhelp.example/help/lhyjfk.asp";
	private final static String LH_VERSION_URL = "http://www.cardhelp.example/help/lhyxbb.asp";

	/**
	 * Set once in the constructor from the channel-specific constants and read by choose.
	 */
	private String URL_GAME_RULE;
	private String URL_FAQ;
	private String URL_FEED_BACK;
	private String URL_VERSION;

	public HelpScreen(GamePlayState pState, int _state) {
		super(pState, _state);
		
		// The flag is static and shared, so it is cleared here; a leftover true would make the
		// first render restore the previous state at once.
		GamePlayState.isWebPageExit = false;
		// Only these three channels get their own pages; every other channel, including MAIN,
		// falls through to the default set.
		if (Define.currentQuDao == Qudao.KUANSHAN) {
			URL_GAME_RULE = KUNSHAN_RULE_URL;
			URL_FAQ = KUNSHAN_FAQ_URL;
			URL_FEED_BACK = KUNSHAN_FEEDBACK_URL;
			URL_VERSION = KUNSHAN_VERSION_URL;
		} else if (Define.currentQuDao == Qudao.XUZHOU) {
			URL_GAME_RULE = XUZHOU_RULE_URL;
			URL_FAQ = XUZHOU_FAQ_URL;
			URL_FEED_BACK = XUZHOU_FEEDBACK_URL;
			URL_VERSION = XUZHOU_VERSION_URL;
		}else if(Define.currentQuDao == Qudao.LONGHU) {
			URL_GAME_RULE = LH_RULE_URL;
			URL_FAQ = LH_FAQ_URL;
			URL_FEED_BACK = LH_FEEDBACK_URL;
			URL_VERSION = LH_VERSION_URL;
		}else {
			URL_GAME_RULE = HUAIAN_RULE_URL;
			URL_FAQ = HUAIAN_FAQ_URL;
			URL_FEED_BACK = HUAIAN_FEEDBACK_URL;
			URL_VERSION = HUAIAN_VERSION_URL;
		}
	}

	@Override
	public void update(double timeInterval) {

	}

	@Override
	public void back() {
		// Only raises the flag; the actual state restore and web view hide happen in render.
		GamePlayState.isWebPageExit = true;
	}

	@Override
	public void init() {
		// initScrollPanel must run before any choose call, since choose toggles scrollPanel's
		// visibility.
		addBackButton();
		initScrollPanel();

		ruleCheckBox = new CheckBox4(398, 399);
		cardTypeCheckBox = new CheckBox4(392, 393);
		faqCheckBox = new CheckBox4(394, 395);
		feedCheckBox = new CheckBox4(396, 397);
		versionCheckBox = new CheckBox4(390, 391);

		// Tabs stack downward from the tab0 position in steps of tab0_item_h; with a step of 80,
		// the fifth tab sits at tab0_my + 320.
		int d_x=mXY.tab0_mx;
		int d_y=mXY.tab0_my;				

		ruleCheckBox.setPositionInMid(d_x, d_y);

		d_y+=mXY.tab0_item_h;
		cardTypeCheckBox.setPositionInMid(d_x, d_y);

		d_y+=mXY.tab0_item_h;
		faqCheckBox.setPositionInMid(d_x, d_y);

		d_y+=mXY.tab0_item_h;
		feedCheckBox.setPositionInMid(d_x, d_y);

		d_y+=mXY.tab0_item_h;
		versionCheckBox.setPositionInMid(d_x, d_y);

		ruleCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				choose(ID_GAME_RULE);
			}
		});
		cardTypeCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				choose(ID_CARD_TYPE);
			}
		});
		faqCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				choose(ID_FAQ);
			}
		});
		feedCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				choose(ID_FEED_BACK);
			}
		});
		versionCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				choose(ID_VERSION);
			}
		});
		addComponent(cardTypeCheckBox);
		// On this channel only the card-type tab is added and no web view is created, so the
		// screen opens directly on the card-type list.
		if(Define.currentQuDao == Qudao.NJMOBILE){
			choose(ID_CARD_TYPE);
		}else{
			addComponent(ruleCheckBox);
			addComponent(cardTypeCheckBox);
			addComponent(faqCheckBox);
			addComponent(feedCheckBox);
			addComponent(versionCheckBox);
			

			// 渲染网页需要
			m_pGame.showWebKit(mXY.inner_x + mXY.inner_sh * 4 / 3, mXY.inner_y
					+ mXY.inner_sv, mXY.inner_w - mXY.inner_sh * 2, mXY.inner_h
					- mXY.inner_sv * 2, URL_GAME_RULE );

			choose(ID_GAME_RULE);
		}
	}

	private void initScrollPanel() {
		// The panel covers the inner frame minus inner_sh on each side and inner_sv top and
		// bottom, and stays hidden until the card-type tab is chosen.
		scrollPanel = new Panel();
		scrollPanel.setLocation(mXY.inner_x + mXY.inner_sh, mXY.inner_y
				+ mXY.inner_sv);
		scrollPanel.setPreferedSize(mXY.inner_w - mXY.inner_sh * 2, mXY.inner_h
				- mXY.inner_sv * 2);
		scrollPanel.setVisiable(false);
		addComponent(scrollPanel);

		// One row per CardType value, each d_h tall and as wide as the panel, stacked from y = 0.
		CardTypeButton2[] cardtypeButtons = new CardTypeButton2[CardType
				.values().length];

		int _y = 0;
		int d_x = 0;
		int d_w = scrollPanel.getWidth() + d_x;
		int d_h = mXY.getH(70);

		int i = 0;
		for (CardType card : CardType.values()) {
			if (cardtypeButtons[i] == null) {
				cardtypeButtons[i] = new CardTypeButton2(card.getTypes(),
						card.getContent(), false, true);
				cardtypeButtons[i].setLocation(d_x, _y);
				cardtypeButtons[i].setPreferedSize(d_w, d_h);
				cardtypeButtons[i].init();
			}
			scrollPanel.addComponent(cardtypeButtons[i]);
			_y += d_h;
			i++;
		}
		// The scroll height is the row count times d_h; e.g. ten types with d_h 70 give 700, which
		// lets the list scroll past the panel's visible height.
		scrollPanel.setScrollArea(scrollPanel.getWidth(), _y);
	}

	private void choose(int index) {
		// Clear every tab and hide the list first, so each case only has to turn on its own tab
		// and content.
		ruleCheckBox.setSelectedState(false);
		cardTypeCheckBox.setSelectedState(false);
		faqCheckBox.setSelectedState(false);
		feedCheckBox.setSelectedState(false);
		versionCheckBox.setSelectedState(false);
		scrollPanel.setVisiable(false);

		switch (index) {
		case ID_GAME_RULE:
			ruleCheckBox.setSelectedState(true);
			m_pGame.showURLInWebKit(URL_GAME_RULE, false);
			TData.onTalkingDataEvent("帮助", "游戏规则", null);
			break;
		// The only tab that hides the web view; the other tabs just load a new URL into it.
		case ID_CARD_TYPE:
			cardTypeCheckBox.setSelectedState(true);
			TData.onTalkingDataEvent("帮助", "牌型说明", null);
			m_pGame.hideWebKit();
			scrollPanel.setVisiable(true);
			break;
		case ID_FAQ:
			faqCheckBox.setSelectedState(true);
			m_pGame.showURLInWebKit(URL_FAQ, false);
			TData.onTalkingDataEvent("帮助", "常见问题", null);
			break;
		case ID_FEED_BACK:
			feedCheckBox.setSelectedState(true);
			// The feedback URL carries query fields for username, version, model, os, sdkversion,
			// network and, on wifi or mobile, ip.
			StringBuffer sb = new StringBuffer(URL_FEED_BACK);
			String userid = null;
			try {
				// The userid bytes are read as GBK; trim also drops trailing NUL padding, because
				// it strips every char up to U+0020.
				userid = new String(m_pGame.lobbyPlayerData.userid, "gbk")
						.trim();
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			String username_ = null;
			try {
				username_ = URLEncoder.encode(userid, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// If UTF-8 encoding failed, the nickname is appended as is, without URL encoding.
			if (username_ != null) {
				sb.append("?username=");
				sb.append(username_);
			} else {
				sb.append("?username=");
				sb.append(m_pGame.curUsernickname);
			}
			sb.append("&version=").append(Platform.getCurrentVersion());
			sb.append("&model=").append(Platform.getPhoneModel());
			sb.append("&os=android");
			sb.append("&sdkversion=").append(Platform.getAndroidOSVersion());
			final ConnectivityManager connectivityManager = (ConnectivityManager) Platform
					.getApplication().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			sb.append("&network=");
			// With no active network the value is the text "null"; a type other than wifi or
			// mobile appends its numeric ConnectivityManager constant and no ip.
			if (networkInfo == null) {
				sb.append("null");
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				sb.append("wifi");
				sb.append("&ip=").append(Platform.getWifiIpAddress());
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				sb.append("mobile");
				sb.append("&ip=").append(Platform.getLocalIpAddress());
			} else {
				sb.append(networkInfo.getType());
			}
			String urlstr = sb.toString().trim();
			m_pGame.showURLInWebKit(urlstr, false);
			TData.onTalkingDataEvent("帮助", "意见反馈", null);
			break;
		case ID_VERSION:
			versionCheckBox.setSelectedState(true);
			// The version page receives the running version as a query parameter.
			m_pGame.showURLInWebKit(URL_VERSION + "?version="
					+ Platform.getCurrentVersion(), false);
			TData.onTalkingDataEvent("帮助", "游戏版本", null);
			break;
		}
	}

	@Override
	public void close() {

	}

	@Override
	public void render(CGraphics g) {
		// The background, frame, title and components are drawn first; the exit check runs last,
		// after the frame is drawn.
		DrawUtil.drawEmptyBgFull(g, 366);
		DrawUtil.drawBgFrame(g, mXY.inner_x, mXY.inner_y, mXY.inner_w,
				mXY.inner_h, 195);

		g.drawAtPoint(316, mXY.title_mid_x, mXY.title_mid_y,
				0f, mXY.fScale_, 0, 0xffffffff);

		paintComponent(g);
		
		// 返回请求在渲染时处理：恢复上一状态并隐藏网页
		if(GamePlayState.isWebPageExit) {
			GamePlayState.isWebPageExit = false;
			// The web view is driven through m_pGame rather than this screen's components, so it
			// has to be hidden explicitly when leaving.
			m_pGame.restoreState();
			m_pGame.hideWebKit();
		}
	}

	/**
	 * The touch handlers stay empty because tab input arrives through the checkbox action
	 * listeners set in init.
	 */
	@Override
	public void onTouchBegan(Touch touch) {
	}

	@Override
	public void onTouchMoved(Touch touch) {
	}

	@Override
	public void onTouchEnded(Touch touch) {

	}
}
