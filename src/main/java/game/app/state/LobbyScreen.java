/*
 * Drives the card-game lobby screen: a paged panel shows big-room groups, one group's rooms,
 * private VIP boxes or a table grid, and the static index_room records which one is up, with
 * changePanelContent switching between them. Rooms come from m_pGame.gameRoomList;
 * parseAllRoomList reads each node's rule string into m_pGame.roomMap buckets plus the display
 * order and descriptions the big-room view uses. update runs every frame to time out seat and
 * connection requests, drain the server message queue and sync the arrows and page bar with the
 * visible panel. A background thread in run polls an HTTP endpoint for per-room player counts and
 * posts the parsing to the main looper, which refreshes the counts shown. Sign-in state is fetched
 * by an HTTP POST on its own thread. Entering a room sets GamePlayState flags and then calls
 * loginToGuandanTableListLobby.
 */
package game.app.state;

import android.os.Handler;
import android.os.Looper;

import constant.Define;
import constant.SetConst;
import constant.enums.Qudao;

import game.app.AlienData;
import game.app.GamePlayState;
import game.app.GameState;

import gamexy.PlayerInfo;
import gamexy.TableInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import library.ResManager;
import library.component.ActionListener;
import library.component.Component;
import library.component.ImageButton;
import library.component.PagePanel;
import library.component.SlideBar;
import library.file.RecordStore;
import library.math.Math2D;
import library.opengles.CGraphics;
import library.socket.CAgEncrypt;
import library.touch.Touch;
import library.util.SystemUtil;

import lobby.TreeNode;

import network.IPConst;
import network.NetManager;

import org.json.JSONObject;
import org.json.JSONTokener;

import system.CLog;
import system.Platform;

import ui.ArrowButton;
import ui.BigRoomButton;
import ui.BroadScrollPanel;
import ui.HeadImageButton;
import ui.PlayerInfoLabel;
import ui.PokeTable;
import ui.PushContentPanel;
import ui.Register1Frame;
import ui.RoomInfoComponent;
import ui.SignInPanel;
import ui.TaskDialog;
import ui.VipBoxCreateFrame;
import ui.VipBoxIntoFrame;
import ui.VipBoxItem;

import util.ImageName;
import util.TData;

/**
 * The screen is also the Runnable for its player-count polling thread, so init and
 * updateBigRoomOnline start run on this same instance.
 */
public class LobbyScreen extends GameState implements Runnable {
	/**
	 * run appends the comma-separated roomid of every node in gameRoomList to this prefix to build
	 * the one request URL it polls.
	 */
	private static final String playerCountUrl = "http://quantity.gamehall.example/getroomplayercount.php?roomid=";
	/**
	 * Nodes with this gameID are forced to bigRoomType 8 by parseAllRoomList, left out of the
	 * online sum in updateRoomonline, and form the random fallback pool in onGetUserInfo.
	 */
	public static final String OLDER_TESTROOM_NODE_ID = "8485";
	private ArrowButton leftArrowBtn;
	private ArrowButton rightArrowBtn;
	/**
	 * update sets this to true every frame and the login paths set it to false, so quickStart2 and
	 * onLoginGameBox ignore a second press that arrives before the next frame.
	 */
	private boolean isButtonCanPress;
	private PagePanel bigRoomPanel;
	private PagePanel tableListPanel;
	private int bigroomCurrentX;
	private ImageButton selectBtn;
	private ImageButton createBoxBtn;
	private ImageButton quickStartBtn;
	private ImageButton signBtn;
	/**
	 * Rooms shown in the room-list view: one bucket of roomMap, or the whole gameRoomList in
	 * select-all mode; run tests identity against gameRoomList to tell the two apart.
	 */
	private ArrayList<TreeNode> mCurBigRoomList;
	/**
	 * True after the select button is used; room taps then go through onLoginTable, and
	 * turnToVipBoxFrame opens the table list instead of the VIP box view.
	 */
	private boolean isSelectAll;
	/**
	 * Set by frameTableList when iRoomMode is 3; tapping a table is then ignored and the player is
	 * put in the queue through autoQueue instead.
	 */
	private boolean isMatchMode;
	private SlideBar mPageBar;
	public static final byte INDEX_BIG_ROOM = 0;
	public static final byte INDEX_ROOM_LIST = 1;
	public static final byte INDEX_VIPBOX = 2;
	public static final byte INDEX_TABLE_LIST = 3;
	/**
	 * Being static, this view index is shared by every LobbyScreen instance, so a new instance
	 * starts from whatever view the last one left.
	 */
	public static byte index_room = INDEX_BIG_ROOM;
	/**
	 * The page bar is shown only when the visible panel has at least this many horizontal pages;
	 * with fewer, only the arrow buttons page.
	 */
	private final int VIPBOXPAGECOUNT_FOR_SLIDER = 4;
	private VipBoxItem[] mVipBoxList;
	private VipBoxItem mNullVipBox;
	private PokeTable[] mPokeTableList;
	private VipBoxCreateFrame mVipBoxCreateFrame;
	private VipBoxIntoFrame mVipBoxIntoFrame;
	/**
	 * Kept in parallel with mTmpPortList: entry j of each is the ip and port of a room quickStart2
	 * already picked, so a retry can avoid the same server; both are cleared before each fresh
	 * quick start.
	 */
	private ArrayList<String> mTmpIpList = new ArrayList<String>();
	private ArrayList<String> mTmpPortList = new ArrayList<String>();
	private PlayerInfoLabel infolabel;
	private HeadImageButton headImg;
	/**
	 * Display order of big-room types, built from a BigRoomOrder rule; mDescList is indexed by
	 * bigRoomType - 1, so it needs an entry for the largest type used.
	 */
	private ArrayList<Integer> mOrderList;
	private ArrayList<String> mDescList;
	private ImageButton taskBtn;
	private float scale = 0;
	private int topButtonMidY = 0;
	private int logoMidX = 0;
	private int bottomTripBarY = 0;
	/**
	 * Set by netResultTaskList; restoreFromBackground asks for the task list again while this is
	 * true.
	 */
	private boolean isNeedTask;
	private TaskDialog mTaskDialog;
	/**
	 * Polling thread running run; updateBigRoomOnline interrupts, joins and replaces it when the
	 * summed count falls outside its accepted range.
	 */
	private Thread mCurThread;
	/**
	 * run loops while this is true; close clears it, and a thread asleep in its three-minute wait
	 * sees the change only when it wakes.
	 */
	private boolean isPlayerCountThreadLive;
	/**
	 * The room entered through onLoginGameBox outside select-all mode; updateVipBoxOnline
	 * overwrites its currentPlayer with the player-map size minus one.
	 */
	private TreeNode mVipBoxNode;
	private String nowpeoplecount;
	public String roomRule;

	private boolean isSetVipPic = false;
	private PushContentPanel pushPanel;
	private SignInPanel signInPanel;
	private boolean isBackFromGame = false;
	/**
	 * Set when coming back to the table list; update sends a stand-up request once 50 seconds have
	 * passed since this time.
	 */
	private long queryStandUpTimeInMil;
	/**
	 * Time of the last seat or quick-seat request; update hides the progress bar 30 seconds later
	 * and resets it to 0, meaning none pending.
	 */
	private long requestSeatTimeInMil;
	/**
	 * Time of the last user-info request; update uses it to abandon a request or retry after 10
	 * seconds.
	 */
	private long getUserInfoTime;

	/**
	 * Whether a SignInPanel built by onGetSignInInfo is made visible at once; set true when the
	 * sign button is tapped before any panel exists.
	 */
	private static boolean isShowSignPanel = false;

	public static String activityLink;
	public static boolean isFirstSign;

	/**
	 * Keeps a second sign request from starting while one is in flight; the request thread clears
	 * it in its finally block.
	 */
	private boolean isNetingSign = false;

	/**
	 * When set and lastRoomId indexes gameRoomList, onGetUserInfo reconnects to that room instead
	 * of choosing the emptiest one.
	 */
	public static boolean isLastRoom;

	/**
	 * Layout anchors are fixed here from the platform scale, and shared flags are reset so the
	 * activity button, user-info fetch and first-sign state start off.
	 */
	public LobbyScreen(GamePlayState pState, int _state) {
		super(pState, _state);
		topButtonMidY = (int) (30 * Platform.globalVScale);
		bottomTripBarY = Platform.screenHeight - (int) (53 * Platform.globalVScale);
		logoMidX = Platform.screenWidth / 2;
		isShowActivityBtn = false;
		GamePlayState.isGettingUserInfo = false;
		isFirstSign = false;
		m_pGame.isShowRank = false;
		scale = Platform.scaleNumerator * 1.0f / Platform.scaleDenominator;
	}

	/**
	 * Per-frame logic, run before render: timeouts, message draining, user-info retry, arrow and
	 * page-bar sync, and head-image swaps.
	 */
	@Override
	public void update(double timeInterval) {
		BroadScrollPanel bpanel = BroadScrollPanel.getInstance();
		if (bpanel.isVisiable()) {
			bpanel.update();
		}
		if (pushPanel != null && pushPanel.isVisiable()) {
			pushPanel.update();
		}

		// Re-enabled each frame, so a press blocked by a login call is accepted again on the next
		// frame.
		isButtonCanPress = true;
		if(index_room == INDEX_TABLE_LIST){
			long currentTime = System.currentTimeMillis();
			// A pending seat request wins over the reconnect check; e.g. a request made at t=1000
			// ms is dropped at t=31001 ms, when the gap exceeds 30000 ms and the progress bar is
			// hidden.
			if(requestSeatTimeInMil > 0L){
				if(currentTime - requestSeatTimeInMil > 30000L){
					requestSeatTimeInMil = 0L;
					m_pGame.hideProgressBar();
				}
			} else if(isBackFromGame && GamePlayState.myPlayerInfo != null && GamePlayState.myPlayerInfo.m_tableorder > 0
					&& GamePlayState.myPlayerInfo.m_sitorder > 0){ //网络断开重连，又在游戏内
				// Back from a game while still holding a table and seat: after 50 seconds the
				// player is stood up once (isBackFromGame is cleared) and queued messages are
				// dropped with it.
				if(currentTime - queryStandUpTimeInMil > 50000L){
					isBackFromGame = false;
					queryStandUpTimeInMil = currentTime;
					m_pGame.playerInGameStandup();
					// The size test runs without the lock as a cheap check; clearing is done under
					// the list's monitor, which the writers of this shared list are expected to
					// hold too.
					if(m_pGame.serverToClientMessageList.size() > 0) {
						synchronized (m_pGame.serverToClientMessageList) {
							m_pGame.serverToClientMessageList.clear();
						}
					}
				}
			}else{
				isBackFromGame = false;
			}
		}else if (index_room != INDEX_VIPBOX && index_room != INDEX_TABLE_LIST && GamePlayState.maxConnectTime>0 && System.currentTimeMillis() > GamePlayState.maxConnectTime) {
			m_pGame.showMsgBox(null, "连接服务器超时");
			m_pGame.GotoGuanDanLobbyStep(0);
		}

		// 防止大厅页面误读其他游戏消息
		if (m_pGame.serverToClientMessageList.size() > 0) {

			// Runs every frame after the branches above, so no queued server message is left for
			// this screen to act on.
			synchronized (m_pGame.serverToClientMessageList) {
				m_pGame.serverToClientMessageList.clear();
			}
		}

		// An active user-info fetch is stopped after 10 seconds; with no fetch and still no
		// myPlayerInfo, a new fetch starts once 10 seconds have passed since the last, because
		// onGetUserInfo resets getUserInfoTime.
		if (GamePlayState.isGettingUserInfo) {
			if (System.currentTimeMillis() - getUserInfoTime >= 10000) {
				m_pGame.stopGetUserInfo(false);
			}
		} else if (GamePlayState.myPlayerInfo == null) {
			if (System.currentTimeMillis() - getUserInfoTime >= 10000) {
				onGetUserInfo();
			}
		}

		// Arrows and bar follow whichever panel is visible; with a single page they keep the
		// hidden state changePanelContent gave them.
		if (index_room == INDEX_TABLE_LIST) {
			if (tableListPanel != null && tableListPanel.getHorizontalPageCount() > 1) {
				leftArrowBtn.setVisiable(tableListPanel.getHorizontalPageIndex() > 0);
				rightArrowBtn.setVisiable(tableListPanel.getHorizontalPageIndex() < tableListPanel.getHorizontalPageCount() - 1);
				// The bar is not moved while focused, so a drag in progress is not overwritten by
				// the panel's page index.
				if (mPageBar != null && mPageBar.isVisiable() && !mPageBar.isFocused()) {
					int curpage = tableListPanel.getHorizontalPageIndex();
					mPageBar.setValue(curpage);
				}
			}
		} else {
			if (bigRoomPanel != null && bigRoomPanel.getHorizontalPageCount() > 1) {
				leftArrowBtn.setVisiable(bigRoomPanel.getHorizontalPageIndex() > 0);
				rightArrowBtn.setVisiable(bigRoomPanel.getHorizontalPageIndex() < bigRoomPanel.getHorizontalPageCount() - 1);
				if (mPageBar != null && mPageBar.isVisiable() && !mPageBar.isFocused()) {
					int curpage = bigRoomPanel.getHorizontalPageIndex();
					mPageBar.setValue(curpage);
				}
			}
		}

		// Animation 24 is replayed at the head image's centre as long as its show counter in
		// allAnimShow is below 1.
		if (m_pGame.allAnimShow[24] < 1 && headImg != null) {
			m_pGame.playAnim(24, headImg.getXInScreen() + headImg.getWidth() / 2, headImg.getYInScreen() + headImg.getHeight() / 2);
		}

		// isSetVipPic records which image is set, so setImage runs once per change of VIP status
		// rather than every frame.
		if (m_pGame.lobbyPlayerData != null && m_pGame.lobbyPlayerData.isVip()) {
			if (!isSetVipPic) {
				headImg.setImage(219, 219);
				isSetVipPic = true;
			}
		} else {
			if (isSetVipPic) {
				headImg.setImage(218, 218);
				isSetVipPic = false;
			}
		}
		// Another part of the game sets isRefreshInfo to ask for fresh user info; it is cleared
		// after one fetch is started.
		if(m_pGame.isRefreshInfo){
			onGetUserInfo();
			m_pGame.isRefreshInfo = false;
		}
	}

	/**
	 * Draws the background by channel, the logo, online count and hint outside the table view, the
	 * blinking task-light overlay, then all components.
	 */
	@Override
	public void render(CGraphics g) {
		if (Define.currentQuDao == Qudao.KUANSHAN) {
			g.drawInRect(0, 0, Platform.screenWidth, Platform.screenHeight, 369, 0);
		} else {
			g.drawInRect(0, 0, Platform.screenWidth, Platform.screenHeight, 69, 0, -1);
		}

		// The table view has no logo or count; there the table grid uses that space.
		if (index_room != INDEX_TABLE_LIST) {
			g.drawAtPoint(99, logoMidX, topButtonMidY, 0, scale, 0, -1);
			g.setColor(0xff01FFDE);
			// The count is drawn only when lobbyPlayerData.flag is 0 and updateBigRoomOnline,
			// updateRoomonline or updateVipBoxOnline has set it; in the big-room view it sits at
			// scaled x=10 with a different anchor, else it is centred.
			if (m_pGame.lobbyPlayerData.flag == 0 && nowpeoplecount != null) {
				g.drawScaleString(nowpeoplecount, index_room == INDEX_BIG_ROOM ? getScaleNum(10) : Platform.screenWidth / 2, (int) (Platform.globalVScale * 62), Platform.textScale, index_room == INDEX_BIG_ROOM ? 33 : 48);
			}
			if (index_room == INDEX_BIG_ROOM) {
				g.drawScaleString("点击任意分区快速开始游戏", Platform.screenWidth / 2, (int) (Platform.globalVScale * 62), Platform.textScale, 48);
			}
			// The light overlay plays only for mNewerCode 1 while the task button is visible; when
			// cur_task_light reaches the array length nothing is drawn for that step.
			if (taskBtn != null && taskBtn.isVisiable() && m_pGame.mNewerCode == 1){
				if(cur_task_light < ImageName.TASK_LIGHT_RESIDS.length) {
					int resId = ImageName.TASK_LIGHT_RESIDS[cur_task_light];
					g.drawAtPoint(resId, taskBtn.getXInScreen() + taskBtn.getWidth() / 2, taskBtn.getYInScreen() + taskBtn.getHeight() / 2, 0, scale, 0, -1);
				}
				// The light frame advances every fourth render: paint_index counts 1 to 4, then
				// resets; after reaching the array length the index restarts at 1.
				paint_index ++;
				if(paint_index > 3L){
					paint_index = 0L;

					if(cur_task_light >= ImageName.TASK_LIGHT_RESIDS.length){
						cur_task_light = 0;
					}

					cur_task_light++;

				}
			}
		}
		
		super.paintComponent(g);
	}

	private long paint_index = 0L;
	private int cur_task_light = 0;
	int allpeople;
	/**
	 * Integer scaling with multiply before divide to keep precision; e.g. numerator 3 and
	 * denominator 2 turn 10 into 15, and 7 into 10 (21/2 truncated).
	 */
	private int getScaleNum(int num) {
		return num * Platform.scaleNumerator / Platform.scaleDenominator;
	}

	private void testDispose() {
	}

	/**
	 * Builds the screen: closes the old socket, builds room buckets and the icon rows for the main
	 * version, adds common controls, starts a user-info fetch, shows the first view and starts the
	 * count poller.
	 */
	@Override
	public void init() {
		GamePlayState.currentRoomContentID = 0;
		testDispose();

		// Any connection from a previous room is closed and the quick-start and connect-deadline
		// state reset before the lobby fetches user info again.
		m_pGame.closeSocket();
		GamePlayState.isEnterByQuicKStart = false;
		GamePlayState.maxConnectTime = 0L;
		
		// Top-row icons are laid out right to left from icon_x: sign at icon_x, task 60 scaled
		// units left of it; the bottom row starts with help at icon_x and moves left 60 units for
		// each shop or activity button added.
		if (Define.currentQuDao.isMainVer()) {
			parseAllRoomList();
			addFriendBtn();
			int icon_x = Platform.screenWidth - getScaleNum(37);
			if (SetConst.getInstance().isShowSign) {
				addSignBtn(icon_x);
			}
			addTaskBtn(icon_x - getScaleNum(60));
	
			addHelpBtn(icon_x);
			icon_x -= getScaleNum(60);
	
			if(SetConst.getInstance().isPropsAvaiable){
				addShopBtn(icon_x);
				icon_x -= getScaleNum(60);
			}
	
			if (isShowActivityBtn) {
				addActivityBtn(icon_x);
				icon_x -= getScaleNum(60);
			}
			
			if(SetConst.getInstance().isSupportIBei && Platform.getSP() != 0){
				m_pGame.reqIBeiProductList();
			}
	
			// When config slot 3 in allAnimShow is 1, mNewerCode is forced to -1 so
			// netResultTaskList hides the task button; otherwise the task list is requested when
			// the config allows tasks.
			byte num = m_pGame.allAnimShow[3];
			if (num == 1) {
				m_pGame.mNewerCode = -1;
				netResultTaskList();
			}else{
				if (SetConst.getInstance().isHasNewTask) {
					m_pGame.netTaskList();
				}
			}
		}
		// These are created for every channel; selectBtn, createBoxBtn and quickStartBtn must
		// exist before changePanelContent runs below, since the frame methods call them without
		// null checks.
		addArrowBtn();
		addPageBar();
		addBroadScrollPanel();

		addPlayerInfoLabel();
		addHeadImg();
		addSelectBtn();
		addBackBtn();
		
	    Platform.getApplication().setIsAccelerometerEnabled(true);
		m_pGame.mReLinkReadInfo = 0;

		// User info is requested before the first view is built; the fetch logs into the
		// least-populated room, so gameRoomList must already be filled.
		onGetUserInfo();

		// Main versions open on the big-room grid; other versions skip grouping and list every
		// room in gameRoomList.
		if (Define.currentQuDao.isMainVer()) {
			changePanelContent(INDEX_BIG_ROOM);
		} else {
			mCurBigRoomList = m_pGame.gameRoomList;
			changePanelContent(INDEX_ROOM_LIST);
		}
		// The polling thread starts once per init; updateBigRoomOnline may later replace it.
		mCurThread = new Thread(this);
		mCurThread.start();
		pushPanel = PushContentPanel.getInstance();
		addComponent(pushPanel);
		
		//加入防沉迷提示
		antiAddiction();
		
		CLog.e("m_pGame.lobbyPlayerData.protecturl --> " + Define.getString(m_pGame.lobbyPlayerData.protecturl));
		// An empty protecturl sets bIndexRealName_ to 3; otherwise, unless it is already 3 or 1,
		// it becomes 2 and a dialog with id 30 offers to go fill in the data, prefixed with the
		// new account name and password when Register1Frame was shown.
		if(m_pGame.lobbyPlayerData.protecturl[0] == 0){
			Define.bIndexRealName_ = 3;
		}else if(Define.bIndexRealName_ != 3 && Define.bIndexRealName_ != 1){
			Define.bIndexRealName_ = 2;
			
			StringBuffer sb = new StringBuffer();
			if(Register1Frame.isShowed){
				sb.append("您的账号为");
				sb.append(GamePlayState.username);
				sb.append(",密码为");
				sb.append(GamePlayState.password);
				sb.append("，注册信息本地已保存。");
			}
			sb.append("应文化部要求，需要您填写真实信息（即实名认证），是否现在前往填写？");
			m_pGame.showSystemDialog(null, sb.toString(), "前往", "暂不", (byte) 30);
		}
	}
	
	/**防沉迷提示*/
	private void antiAddiction(){
		CLog.i("m_pGame.lobbyPlayerData.breaktime --> " + m_pGame.lobbyPlayerData.breaktime);
		CLog.i("m_pGame.lobbyPlayerData.onlinetime --> " + m_pGame.lobbyPlayerData.onlinetime);
		CLog.i("m_pGame.lobbyPlayerData.lastleavetime --> " + m_pGame.lobbyPlayerData.lastleavetime);

		int onlinetime = m_pGame.lobbyPlayerData.onlinetime;
		int time0 = 18000;		//18000秒
		int time1 = 3 * 60 * 60;	//3小时
		// Onlinetime in seconds between 10800 (3 h) and 18000 (5 h) inclusive shows the fatigue
		// notice; the last argument is 18000 minus breaktime, e.g. breaktime 600 gives 17400.
		if(onlinetime <= time0 && onlinetime >= time1){
			pushPanel.showPushContent(m_pGame, "您正处于疲劳游戏时间，此时进入牌桌游戏收益将依然为正常值的50%，请继续下线休息满5小时。", (byte)2, 15, time0 - m_pGame.lobbyPlayerData.breaktime);
		}
	}

	/**
	 * Called on return from another state: refreshes the current view, re-queues in match mode,
	 * re-asks for tasks and re-adds the push panel.
	 */
	@Override
	public void restoreFromBackground() {
		super.restoreFromBackground();

		m_pGame.hideSoftKeyboard();
		m_pGame.hideWebKit();

		// Back to the VIP box view: the box grid is rebuilt from allTableInfo and linkType is set
		// to 1.
		if (index_room == INDEX_VIPBOX) {
			updateVipBox();
			GamePlayState.linkType = 1;
		} else if (index_room == INDEX_TABLE_LIST) {
			// Back to the table view: update will stand the player up if, 50 seconds from now, the
			// player still holds a table and seat.
			isBackFromGame = true;
			queryStandUpTimeInMil = System.currentTimeMillis();
			GamePlayState.linkType = 1;
			
			// In match mode a return from a game puts the player back in the queue straight away
			// with progress type 6.
			if(isMatchMode){
				GamePlayState.processbarType = 6;
				autoQueue();
				m_pGame.showProgressBar(null, "正在排队中，请稍后...", true);
			}
			// 以包厢列表中的信息刷新自己的玩家信息
			if(GamePlayState.myPlayerInfo != null){
				// myPlayerInfo is replaced with the entry stored under the same brand and numeric
				// id in allPlayerInfo, so later checks read the copy kept with the box list.
				String key = PlayerInfo.getKey(GamePlayState.myPlayerInfo.m_brandid,GamePlayState.myPlayerInfo.m_numid);
				PlayerInfo playerinfo = GamePlayState.allPlayerInfo.get(key);
	
				GamePlayState.myPlayerInfo = playerinfo;
			}
		} else {
			m_pGame.endLobbyLoginFail();
			onGetUserInfo();
		}

		// Tasks are requested again only in the big-room view, when the config has them and the
		// user still needs tasks or mNewerCode is 0.
		if (SetConst.getInstance().isHasNewTask &&(isNeedTask || m_pGame.mNewerCode == 0) && index_room == INDEX_BIG_ROOM) {
			m_pGame.netTaskList();
		}
		
		if (m_pGame.mNewerCode > 0) {
			netResultTaskList();
		}
		
		// The push panel is re-added only when visible, so a notice shown before leaving stays on
		// the restored screen.
		if(PushContentPanel.getInstance().isVisiable()){
			addComponent(PushContentPanel.getInstance());
		}
	}

	/**
	 * The bar is built hidden; updateTableList, updateVipBox, frameRoomList and changePanelContent
	 * set its range and visibility per view.
	 */
	private void addPageBar() {
		mPageBar = new SlideBar();
		mPageBar.setSliderImage(338, 338);
		mPageBar.setBgImage(337);
		mPageBar.setPositionInMid(Platform.screenWidth / 2, Platform.screenHeight - (int) (59 * Platform.globalVScale));
		mPageBar.setBorder(getScaleNum(20), getScaleNum(20));
		mPageBar.setVisiable(false);
		mPageBar.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				// The bar value is a page index; e.g. value 2 with a page width of 600 scrolls the
				// visible panel to x=1200.
				int value = mPageBar.getCurrentValue();
				if (index_room == INDEX_TABLE_LIST) {
					if (tableListPanel != null) {
						tableListPanel.setScrollViewPosition(value * tableListPanel.getPageWidth(), 0);
					}
				} else {
					if (bigRoomPanel != null) {
						bigRoomPanel.setScrollViewPosition(value * bigRoomPanel.getPageWidth(), 0);
					}
				}
			}
		});
		addComponent(mPageBar);
	}

	public void onStartTeach() {
		m_pGame.changeState(3, true);
	}

	/**
	 * One panel is reused for the big-room buttons, room list and VIP boxes; the frame methods
	 * empty it and fill it again each time.
	 */
	private void addBigRoomPanel() {
		bigRoomPanel = new PagePanel();
		bigRoomPanel.setLocation(getScaleNum(40), (int) (Platform.globalVScale * 70));
		bigRoomPanel.setPreferedSize(Platform.screenWidth - getScaleNum(80), ResManager.Instance().getImageHeight(113) + getScaleNum(5));
		bigRoomPanel.setTransparent(true);
		bigRoomPanel.setAutoScrollable(true);
		bigRoomPanel.setFocusable(true);
		addComponent(bigRoomPanel);
	}

	/**
	 * The table panel is created on first entry to the table view and inserted at position 0 of
	 * the component list instead of appended.
	 */
	private void addTableListPanel() {
		tableListPanel = new PagePanel();
		tableListPanel.setLocation(getScaleNum(42), mXY.getY(23));
		tableListPanel.setPreferedSize(Platform.screenWidth - getScaleNum(84), mXY.getY(232));
		tableListPanel.setTransparent(true);
		tableListPanel.setAutoScrollable(true);
		tableListPanel.setFocusable(true);
		insertComponentAt(tableListPanel, 0);
	}

	/**
	 * Reads each node's roommoderule as key=value pairs split on ';' into roomMap buckets,
	 * mOrderList, mDescList, matchID and the activity link; nodes whose rule has no ';' are not
	 * grouped at all.
	 */
	private void parseAllRoomList() {
		m_pGame.roomMap.clear();
		for (int i = 0; i < m_pGame.gameRoomList.size(); i++) {
			TreeNode node = m_pGame.gameRoomList.get(i);
			if (node.roommoderule.indexOf(";") != -1) {
				
				int bigRoomType = 0;
				String bigRoomOrder = null;
				String bigRoomDescription = null;
				// Splitting each pair with limit 2 keeps any '=' inside a value; e.g. "gdhd=a=b"
				// gives key gdhd and value a=b.
				String[] ssa = node.roommoderule.split(";");
				for (String s : ssa) {
					String[] ssb = s.split("=", 2);
					if (ssb.length == 2) {
						if (ssb[0].equals("BigRoomType")) {
							bigRoomType = Integer.valueOf(ssb[1]);
						} else if (ssb[0].equals("BigRoomOrder")) {
							bigRoomOrder = ssb[1];
						} else if (ssb[0].equals("BigRoomDescription")) {
							bigRoomDescription = ssb[1];
						} else if (ssb[0].equals("gdhd") && SetConst.getInstance().isHasActivity) {
							isShowActivityBtn = true;
							activityLink = ssb[1];
							CLog.i("-----《《跳入的外部链接为   " + activityLink);
						} else if (ssb[0].equals("gameid")) {
							node.matchID = Integer.valueOf(ssb[1]);
						}
					}
				}
				
				// Test-room nodes get type 8 and skip bucketing, order and description parsing, so
				// they never appear as a big-room button.
				if(node.gameID.equals(OLDER_TESTROOM_NODE_ID)){
					node.bigRoomType = 8;
					continue;
				}

				if (bigRoomType != 0) {
					node.bigRoomType = bigRoomType;
					// Type-5 nodes are filtered by name prefix for channel ids 13001 and 13002;
					// every other channel buckets them all.
					if (bigRoomType == 5) {
						String name = node.name;
						if (Define.currentQuDao.getID() == 13001) {
							if (name.startsWith("南京")) {
								addMapTreeNode(bigRoomType, node);
							}
						} else if (Define.currentQuDao.getID() == 13002) {
							if (name.startsWith("安徽")) {
								addMapTreeNode(bigRoomType, node);
							}
						} else {
							addMapTreeNode(bigRoomType, node);
						}
					} else {
						addMapTreeNode(bigRoomType, node);
					}
				}

				// mOrderList is rebuilt for each node that carries BigRoomOrder, so the last such
				// node in gameRoomList sets the final order.
				if (bigRoomOrder != null) {
					String[] orders = bigRoomOrder.split("\\|");
					mOrderList = new ArrayList<Integer>();
					for(String s : orders){
						if(!String.valueOf(7).equals(s)){
							mOrderList.add(Integer.valueOf(s));
						}
					}
					// Type 7 is taken out and put back before the last entry, and 6 is added there
					// if missing; e.g. "1|2|3|7|4|5" gives [1,2,3,4,5], then [1,2,3,4,7,5], then
					// [1,2,3,4,7,6,5].
					mOrderList.add(mOrderList.size() - 1, Integer.valueOf(7));
					if(!mOrderList.contains(6)){
						mOrderList.add(mOrderList.size() - 1, Integer.valueOf(6));
					}
					// For channel ids 13001 and 13002, type 5 moves to the front and 7 is dropped;
					// remove is given Integer objects, so it removes by value, not by position.
					if (Define.currentQuDao.getID() == 13001 || Define.currentQuDao.getID() == 13002) {
						for (Integer type : mOrderList) {
							if (type == 5) {
								// The break right after changing the list stops the for-each from
								// using its iterator on the modified list.
								mOrderList.remove(type);
								mOrderList.remove(Integer.valueOf(7));
								mOrderList.add(0, type);
								break;
							}
						}
					}
				}
				// Descriptions keep their order from the rule; frameBigRoom reads entry type - 1,
				// so "a|b|c" gives type 2 the text b.
				if (bigRoomDescription != null) {
					String[] descs = bigRoomDescription.split("\\|");
					mDescList = new ArrayList<String>();
					for (String s : descs) {
						mDescList.add(s);
					}
				}
			}
		}
		// The TT version hides the activity button even if a gdhd entry enabled it above.
		if(Define.isTTVersion){
			isShowActivityBtn = false;
		}
	}

	/**
	 * Gets or creates the bucket for the type and adds the node once; put is needed so a newly
	 * created list is stored in the map.
	 */
	private void addMapTreeNode(int bigRoomType, TreeNode node) {
		ArrayList<TreeNode> tmplist = m_pGame.roomMap.get(bigRoomType);
		if (tmplist == null) {
			tmplist = new ArrayList<TreeNode>();
		}
		if (!tmplist.contains(node)) {
			tmplist.add(node);
		}
		m_pGame.roomMap.put(bigRoomType, tmplist);
	}

	/**
	 * Switches the shared panel to the view given by index: big room, room list, VIP box or table
	 * list.
	 */
	private void changePanelContent(byte index) {
		if (bigRoomPanel == null) {
			addBigRoomPanel();
		}
		// Leaving the big-room view saves its scroll X so a later return restores the same page.
		if (index_room == INDEX_BIG_ROOM) {
			bigroomCurrentX = bigRoomPanel.getCurrentViewX();
		} else if(INDEX_TABLE_LIST == index_room){
			index_room = index;
			bigRoomPanel.setVisiable(true);
			tableListPanel.setVisiable(false);
			int count = bigRoomPanel.getHorizontalPageCount();
			boolean isShowPageBar = count >= VIPBOXPAGECOUNT_FOR_SLIDER;

			if(isShowPageBar){
				mPageBar.setRange(0, count - 1);
			}
			mPageBar.setVisiable(isShowPageBar);
			quickStartBtn.setVisiable(false);
			return;
		}

		index_room = index;
		// Only the big-room view restores a saved position; the room list and VIP box start at
		// page 0.
		int currentX = index == INDEX_BIG_ROOM ? bigroomCurrentX : 0;

		leftArrowBtn.setVisiable(false);
		rightArrowBtn.setVisiable(false);
		switch (index_room) {
		case INDEX_BIG_ROOM:
			frameBigRoom();
			break;
		case INDEX_ROOM_LIST:
			frameRoomList();
			break;
		case INDEX_VIPBOX:
			frameVipBox();
			break;
		case INDEX_TABLE_LIST:
			frameTableList();
			break;
		default:

			break;
		}

		// The table view scrolls tableListPanel, so bigRoomPanel's position is left as it was.
		if(index_room != INDEX_TABLE_LIST){
			bigRoomPanel.setScrollViewPosition(currentX, 0);
		}
	}

	/**
	 * Match mode comes from iRoomMode 3 as set for the room being joined; it hides the manual
	 * quick-start button.
	 */
	private void frameTableList() {
		isMatchMode = m_pGame.iRoomMode == 3;
		isBackFromGame = false;
		
		if (taskBtn != null) taskBtn.setVisiable(false);
		if (signBtn != null) signBtn.setVisiable(false);
		TData.onTalkingDataEvent("桌子列表", null, null);
		TData.gameLoginRoomWithEvent(m_pGame, "桌子列表", -1, null);
		selectBtn.setVisiable(false);
		quickStartBtn.setVisiable(!isMatchMode);
		createBoxBtn.setVisiable(false);
		bigRoomPanel.setVisiable(false);
		if (tableListPanel == null) {
			addTableListPanel();
		}
		tableListPanel.setVisiable(true);
		initTableList();
		updateTableList();
	}

	/**
	 * createTableInfoArray gives the slot count; there is one PokeTable per slot, and each one's
	 * tap listener records the request time that update uses for the 30-second timeout.
	 */
	private void initTableList() {
		int tableCount = m_pGame.createTableInfoArray();
		mPokeTableList = new PokeTable[tableCount];
		for (int i = 0; i < tableCount; i++) {
			mPokeTableList[i] = new PokeTable();
			// In match mode taps do nothing; otherwise the tapped table's id and the seat area
			// under focus go to requestSitOnSeat.
			mPokeTableList[i].addActionListener(new ActionListener() {

				@Override
				public void actionPerfermed(Component c) {
					if (!isMatchMode) {
						GamePlayState.isInBatchProtocal = false;
						requestSeatTimeInMil = System.currentTimeMillis();
						PokeTable pt = (PokeTable)c;
						TableInfo tableinfo = pt.getTableInfo();
						if (tableinfo != null) {
							m_pGame.requestSitOnSeat(tableinfo.m_TableID, pt.getSelectAreaInFocus(), null);
						}
					}
				}
			});
		}
	}

	/**
	 * Lays out the non-null entries of allTableInfo as PokeTables; mPokeTableList and allTableInfo
	 * are read with the same index, so allTableInfo needs at least as many slots.
	 */
	private void updateTableList() {
		if(index_room == INDEX_TABLE_LIST){
			if (mPokeTableList == null) {
				initTableList();
			}
			// Match mode draws no tables: it only decides whether to queue the player or show a
			// dialog.
			if (isMatchMode) {
				int count = 0;
				// Blocks the calling thread in 300 ms steps until the apply check ends, giving up
				// after 11 steps (about 3.3 s).
				while(GamePlayState.isCheckingUserApplyInfo){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
					if(count > 10){
						break;
					}
				}
				if(!GamePlayState.isCheckingUserApplyInfo ){
					// The decision runs on a short-lived thread after a 100 ms pause; with
					// linkType 2 nothing is shown.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// Main version: applied users are queued with progress type 6, others
							// get the registration dialog (id 7); other versions get the
							// auto-queue dialog (id 4).
							if(GamePlayState.linkType != 2){
								if (Define.currentQuDao.isMainVer()) {
									if (GamePlayState.IsCurrentUserApplyed) {
										CLog.i("show progress bar for auto queue");
										GamePlayState.processbarType = 6;
										autoQueue();

										m_pGame.showProgressBar("提示", "正在排队中，请稍后...", true);
									} else {
										m_pGame.showSystemDialog("提示", "比赛专用房间，需要报名才可以进入。", "确定", "取消", (byte) 7);
									}
								} else {
									m_pGame.showSystemDialog("提示", "该房间为自动排队模式，请按确定按钮进入排队。", "确定", "取消", (byte) 4);
								}
							}
						}
					}).start();
				}
				
				return;
			}
			// Tables are re-added from scratch; index counts only placed tables, so null slots
			// leave no gaps.
			tableListPanel.removeAllComponents();
			// Each page is 3 columns by 2 rows (6 tables); e.g. index 7 is page 1, column 1, row
			// 0, giving x = width + d_wm, y = 0, with each table centred in its cell.
			int d_wm = tableListPanel.getWidth() / 3;
			int d_hm = (tableListPanel.getHeight() - getScaleNum(6)) / 2;
			int index = 0;
			int i, d_x, d_y;
			for ( i = 0; i < mPokeTableList.length; i++) {
				TableInfo tableinfo = GamePlayState.allTableInfo[i];
				if (tableinfo != null ) {
					mPokeTableList[i].setTableInfo(tableinfo);
					d_x = (index / 6) * tableListPanel.getWidth() + (index % 3) * d_wm;
					d_y = (index / 3) % 2 * d_hm;
					mPokeTableList[i].setPosition((d_wm - mPokeTableList[i].getWidth()) / 2 + d_x, (d_hm - mPokeTableList[i].getHeight()) / 2 + d_y);
					tableListPanel.addComponent(mPokeTableList[i]);
					index++;
				}
			}
			
			// The scroll area covers all full pages plus up to 3 columns of the last; e.g. 8
			// tables give width + 2 * d_wm.
			d_x = (index / 6) * tableListPanel.getWidth() + Math.min(index % 6, 3) * d_wm;
			
			tableListPanel.setScrollArea(d_x, tableListPanel.getHeight());
			int count = tableListPanel.getHorizontalPageCount();
			int maxValue = mPageBar.getMaxValue();
			// The bar is reconfigured when the page count no longer matches its range, or when its
			// max is 5; the current value is kept across setRange.
			if (count - 1 != maxValue  || maxValue == 5) {
				boolean isShowPageBar = count >= VIPBOXPAGECOUNT_FOR_SLIDER;
				if (isShowPageBar) {
					int curValue = mPageBar.getCurrentValue();
					mPageBar.setRange(0, count - 1);
					mPageBar.setValue(curValue);
				}
				mPageBar.setVisiable(isShowPageBar);
			}
		}
	}

	/**
	 * Both queue paths clear the batch-protocol flag before asking the server for a quick seat in
	 * the table view.
	 */
	private void autoQueue() {
		GamePlayState.isInBatchProtocal = false;
		m_pGame.requestQuickStartInTableListScreen();
	}

	/**
	 * Shows the create-box button in place of select and quick start, then builds and fills the
	 * box grid in bigRoomPanel.
	 */
	private void frameVipBox() {
		if (taskBtn != null) taskBtn.setVisiable(false);
		if (signBtn != null) signBtn.setVisiable(false);
		selectBtn.setVisiable(false);
		quickStartBtn.setVisiable(false);
		createBoxBtn.setVisiable(true);
		if (tableListPanel != null) {
			tableListPanel.setVisiable(false);
		}
		bigRoomPanel.setVisiable(true);

		initVipBox();
		updateVipBox();
		
		TData.onTalkingDataEvent("包厢场", null, null);
		TData.gameLoginRoom(m_pGame, "包厢场", -1, null);
	}

	/**
	 * One VipBoxItem per table slot, each opening the box at its own index; mNullVipBox is the
	 * placeholder shown when no box is listed.
	 */
	private void initVipBox() {
		int i, d_wm;
		d_wm = bigRoomPanel.getWidth() / 2;

		int tableCount = m_pGame.createTableInfoArray();
		ResManager rm = ResManager.Instance();
		int bgid = 146;
		int bgWidth = rm.getImageWidth(bgid);
		int bgHeight = rm.getImageHeight(bgid);
		// Items widen to fill a half-panel column minus a margin; e.g. a panel 800 wide gives d_wm
		// 400 and, with a scaled margin of 16 and an image 300 wide, items 384 wide.
		if (d_wm - getScaleNum(16) > bgWidth) {
			bgWidth = d_wm - getScaleNum(16);
		}
		mVipBoxList = new VipBoxItem[tableCount];
		for ( i = 0; i < tableCount; i++) {
			mVipBoxList[i] = new VipBoxItem();
			mVipBoxList[i].setPreferedSize(bgWidth, bgHeight);
			final int index = i;
			mVipBoxList[i].addActionListener(new ActionListener() {

				@Override
				public void actionPerfermed(Component c) {
					onButtonToVipBox(index);
				}
			});
		}
		mNullVipBox = new VipBoxItem();
		mNullVipBox.setPreferedSize(bgWidth, bgHeight);
	}

	/**
	 * Rebuilds the VIP box grid from allTableInfo; in the table view it hands the refresh to
	 * updateTableList, so one entry point serves both views.
	 */
	public void updateVipBox() {
		if(index_room == INDEX_VIPBOX){
			if (mVipBoxList == null) {
				initVipBox();
			}
			bigRoomPanel.removeAllComponents();
			int i, d_x, d_y;
			int d_wm = bigRoomPanel.getWidth() / 2;
			int d_hm = (bigRoomPanel.getHeight() - getScaleNum(10)) / 3;
			int index = 0;
			// Pages are 2 columns by 3 rows (6 boxes); e.g. index 7 sits on page 1, column 1, row
			// 0.
			for ( i = 0; i < mVipBoxList.length; i++) {
				TableInfo tableinfo = GamePlayState.allTableInfo[i];
				// Empty tables are skipped; a box whose setTableData returns true is only logged
				// and not placed.
				if (tableinfo != null && !tableinfo.isTableEmpty()) {
					boolean is = mVipBoxList[i].setTableData(tableinfo.m_SeeRule, tableinfo.m_HavePWD != 0);
					if (is) {
						CLog.i(i + "    no tableinfo --> " + Define.getString(tableinfo.m_GameRule));
					} else {
						mVipBoxList[i].setPlayerNum(tableinfo.getPlayerNum());
						d_x = (index / 6) * bigRoomPanel.getWidth() + (index % 2) * d_wm;
						d_y = (index / 2) % 3 * d_hm;
						mVipBoxList[i].setPosition((d_wm - mVipBoxList[i].getWidth()) / 2 + d_x, (d_hm - mVipBoxList[i].getHeight()) / 2 + d_y);
						bigRoomPanel.addComponent(mVipBoxList[i]);
						index++;
					}
				}
			}
			CLog.i("updateVipBox()    index --> " + index);
			// With no listed box the placeholder opens the create frame, and the scroll area is
			// one column wide.
			if (index == 0) {
				mNullVipBox.setNullData("新建包厢");
				mNullVipBox.addActionListener(new ActionListener() {

					@Override
					public void actionPerfermed(Component c) {
						if (mVipBoxCreateFrame == null) {
							mVipBoxCreateFrame = new VipBoxCreateFrame(m_pGame);
							addComponent(mVipBoxCreateFrame);
						}
						mVipBoxCreateFrame.setVisiable(true);
					}
				});
				d_x = d_wm;
				bigRoomPanel.addComponent(mNullVipBox);
			}else{
				// The scroll area covers full pages plus up to 2 columns; e.g. 7 boxes give width
				// + 1 * d_wm.
				d_x = (index / 6) * bigRoomPanel.getWidth() + Math.min(index % 6, 2) * d_wm;
			}

			bigRoomPanel.setScrollArea(d_x, bigRoomPanel.getHeight());

			int count = bigRoomPanel.getHorizontalPageCount();
			// Same rule as in updateTableList: the bar changes when the page count moved or its
			// max is 5.
			if (count - 1 != mPageBar.getMaxValue() || mPageBar.getMaxValue() == 5) {
				boolean isShowPageBar = count >= VIPBOXPAGECOUNT_FOR_SLIDER;
				if (isShowPageBar) {
					int curValue = mPageBar.getCurrentValue();
					mPageBar.setRange(0, count - 1);
					mPageBar.setValue(curValue);
				}
				mPageBar.setVisiable(isShowPageBar);
			}
			
			updateVipBoxOnline();
		}else if(index_room == INDEX_TABLE_LIST){
			updateTableList();
		}
	}

	/**
	 * Opens the box at index in allTableInfo: full boxes are refused, password boxes open the
	 * entry frame, and others take the first free seat.
	 */
	private void onButtonToVipBox(int index) {
		if (GamePlayState.isGettingUserInfo) {
			m_pGame.stopGetUserInfo(true);
		}
		TableInfo tableinfo = GamePlayState.allTableInfo[index];
		int playernum = tableinfo.getPlayerNum();
		// Four or more players means the box is full; only then is the full-box message shown.
		if (playernum < 4) {
			String parseName = Define.getString(tableinfo.m_SeeRule);
			CLog.i("VipBoxInfoComponent              parseName --> " + parseName);
			// m_SeeRule is read as key=value pairs split on ';'; entries keyed pass are ignored.
			String[] ssa = parseName.split(";");
			String name = null;
			int EndCardIndex = 0;
			for (String s : ssa) {
				String[] ssb = s.split("=", 2);
				if (ssb.length == 2) {
					if (!ssb[0].equals("pass")) {
						if (ssb[0].equals("name")) {
							int length = ssb[1].length();
							// The name value loses its first and last character, e.g. a value of
							// "Ann" wrapped in two quote marks becomes Ann.
							name = ssb[1].substring(1, length - 1);
						} else if (ssb[0].equals("rule")) {
							int length = ssb[1].length();
							// The rule value is unwrapped the same way, then split once on '=';
							// e.g. a quoted EndCardIndex=5 sets EndCardIndex to 5, and
							// UserConfigCardLevel is read into the same variable.
							String ss = ssb[1].substring(1, length - 1);
							String[] ssb2 = ss.split("=", 2);
							if (ssb2[0].equals("EndCardIndex") || ssb2[0].equals("UserConfigCardLevel")) {
								EndCardIndex = Integer.valueOf(ssb2[1]);
							}
						}
					}
				}
			}

			// A nonzero m_HavePWD sends the player to the entry frame, created once and reused,
			// with the parsed name and card index.
			if (tableinfo.m_HavePWD != 0) {
				if (mVipBoxIntoFrame == null) {
					mVipBoxIntoFrame = new VipBoxIntoFrame(m_pGame);
					addComponent(mVipBoxIntoFrame);
				}
				mVipBoxIntoFrame.setData(name, EndCardIndex);
				mVipBoxIntoFrame.setTableInfo(tableinfo);
				mVipBoxIntoFrame.setVisiable(true);
			} else {
				// The seat is the first null slot in getPlayersInfo; if none is null it stays 0.
				PlayerInfo[] playersInfo = tableinfo.getPlayersInfo();
				int seat = 0;
				for (int i = 0; i < playersInfo.length; i++) {
					if (playersInfo[i] == null) {
						seat = i;
						break;
					}
				}
				m_pGame.requestSitOnSeat(tableinfo.m_TableID, seat, null);
			}

		} else {
			m_pGame.showMsgBox(null, "此包厢已满，请稍候再试或者选择其他包厢。");
		}
	}

	/**
	 * Builds one button per type in mOrderList whose roomMap bucket exists, three per page width;
	 * types without a bucket leave no gap.
	 */
	private void frameBigRoom() {
		selectBtn.setVisiable(true);
		createBoxBtn.setVisiable(false);
		mPageBar.setVisiable(false);
		quickStartBtn.setVisiable(false);
		if(m_pGame.mNewerCode == 1 || m_pGame.mNewerCode == 2){
			if(m_pGame.vTaskList != null && m_pGame.vTaskList.size() > 0){
				taskBtn.setVisiable(true);
			}
		}
		if(SetConst.getInstance().isShowSign){
			if(signBtn != null){
				signBtn.setVisiable(true);
			}
		}
		if (tableListPanel != null) {
			tableListPanel.setVisiable(false);
		}

		// An empty roomMap is rebuilt here, for a return to this view after the map was cleared.
		if (m_pGame.roomMap.size() == 0) {
			parseAllRoomList();
		}

		bigRoomPanel.setVisiable(true);

		bigRoomPanel.removeAllComponents();
		int d_x = 0;

		int i = 0;
		int d_y = getScaleNum(5);
		// Buttons are placed left to right one third of the panel apart, so the scroll area ends
		// at d_x = number of buttons * d_w.
		int d_w = bigRoomPanel.getWidth() / 3;
		int d_h = bigRoomPanel.getHeight();
		if(mOrderList != null){
			for(i = 0; i < mOrderList.size(); i ++){
				// bigRoomType is final so each button's listener opens its own group.
				final int bigRoomType = mOrderList.get(i);
				ArrayList<TreeNode> tmplist = m_pGame.roomMap.get(bigRoomType);
				if (tmplist != null) {
					int all_num = 0;
					for(TreeNode node : tmplist){
						all_num += node.currentPlayer;
					}
					BigRoomButton bigroombtn = new BigRoomButton();
					int num = BigRoomButton.getOnlineNumDummy(bigRoomType, all_num);
					// The shown count comes from the bucket's summed currentPlayer through
					// getOnlineNumDummy; the description is mDescList entry type - 1.
					bigroombtn.setData(bigRoomType, mDescList.get(bigRoomType - 1), num);
					bigroombtn.setPosition((d_w - bigroombtn.getWidth()) / 2 + d_x, d_y);
					bigroombtn.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerfermed(Component c) {
							onButtonBigRoom(bigRoomType);
						}
					});
					bigRoomPanel.addComponent(bigroombtn);
					d_x += d_w;
				}
			}
			
			// After the layout, updateBigRoomOnline replaces zero totals with fallback counts and
			// sets the total line.
			bigRoomPanel.setScrollArea(d_x, d_h);
			updateBigRoomOnline();
		}else{
			CLog.i("frameBigRoom()    mOrderList == null");
		}
	}
	
	/**
	 * Refreshes the counts on screen for the current view; the VIP box and table views are left
	 * unchanged here.
	 */
	private void updateBigRoomOnline(){
		if(index_room == INDEX_VIPBOX || index_room == INDEX_TABLE_LIST){
			
		}else if(index_room == INDEX_ROOM_LIST){
			if(bigRoomPanel != null){
				// Room rows were built skipping type 6 and 8 nodes, so k runs ahead of i past
				// those nodes to keep each row paired with its node.
				for(int i = 0, k = 0; i < bigRoomPanel.getComponentCount(); i ++, k ++){
					// frameRoomList() adds no row for rooms of type 6 and 8
					while (mCurBigRoomList.get(k).bigRoomType == 6 || mCurBigRoomList.get(k).bigRoomType == 8) {
						k ++;
					}
					TreeNode node = mCurBigRoomList.get(k);
					RoomInfoComponent roominfo = (RoomInfoComponent) bigRoomPanel.getComponentAt(i);
					if(roominfo != null && node != null){
						roominfo.setCurrentNumber(node.currentPlayer);
					}
				}
			}
		}else{
			// Big-room view: each bucket's total goes to the button of the same type, a type with
			// total 0 shows its fallback entry type - 1 (e.g. type 2 shows 850), and the shown
			// values are summed.
			int allpeople = 0;
			// 人数为0时显示的默认人数
			int[] defaultOnlineNum = new int[10];
			defaultOnlineNum[0] = 1680;
			defaultOnlineNum[1] = 850;
			defaultOnlineNum[2] = 421;
			defaultOnlineNum[3] = 374;
			defaultOnlineNum[5] = 11;
			defaultOnlineNum[6] = 658;
			synchronized (m_pGame.roomMap) {
				Iterator<Map.Entry<Integer, ArrayList<TreeNode>>> iter = m_pGame.roomMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, ArrayList<TreeNode>> entry = iter.next();
					int bigRoomType = entry.getKey();
					ArrayList<TreeNode> tmplist = entry.getValue();
					int all_num = 0;
					for(TreeNode node : tmplist){
						all_num += node.currentPlayer;
					}

					BigRoomButton bigroombtn = null;
					for (int i = 0; i < bigRoomPanel.getComponentCount(); i++) {
						BigRoomButton tmpc = (BigRoomButton) bigRoomPanel.getComponentAt(i);
						if (tmpc.getBigRoomType() == bigRoomType) {
							bigroombtn = tmpc;
							break;
						}
					}
					if(bigroombtn != null) {
						int new_num = all_num;
						// Slot 4 (type 5) and types 8 to 10 have no fallback set, so a zero total
						// there stays 0.
						if(new_num == 0 && bigRoomType > 0 && bigRoomType <= defaultOnlineNum.length){
							new_num = defaultOnlineNum[bigRoomType - 1];
						}
						if(bigroombtn != null){
							bigroombtn.updateOnlineNum(new_num);
						}
						
						allpeople += new_num;
					}
				}
			}
			
			m_pGame.saveCurUsrData();
	
			// A sum above 20000 or below 0 restarts the polling thread (interrupt, join, new
			// thread) and shows only fallback counts; the join waits on the calling thread for the
			// old thread to end.
			if(allpeople > 20000 || allpeople < 0){
				if(mCurThread != null){
					mCurThread.interrupt();
					try {
						mCurThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mCurThread = null;
				}
				mCurThread = new Thread(this);
				mCurThread.start();

				allpeople = 0;
				// The cast assumes the panel holds only BigRoomButtons, which is true in the
				// big-room view built by frameBigRoom.
				for(int i = 0; i < bigRoomPanel.getComponentCount(); i ++){
					
					BigRoomButton bigroombtn = (BigRoomButton) bigRoomPanel.getComponentAt(i);
					int bigRoomType = bigroombtn.getBigRoomType();
					int new_num = 0;
					if(bigRoomType > 0 && bigRoomType <= defaultOnlineNum.length){
						new_num = defaultOnlineNum[bigRoomType - 1];
					}
					
					if(bigroombtn != null){
						bigroombtn.updateOnlineNum(new_num);
					}
					allpeople += new_num;
				}
				// The local allpeople shadows the field of the same name that run reads.
				nowpeoplecount = "当前在线人数: " + (allpeople);
				return;
			}
			nowpeoplecount = "当前在线人数: " + (allpeople);
		}
	}
	
	/**
	 * The VIP box total is the size of allPlayerInfo; the entered room node gets that total minus
	 * one.
	 */
	private void updateVipBoxOnline(){
		int num = GamePlayState.allPlayerInfo.size();
		nowpeoplecount = "当前在线人数: " + num;
		if(mVipBoxNode != null){
			mVipBoxNode.currentPlayer = num - 1;
		}
	}
	/**
	 * Types 4, 5 and 7 open the room list for the group; type 6 logs into a box room; any other
	 * type quick-starts a random half-full room.
	 */
	public void onButtonBigRoom(int bigRoomType) {
		mCurBigRoomList = m_pGame.roomMap.get(bigRoomType);

		CLog.i("onButtonBigRoom()   bigRoomType --> " + bigRoomType);
		
		if (GamePlayState.isGettingUserInfo) {
			m_pGame.stopGetUserInfo(true);
		}
		// An empty or missing bucket falls back to type 1 once; if type 1 is empty too, nothing
		// happens, as the guard below stops further recursion.
		if(mCurBigRoomList != null && mCurBigRoomList.size() != 0){
			if(bigRoomType == 4 || bigRoomType == 5 || bigRoomType == 7){
				isSelectAll = false;
				
				if (bigRoomType == 7) {
					// The gold-egg request is sent only while config slot 4 of allAnimShow is 0.
					byte num = m_pGame.allAnimShow[4];
					CLog.i("AnimResDef.ANIM_TOMATO --> " + num);
					if (num == 0) {
						netGoGoldEgg();
					}
					TData.onTalkingDataEvent("金蛋场", null, null);
					TData.gameLoginRoom(m_pGame, "金蛋场", -1, null);
				}
				
				if (bigRoomType == 4) {
					TData.gameLoginRoom(m_pGame, "活动场", 0, null);
				}
				if (bigRoomType == 5) {
					TData.gameLoginRoom(m_pGame, "地方场", 0, null);
				}
				changePanelContent(INDEX_ROOM_LIST);
			} else {
				// The tried-server lists are cleared so this press starts a fresh quick start.
				mTmpIpList.clear();
				mTmpPortList.clear();
				m_pGame.quickstartlinkcount = 0;
				GamePlayState.currentMatchID = 0;
				// Type 6 picks a node without randomness: the first node by default, replaced by
				// each node under half full; e.g. with maxplayers 100 and counts 60, 20, 10, the
				// node with 10 wins.
				if(bigRoomType == 6){
					int size = mCurBigRoomList.size();
					
					CLog.i("onButtonBigRoom()                    size --> " + size);
					
					TreeNode curNode = null;
					m_pGame.iRoomMode = 4;
					m_pGame.iRoomSelected = -1;
					
					// Nodes in mode 3 are skipped here but can still be the default first node.
					if(size > 1){
						ArrayList<TreeNode> tmpRoomList = new ArrayList<TreeNode>();
						for(TreeNode node : mCurBigRoomList){
							if(curNode == null) curNode = node;
							if(!tmpRoomList.contains(node)){
								if(node.roommode.equals(String.valueOf(3))){
									continue;
								}
								int playernumber = node.currentPlayer;
								int maxPlayerCount = node.maxplayers;
								// Half-full-but-not-full nodes are collected in tmpRoomList, which
								// this branch does not read afterwards.
								if(playernumber < maxPlayerCount && (playernumber >= maxPlayerCount / 2)){
									tmpRoomList.add(node);
								}else if(playernumber < maxPlayerCount / 2){
									curNode = node;
								}
							}
						}
					}else{
						curNode = mCurBigRoomList.get(0);
					}
					isSelectAll = false;
					onLoginGameBox(curNode, isButtonCanPress);
				}else{
					if(bigRoomType == 2){
						TData.gameLoginRoom(m_pGame, "过10房", 0, null);
					}
					if(bigRoomType == 3){
						TData.gameLoginRoom(m_pGame, "过A房", 0, null);
					}
					if(bigRoomType == 1){
						TData.gameLoginRoom(m_pGame, "初级房", 0, null);
					}
					quickStart2();
				}
			}
		}else{
			// Fallback to type 1 when the chosen group has no rooms.
			if(bigRoomType != 1){
				onButtonBigRoom(1);
			}
		}
	}
	
	/**
	 * In select-all mode types 1 to 3 log into the room's table list; other types go straight to
	 * quick start with the node's matchID.
	 */
	private void onLoginTable(TreeNode curNode, boolean isCanPress){
		if(curNode.bigRoomType == 1 || curNode.bigRoomType == 2
				|| curNode.bigRoomType == 3){
			onLoginGameBox(curNode, isCanPress);
		} else {
			GamePlayState.isBigRoomQuickStart = false;
			GamePlayState.currentMatchID = curNode.matchID;
			quickStartMsg(m_pGame.getTreeNodeIndex(curNode));
		}
	}
	
	/**
	 * Logs into a room's table list: sets the room id and mode from the node, runs the
	 * match-registration check for mode 3, then shows progress type 1 and logs in.
	 */
	private void onLoginGameBox(TreeNode curNode, boolean isCanPress){
		// Nothing happens when a press is blocked this frame or a room is already selected
		// (iRoomSelected >= 0).
		if (isCanPress && m_pGame.iRoomSelected < 0) {
			TData.gameLoginRoom(m_pGame, "包厢房", 0, null);
			// Select-all entries do not replace mVipBoxNode, so the VIP box count stays tied to
			// the room entered from a group.
			if(!isSelectAll){
				mVipBoxNode = curNode;
			}
			GamePlayState.currentMatchID = 0;
			if (GamePlayState.isGettingUserInfo) {
				m_pGame.stopGetUserInfo(true);
			}
			GamePlayState.isSimulatorQuickStartCanceled = false;
			isButtonCanPress = false;
			GamePlayState.isInBatchProtocal = false;
			// roomid and a non-empty roommode are parsed as integers; an empty roommode keeps mode
			// 4.
			GamePlayState.m_CurrentRoomID = Integer.parseInt(curNode.roomid);
			m_pGame.iRoomMode = 4;
			String modeStr = curNode.roommode;
			GamePlayState.currentMatchID = curNode.matchID;
			if (modeStr.length() > 0) {
				m_pGame.iRoomMode = Integer.parseInt(modeStr);
			}
			int index = m_pGame.getTreeNodeIndex(curNode);
			// Mode 3 rooms wait up to about 3.3 s for the apply check; if it is still running, the
			// press is dropped without a message.
			if (m_pGame.iRoomMode == 3) {
				int count = 0;
				while(GamePlayState.isCheckingUserApplyInfo){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
					if(count > 10){
						break;
					}
				}
				// iRoomSelected is kept before the registration dialog so enterMatchRoomAfterReg
				// can enter this room later.
				if(GamePlayState.isCheckingUserApplyInfo) return;
				if (!GamePlayState.IsCurrentUserApplyed) {
					m_pGame.iRoomSelected = index;
					m_pGame.showSystemDialog("提示", "比赛专用房间，需要报名才可以进入。", "确定", "取消", (byte) 7);
					return;
				}
			}
			// isEnterByQuicKStart is false here, which marks the login as opening the table list
			// rather than a quick start.
			m_pGame.iRoomSelected = index;
			GamePlayState.processbarType = 1;
			m_pGame.showProgressBar(null, "载入游戏列表，请稍候...", true);
			GamePlayState.isEnterByQuicKStart = false;
			m_pGame.loginToGuandanTableListLobby();
		}
	}
	
	/**
	 * Picks a room from mCurBigRoomList for a quick start and logs in through quickStartMsg; it
	 * runs only when a press is allowed and no room is selected.
	 */
	public void quickStart2(){
		if (isButtonCanPress && m_pGame.iRoomSelected < 0) {
			TreeNode curNode = null;
			m_pGame.iRoomMode = 4;
			// Candidates are rooms not in mode 3 that are at least half full but not full; rooms
			// under half full become the fallback, the last one found winning.
			ArrayList<TreeNode> tmpRoomList = new ArrayList<TreeNode>();
			for (TreeNode node : mCurBigRoomList) {
				if (curNode == null)
					curNode = node;
				if (!tmpRoomList.contains(node)) {
					if (node.roommode.equals(String.valueOf(3))) {
						continue;
					}
					int playernumber = node.currentPlayer;
					int maxPlayerCount = node.maxplayers;
					if (playernumber < maxPlayerCount && (playernumber >= maxPlayerCount / 2)) {
						tmpRoomList.add(node);
					} else if (playernumber < maxPlayerCount / 2) {
						curNode = node;
					}
				}
			}
			// With no candidate, the fallback node (or the first node) is used without randomness.
			int count = tmpRoomList.size();
			if (count > 0) {
				Random random = new Random();
				boolean isSame = false;
				int index;
				// Up to 20 random draws try to avoid an ip and port already tried; if all 20
				// collide, the last draw is used.
				for (int i = 0; i < 20; i++) {
					isSame = false;
					index = random.nextInt(count);
					curNode = tmpRoomList.get(index);
					// 与上次快速开始所铰的位置相同
					int j = 0;
					for (String str : mTmpIpList) {
						if (str.equals(curNode.ip) && curNode.port.equals(mTmpPortList.get(j))) {
							isSame = true;
							break;
						}
						j++;
					}
					if (!isSame) {
						break;
					}
				}
			} else if (curNode == null) {
				curNode = mCurBigRoomList.get(0);
			}

			// The node's mode reaches quickStartMsg only for its mode-3 check, since quickStartMsg
			// then sets iRoomMode to 4.
			String modeStr = curNode.roommode;
			if (modeStr.length() > 0) {
				m_pGame.iRoomMode = Integer.parseInt(modeStr);
			}
			GamePlayState.isBigRoomQuickStart = true;
			GamePlayState.isEnterByQuicKStart = true;
			// The pick is recorded so the next quickStart2 without clearing avoids this server.
			addTmpTreeNode(curNode);
			quickStartMsg(m_pGame.getTreeNodeIndex(curNode));
		}
	}
	
	private void addTmpTreeNode(TreeNode node) {
		if (node != null) {
			mTmpIpList.add(node.ip);
			mTmpPortList.add(node.port);
		}
	}

	public void turnToRoomListFrame() {
		changePanelContent(INDEX_ROOM_LIST);
	}

	/**
	 * In select-all mode the table list opens; otherwise the VIP box view opens.
	 */
	public void turnToVipBoxFrame() {
		if (isSelectAll) {
			changePanelContent(INDEX_TABLE_LIST);
		} else {
			// Setting big room first makes changePanelContent skip its table-list early return and
			// rebuild the VIP box, saving the current scroll X as the big-room position.
			index_room = INDEX_BIG_ROOM;
			changePanelContent(INDEX_VIPBOX);
		}
	}

	/**
	 * Lists the rooms of mCurBigRoomList (all of gameRoomList if none was chosen) as
	 * RoomInfoComponents in bigRoomPanel, except type 6 and 8 nodes.
	 */
	private void frameRoomList() {
		selectBtn.setVisiable(false);
		if (Define.currentQuDao == Qudao.KUANSHAN) {
			quickStartBtn.setVisiable(true);
		} else {
			quickStartBtn.setVisiable(false);
		}
		if (taskBtn != null) taskBtn.setVisiable(false);
		if (signBtn != null) signBtn.setVisiable(false);
		createBoxBtn.setVisiable(false);
		if (tableListPanel != null) {
			tableListPanel.setVisiable(false);
		}
		if (mCurBigRoomList == null) {
			mCurBigRoomList = m_pGame.gameRoomList;
		}
		bigRoomPanel.setVisiable(true);

		bigRoomPanel.removeAllComponents();
		int d_x = 0;
		int d_wm = bigRoomPanel.getWidth() / 2;
		int d_hm = (bigRoomPanel.getHeight() - getScaleNum(10)) / 3;

		// Each row is as wide as a column minus a margin, sized the same way as the VIP box items.
		int i, num = mCurBigRoomList.size();
		int index = 0;
		ResManager rm = ResManager.Instance();
		int bgid = 146;
		int bgWidth = rm.getImageWidth(bgid);
		int bgHeight = rm.getImageHeight(bgid);
		if (d_wm - getScaleNum(16) > bgWidth) {
			bgWidth = d_wm - getScaleNum(16);
		}
		// index counts placed rows only, so skipped nodes leave no gap in the grid.
		for (i = 0; i < num; i++) {
			TreeNode node = mCurBigRoomList.get(i);
			if (node.bigRoomType == 6 || node.bigRoomType == 8) {
				continue;
			}
			RoomInfoComponent roominfo = new RoomInfoComponent(node.getName());
			roominfo.setAllNumber(node.maxplayers);
			roominfo.setCurrentNumber(node.currentPlayer);
			roominfo.setPreferedSize(bgWidth, bgHeight);
			
			// Same 2-column, 3-row page as the VIP boxes; e.g. index 6 goes to page 1, column 0,
			// row 0.
			d_x = (index / 6) * bigRoomPanel.getWidth() + (index % 2) * d_wm;
			int d_y = (index / 2) % 3 * d_hm;
			roominfo.setPosition((d_wm - roominfo.getWidth()) / 2 + d_x, (d_hm - roominfo.getHeight()) / 2 + d_y);
			roominfo.addActionListener(new ActionListener() {

				@Override
				public void actionPerfermed(Component c) {
					onButtonRoomInfo(node);
				}
			});
			bigRoomPanel.addComponent(roominfo);
			index++;
		}

		// d_x holds the column start of the last row placed, so one more column closes the area;
		// e.g. 7 rows give width + d_wm, and an empty list gives d_wm.
		bigRoomPanel.setScrollArea(d_x + d_wm, bigRoomPanel.getHeight());

		int count = bigRoomPanel.getHorizontalPageCount();
		boolean isShowPageBar = count >= VIPBOXPAGECOUNT_FOR_SLIDER;
		if (isShowPageBar) {
			mPageBar.setRange(0, count - 1);
		}
		mPageBar.setVisiable(isShowPageBar);
		
		updateRoomonline();
	}
	
	/**
	 * In select-all mode a tapped room logs in by its type through onLoginTable; otherwise it
	 * quick-starts that room with its matchID.
	 */
	private void onButtonRoomInfo(TreeNode node){
		if (GamePlayState.isGettingUserInfo) {
			m_pGame.stopGetUserInfo(true);
		}
		if(isSelectAll){
			onLoginTable(node, isButtonCanPress);
			return;
		}
		if (node.bigRoomType == 7) {
			TData.onTalkingDataEvent("金蛋房进入", "房间名", node.getName());
			TData.gameLoginRoom(m_pGame, "进入金蛋房间名为" + node.getName(), -1, null);
		}
		
		GamePlayState.isBigRoomQuickStart = false;
		GamePlayState.currentMatchID = node.matchID;
		quickStartMsg(m_pGame.getTreeNodeIndex(node));
	}

	/**
	 * The head image sits in the bottom-left corner; tapping it opens the personal centre, as the
	 * info label does.
	 */
	private void addHeadImg() {
		headImg = new HeadImageButton(m_pGame);
		headImg.setPosition(getScaleNum(6), Platform.screenHeight - headImg.getHeight() - getScaleNum(16));
		headImg.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				toPersonCenterScreen();
			}
		});
		addComponent(headImg);
	}

	/**
	 * The info label is anchored by vertical scale; the money-bag button is centred on its right
	 * edge.
	 */
	private void addPlayerInfoLabel() {
		infolabel = new PlayerInfoLabel(m_pGame);
		infolabel.setPosition(0, (int) (Platform.globalVScale * 274));
		infolabel.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				toPersonCenterScreen();
			}
		});
		addComponent(infolabel);
		
		if (Define.currentQuDao.isMainVer()) {
			if(SetConst.getInstance().isShowEggBag || SetConst.getInstance().isShowRecharge){
				ImageButton moneyBag = new ImageButton(689, -1);
				moneyBag.setPositionInMid(infolabel.getWidth(), infolabel.getYInParent() + infolabel.getHeight() / 2);
				moneyBag.addActionListener(new ActionListener() {
		
					@Override
					public void actionPerfermed(Component c) {
						TData.onTalkingDataEvent("快速充值", null, null);
						PersonCenterScreen.isFromLobby = index_room != INDEX_VIPBOX && index_room != INDEX_TABLE_LIST;
						int yb = 0;
						if (GamePlayState.myPropsData != null) {
							yb = GamePlayState.myPropsData.yb;
						}
						// The bag opens tab 3 when the player has a positive yb balance or
						// recharge is hidden, else tab 2.
						PersonCenterScreen.CHOOSE_ID = (byte) (yb > 0 || !SetConst.getInstance().isShowRecharge ? 3 : 2);
						TData.gameMoneyBag(m_pGame, PersonCenterScreen.CHOOSE_ID == 3 ? "to金蛋荷包" : "to充值商城");
						m_pGame.changeState(16, true);
					}
				});
				addComponent(moneyBag);
			}
		}
	}

	private void addBackBtn() {
		ImageButton backBtn = new ImageButton(72, 73);
		backBtn.setPositionInMid(getScaleNum(30), topButtonMidY);
		backBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				back();
			}
		});
		addComponent(backBtn);
	}
	
	/**
	 * Back goes from the VIP box to the big rooms and from the table list to the room list, both
	 * after leaving the game server's room; apps launched from AlienData ask to quit instead.
	 */
	@Override
	public void back(){
		if (index_room == INDEX_VIPBOX) {
			if (AlienData.isLaunchFromAlien) {
				m_pGame.showSystemDialog(null, "是否确认退出？", "确定", "取消", (byte) 6);
			} else {
				m_pGame.GotoGuanDanLobbyStep(0);
				changePanelContent(INDEX_BIG_ROOM);
				GamePlayState.allTableInfo = null;
			}
		} else if (index_room == INDEX_TABLE_LIST) {
			if (AlienData.isLaunchFromAlien) {
				m_pGame.showSystemDialog(null, "是否确认退出？", "确定", "取消", (byte) 6);
			} else {
				m_pGame.GotoGuanDanLobbyStep(0);
				changePanelContent(INDEX_ROOM_LIST);
				GamePlayState.allTableInfo = null;
			}
		}else if (index_room != INDEX_BIG_ROOM && Define.currentQuDao.isMainVer()) {
			changePanelContent(INDEX_BIG_ROOM);
		} else if(Define.isTTVersion || !Define.isShowStartScreen) {
			m_pGame.showSystemDialog(null, "是否确认退出？", "确定", "取消", (byte) 6);
		}else {
			GamePlayState.isSimulatorQuickStartCanceled = false;
			m_pGame.GotoLobbyStep(0);
		}
	}

	private void addArrowBtn() {

		// Arrows sit at the vertical middle of each edge and page whichever panel is visible;
		// update controls their visibility.
		leftArrowBtn = new ArrowButton(getScaleNum(23), Platform.screenHeight / 2, true);
		leftArrowBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				if (index_room == INDEX_TABLE_LIST) {
					if (tableListPanel != null) {
						tableListPanel.turnToLeftPage();
					}
				} else {
					if (bigRoomPanel != null) {
						bigRoomPanel.turnToLeftPage();
					}
				}
			}
		});
		addComponent(leftArrowBtn);

		rightArrowBtn = new ArrowButton(Platform.screenWidth - getScaleNum(23), Platform.screenHeight / 2, false);
		rightArrowBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				if (index_room == INDEX_TABLE_LIST) {
					if (tableListPanel != null) {
						tableListPanel.turnToRightPage();
					}
				} else {
					if (bigRoomPanel != null) {
						bigRoomPanel.turnToRightPage();
					}
				}
			}
		});
		addComponent(rightArrowBtn);
	}

	/**
	 * The three bottom buttons share one position; each frame method shows just one of them.
	 */
	private void addSelectBtn() {
		selectBtn = new ImageButton(91, 92);
		selectBtn.setPosition((Platform.screenWidth - selectBtn.getWidth()) / 2, bottomTripBarY);
		selectBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				// Select-all lists every room and sets isSelectAll, which changes what a room tap
				// and turnToVipBoxFrame do.
				mCurBigRoomList = m_pGame.gameRoomList;
				isSelectAll = true;
				TData.gameLoginRoomWithEvent(m_pGame, "点击自选房间", -1, null);
				changePanelContent(INDEX_ROOM_LIST);
			}
		});
		addComponent(selectBtn);

		createBoxBtn = new ImageButton(76, 77);
		createBoxBtn.setPosition((Platform.screenWidth - createBoxBtn.getWidth()) / 2, bottomTripBarY);
		createBoxBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				if (mVipBoxCreateFrame == null) {
					mVipBoxCreateFrame = new VipBoxCreateFrame(m_pGame);
					addComponent(mVipBoxCreateFrame);
				}
				mVipBoxCreateFrame.setVisiable(true);
			}
		});
		addComponent(createBoxBtn);

		quickStartBtn = new ImageButton(87, 88);
		quickStartBtn.setPosition((Platform.screenWidth - createBoxBtn.getWidth()) / 2, bottomTripBarY);
		quickStartBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				// On KUANSHAN the button quick-starts from the room list; elsewhere, outside match
				// mode, it queues for a seat with progress type 4 and starts the 30-second
				// timeout.
				if (Define.currentQuDao == Qudao.KUANSHAN) {
					mTmpIpList.clear();
					mTmpPortList.clear();
					m_pGame.quickstartlinkcount = 0;
					GamePlayState.currentMatchID = 0;
					quickStart2();
				} else if (!isMatchMode) {
					m_pGame.showProgressBar(null, "正在入座，请稍候...", true);
					GamePlayState.processbarType = 4;
					requestSeatTimeInMil = System.currentTimeMillis();
					autoQueue();
					TData.gameLoginRoomWithEvent(m_pGame, "点击快速开始按钮", -1, null);
				}
			}
		});
		addComponent(quickStartBtn);
	}

	/**
	 * Creating the button checks today's signed flag: if not signed, sign info is fetched at once
	 * with the panel kept hidden, and the button is focusable only while unsigned.
	 */
	private void addSignBtn(int x) {
		signBtn = new ImageButton(95, 96);
		signBtn.setPositionInMid(x, topButtonMidY);
		signBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				// Once a panel exists the tap just shows it; before that the tap asks for sign
				// info and shows the panel when it arrives.
				if (signInPanel != null) {
					signInPanel.setCntNum(cntNum);
					signInPanel.setVisiable(true);
					isShowSignPanel = false;
				} else {
					isShowSignPanel = true;
					onGetSignInInfo(false);
				}
			}
		});

		boolean isSignState = isUserSignedToday();
		if(!isSignState){
			onGetSignInInfo(false);
			isShowSignPanel = false;
		}
		signBtn.setFocusable( !isSignState );
		addComponent(signBtn);
	}

	private void addActivityBtn(int x) {
		ImageButton activityBtn = new ImageButton(71, 70);
		activityBtn.setPositionInMid(x, (Platform.screenHeight + bottomTripBarY) / 2 + getScaleNum(3));
		activityBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				m_pGame.removeSystemComponent();// 去掉上一次的等待组件
				WebUrlScreen.setActivityUrl(m_pGame.lobbyPlayerData.userid, activityLink);
				m_pGame.changeState(15, true);
				TData.onTalkingDataEvent("活动", null, null);
				TData.gameActivity(m_pGame);
			}
		});
		addComponent(activityBtn);
	}

	private boolean isShowActivityBtn;

	private void addReChargeBtn(int x) {
		ImageButton shopBtn = new ImageButton(74, 75);
		shopBtn.setPositionInMid(x, (Platform.screenHeight + bottomTripBarY) / 2 + getScaleNum(3));
		shopBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				onToReCharge();
			}
		});
		addComponent(shopBtn);
	}

	/**
	 * Opens personal centre tab 2; isFromLobby is true only from the big-room or room-list view.
	 */
	public void onToReCharge() {
		TData.onTalkingDataEvent("大厅充值", null, null);
		TData.gameRechargeShop(m_pGame, "商城icon进入");
		PersonCenterScreen.isFromLobby = index_room != INDEX_VIPBOX && index_room != INDEX_TABLE_LIST;
		PersonCenterScreen.CHOOSE_ID = 2;
		m_pGame.changeState(16, true);
	}

	private void addShopBtn(int x) {
		ImageButton shopBtn = new ImageButton(93, 94);
		shopBtn.setPositionInMid(x, (Platform.screenHeight + bottomTripBarY) / 2 + getScaleNum(3));
		shopBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				// On NJMOBILE the shop icon opens the recharge tab rather than the shop tab.
				if (Define.currentQuDao == Qudao.NJMOBILE) {
					onToReCharge();
				} else {
					onToShop();
				}
			}
		});
		addComponent(shopBtn);
	}
	public void onToShop(){
		PersonCenterScreen.isFromLobby = index_room != INDEX_VIPBOX && index_room != INDEX_TABLE_LIST;
		PersonCenterScreen.CHOOSE_ID = 1;
		m_pGame.changeState(16, true);
	}

	private void addHelpBtn(int x) {
		ImageButton helpBtn = new ImageButton(82, -1);
		helpBtn.setPositionInMid(x, (Platform.screenHeight + bottomTripBarY) / 2 + getScaleNum(3));
		helpBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				m_pGame.changeState(7, true);
				TData.onTalkingDataEvent("大厅帮助", null, null);
			}
		});
		addComponent(helpBtn);
	}

	private void addFriendBtn() {
		if (Define.isTTVersion) {
			ImageButton friendBtn = new ImageButton(78, 79);
			friendBtn.setPositionInMid(friendBtn.getWidth() / 2 - getScaleNum(5), Platform.screenHeight - headImg.getHeight() - friendBtn.getHeight());
			friendBtn.addActionListener(new ActionListener() {
	
				@Override
				public void actionPerfermed(Component c) {
					TData.onTalkingDataEvent("好友", null, null);
					TData.gameFriend(m_pGame);
					m_pGame.changeState(18, true);
				}
			});
			addComponent(friendBtn);
		}
	}

	/**
	 * The task button blinks for mNewerCode 1 while unfocused and focusable, switching between its
	 * two images every 6 paints; otherwise it paints normally.
	 */
	private void addTaskBtn(int x) {
		taskBtn = new ImageButton(97, 98) {
			private int paint_resid = 0;
			private int p_index = 0;
			@Override
			public void paint(CGraphics g, int dx, int dy) {
				if (!isFocused() && isFocusable() && m_pGame.mNewerCode == 1) {
					if(paint_resid == 0){
						paint_resid = unFocusKey;
					}
					p_index ++;
					// p_index counts 1 to 6 before the switch, so each image stays for six paints.
					if(p_index > 5){
						p_index = 0;
						if(paint_resid == unFocusKey){
							paint_resid = focusKey;
						}else{
							paint_resid = unFocusKey;
						}
					}
					g.drawInRect(dx, dy, width, height, paint_resid, 0, -1);
					if (isSelected()){
						paintSelectedRect(g, dx, dy, width, height);
					}
				} else {
					super.paint(g, dx, dy);
				}
			}
		};
		taskBtn.setPositionInMid(x, topButtonMidY);
		taskBtn.setVisiable(false);
		taskBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				showTaskDialog();
			}
		});
		addComponent(taskBtn);
	}

	private void addTaskDialog() {
		mTaskDialog = new TaskDialog(this);
		mTaskDialog.setVisiable(false);
		addComponent(mTaskDialog);
	}
	
	private void showTaskDialog(){
		TData.onTalkingDataEvent("任务列表", null, null);
		TData.gameNewPlayerTask(m_pGame, 0, "任务列表界面");
		if(mTaskDialog == null){
			addTaskDialog();
		}

		CLog.i(m_pGame.isChangePage + "  ,  m_pGame.mNewerCode --> " + m_pGame.mNewerCode);
		// The task list is requested again only when isChangePage is set and mNewerCode is not 2.
		if(m_pGame.isChangePage && m_pGame.mNewerCode != 2){
			m_pGame.netTaskList();
		}
		mTaskDialog.setVisiable(true);
	}

	/**
	 * The broadcast panel is a shared instance; it is marked as out of game before being added.
	 */
	private void addBroadScrollPanel() {
		if (SetConst.getInstance().isShowBroadScroll) {
			BroadScrollPanel bpanel = BroadScrollPanel.getInstance();
			bpanel.setInGame(false);
			addComponent(bpanel);
		}
	}

	private void toPersonCenterScreen() {
		PersonCenterScreen.isFromLobby = index_room != INDEX_VIPBOX && index_room != INDEX_TABLE_LIST;
		PersonCenterScreen.CHOOSE_ID = 0;
		m_pGame.changeState(16, true);
		TData.gamePersonCenter(m_pGame);
		TData.onTalkingDataEvent("个人中心", null, null);
	}

	/**
	 * Consecutive sign count from the last sign response, passed to the panel when it is shown.
	 */
	private int cntNum;

	/**
	 * 是否是提交
	 * 
	 * @param isDoSubmit
	 */
	public void onGetSignInInfo(final boolean isDoSubmit) {
		// Skipped without lobby data, outside the main version, or while a request is in flight.
		if (m_pGame.lobbyPlayerData == null || !Define.currentQuDao.isMainVer() || isNetingSign) {
			return;
		}
		byte[] session = m_pGame.lobbyPlayerData.sessionid;
		// The server gets the MD5 text of the session bytes, not the raw session.
		final String sessionText = CAgEncrypt.getMD5Text(session);
		final int numid = m_pGame.lobbyPlayerData.numid;

		isNetingSign = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection httpConn = null;
				try {
					httpConn = (HttpURLConnection) new URL("http://app.gamehall.example/widget/?c=mobile_gd_sign&datatype=json").openConnection();
					// setting the method to post
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestMethod("POST");

					String requestString;

					// isDoSubmit adds dosubmit=1 to the form, turning a status query into a sign
					// action.
					if (isDoSubmit) {
						requestString = "session=" + sessionText + "&numid=" + numid + "&areaid=" + GamePlayState.areaid + "&dosubmit=1";
					} else {
						requestString = "session=" + sessionText + "&numid=" + numid + "&areaid=" + GamePlayState.areaid;
					}
					CLog.i("send sign request, numid = " + numid + ", dosubmit = " + isDoSubmit);
					byte[] requestStringBytes = requestString.getBytes();
					httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
					httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpConn.connect();
					OutputStream outputStream = httpConn.getOutputStream();
					outputStream.write(requestStringBytes);
					outputStream.flush();
					outputStream.close();

					final int responseCode = httpConn.getResponseCode();
					if (HttpURLConnection.HTTP_OK == responseCode) {
						byte[] result = SystemUtil.getByteFromStream(httpConn.getInputStream());
						String resultText = new String(result);
						CLog.i("onGetSignInfo text = " + resultText);

						JSONTokener jsonParser = new JSONTokener(resultText);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
						CLog.i("onGetSignInfo json = " + jsonObj.toString());

						// A null data field is a failure; code 3 is handled as signed today and
						// disables the button.
						if (jsonObj.isNull("data")) {
							boolean isShowFailDialog = true;
							String message = jsonObj.getString("message");
							int code = jsonObj.getInt("code");
							if (code == 3) {
								updateSignBtn(false);// 今天已经签过了
							}
							// A server message from 1 to 49 characters is shown as is; otherwise
							// signFailed may show the generic dialog.
							if (message != null && message.length() > 0 && message.length() < 50) {
								m_pGame.showSystemDialog(null, message, "确定", null, (byte) 0);
								isShowFailDialog = false;
							}
							signFailed(isShowFailDialog);
						} else {
							// The cnt field must be an Integer, or the cast throws and the catch
							// block treats it as a failed sign.
							JSONObject jsonData = jsonObj.getJSONObject("data");
							if (jsonData != null && !jsonData.equals(JSONObject.NULL)) {
								cntNum = (Integer) jsonData.get("cnt");
							}else{
								cntNum = 0;
							}
							// After a submit, the panel shows the result and user info is
							// refreshed, since signing can change the player's balance.
							if (isDoSubmit) {
								String message = jsonObj.getString("message");
								if (message.length() > 0) {
									int code = jsonObj.getInt("code");
									signInPanel.setMessage(code == 0 ? "签到成功" : "签到失败", message);

									onGetUserInfo();
									if (code == 0) {
										updateSignBtn(false);
										TData.onTalkingDataEvent("签到成功", null, null);
									} else if (message != null && message.length() < 50 && code != 1001) {
										TData.onTalkingDataEvent("签到失败", "原因", message);
									}
									TData.gameSign(m_pGame, code, message);
								}
								if (signInPanel != null) {
									signInPanel.setCntNum(cntNum);
									signInPanel.showEggAnim();
									Platform.getApplication().setIsAccelerometerEnabled(false);
								}
							} else {
								// For a query, signinfo is one character per day; a last character
								// of '0' means today is unsigned.
								if (jsonObj.getInt("code") == 0 && jsonData != null && !jsonData.equals(JSONObject.NULL)) {
									String signInfo = jsonData.getString("signinfo");
									int leng = signInfo.length();

									if (leng > 0) {
										char c = signInfo.charAt(leng - 1);
										CLog.i("leng --> " + leng + "         , c = " + c);
										// The panel is built once, from all characters but the
										// last; e.g. "1100" gives states [1,1,0] and length 4.
										if (c == '0' && signInPanel == null) {
											// Any non-'0' character counts as 1 (signed).
											int[] signStates = new int[leng - 1];
											for (int i = leng - 2; i >= 0; i--) {
												signStates[i] = signInfo.charAt(i) == '0' ? 0 : 1;
											}
											signInPanel = new SignInPanel(LobbyScreen.this, signStates, leng);
											signInPanel.setPositionInMid(Platform.screenWidth / 2, Platform.screenHeight / 2);
											signInPanel.setCntNum(cntNum);
											addComponent(signInPanel);
											signInPanel.setVisiable(isShowSignPanel);
											Platform.getApplication().setIsAccelerometerEnabled(true);
										} else {
											updateSignBtn(false);
										}

									}

								}
							}
						}
					} else {
						// A non-200 response goes to signFailed with the submit flag.
						signFailed(isDoSubmit);
					}
				} catch (Exception e) {
					// IOException shows the no-network dialog; other errors, such as a non-object
					// JSON root, go to signFailed.
					if (e instanceof IOException) {
						m_pGame.showDialogNoNet();
					} else {
						signFailed(isDoSubmit);
					}
				} finally {
					if (httpConn != null) {
						httpConn.disconnect();
					}
					// The flag is cleared on every exit path so a later request can start.
					isNetingSign = false;
				}

			}
		}).start();
	}

	/**
	 * The failure dialog appears only for a submit the user asked to see; the panel is dropped so
	 * the next query builds a new one.
	 */
	private void signFailed(boolean isDoSubmit) {
		if (isDoSubmit && isShowSignPanel) {
			m_pGame.showSystemDialog(null, "由于网络或其他原因，本次签到没有成功，请稍后重试。", "确定", null, (byte) 0);
		}
		if (signInPanel != null) {
			signInPanel.setVisiable(false);
			signInPanel = null;
		}
	}

	/**
	 * @param isClickable
	 *            是否可点击
	 */
	private void updateSignBtn(boolean isClickable) {
		// If called before the button exists, it is created at a fixed right offset first.
		if (signBtn == null) {
			addSignBtn(Platform.screenWidth - getScaleNum(108));
		}
		m_pGame.savePlayerSignConfig();
		// Only a non-clickable state stores today's date, which isUserSignedToday checks on the
		// next start.
		if(!isClickable){
			saveUserSignedState();
		}
		signBtn.setFocusable(isClickable);
	}

	/**
	 * Enters the room kept by the registration dialog, if its index is still inside gameRoomList.
	 */
	public void enterMatchRoomAfterReg() {
		if (m_pGame.iRoomSelected >= 0 && m_pGame.iRoomSelected < m_pGame.gameRoomList.size()) {
			 quickStartMsg(m_pGame.iRoomSelected);
		}
	}

	/**
	 * Starts a silent login to a room's table list to load the player's info; the room is the last
	 * room when reconnecting, else the least-populated room not in mode 3.
	 */
	public void onGetUserInfo() {
		if (!GamePlayState.isGettingUserInfo) {
			CLog.i("读取个人信息     onGetUserInfo()");
			int index = -1;
			int minCount = 1000000000;
			m_pGame.iRoomMode = 4;
			// The reconnect path shows a non-cancellable progress bar and skips the room search.
			if (isLastRoom && m_pGame.lastRoomId >= 0 && m_pGame.lastRoomId < m_pGame.gameRoomList.size()) {
				index = m_pGame.lastRoomId;
				m_pGame.showProgressBar(null, "正在重连游戏，请稍候...", false);
			} else {
				// Scanning runs from the end and replaces the choice only on a strictly smaller
				// count, so ties keep the highest index; e.g. counts A 30, B 10, C 10 choose C.
				int testRoomCount = 0;
				for (int i = m_pGame.gameRoomList.size() - 1; i >= 0; i--) {
					TreeNode node = m_pGame.gameRoomList.get(i);
					if (!node.roommode.equals(String.valueOf(3))) {
						if (index == -1) {
							index = i;
						}
						// minCount starts at 1e9 so the first non-mode-3 room is taken whatever
						// its count.
						if (node.currentPlayer < minCount) {
							index = i;
							minCount = node.currentPlayer;
						}
					}
					if (node.gameID.equals(OLDER_TESTROOM_NODE_ID)) {
						testRoomCount++;
					}
				}
				
				// If every room is mode 3, a random test room is picked, counting test rooms from
				// the end of the list.
				if(index < 0){
					int testRoomIndex = 0;
					if (testRoomCount > 0) {
						int testChooseIndex = new Random().nextInt(testRoomCount);

						for (int i = m_pGame.gameRoomList.size() - 1; i >= 0; i--) {
							TreeNode node = m_pGame.gameRoomList.get(i);
							if (node.gameID.equals(OLDER_TESTROOM_NODE_ID)) {
								if (testRoomIndex == testChooseIndex) {
									index = i;
									break;
								}
								testRoomIndex++;
							}
						}
					}
				}

				if (index < 0) {
					for (int i = m_pGame.gameRoomList.size() - 1; i >= 0; i--) {
						TreeNode node = m_pGame.gameRoomList.get(i);
						if (node.roommode.equals(String.valueOf(3))) {
							continue;
						}
						if (index == -1) {
							index = i;
						}
						if (node.currentPlayer < minCount) {
							index = i;
							minCount = node.currentPlayer;
						}
					}
				}

				// With no room found at all, nothing is requested and the flags are left
				// unchanged.
				if (index < 0) {
					return;
				}

				if (index == 0) {
					CLog.i("index=" + index);
				}
				CLog.i("minCount" + minCount);
			}

			GamePlayState.isSimulatorQuickStartCanceled = false;
			isButtonCanPress = false;
			GamePlayState.isInBatchProtocal = false;
			m_pGame.iRoomSelected = index;
			GamePlayState.processbarType = 1;
			GamePlayState.isEnterByQuicKStart = false;

			// This flag and time let update cancel the request after 10 seconds and block a second
			// fetch meanwhile.
			GamePlayState.isGettingUserInfo = true;
			getUserInfoTime = System.currentTimeMillis();
			m_pGame.loginToGuandanTableListLobby();
		}
	}

	/**
	 * Logs into the room at index for a quick start; a negative index is ignored.
	 */
	public void quickStartMsg(int index) {
		if (index >= 0) {
			if (GamePlayState.isGettingUserInfo) {
				m_pGame.stopGetUserInfo(true);
			}
			GamePlayState.isSimulatorQuickStartCanceled = false;
			isButtonCanPress = false;
			GamePlayState.isInBatchProtocal = false;
			// Mode 3 rooms wait for the apply check (about 3.3 s at most) and, if the user has not
			// applied, keep the index and show the registration dialog.
			if (m_pGame.iRoomMode == 3) {
				int count = 0;
				while(GamePlayState.isCheckingUserApplyInfo){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
					if(count > 10){
						break;
					}
				}
				if(GamePlayState.isCheckingUserApplyInfo) return;
				if (!GamePlayState.IsCurrentUserApplyed) {
					m_pGame.iRoomSelected = index;
					m_pGame.showSystemDialog("提示", "比赛专用房间，需要报名才可以进入。", "确定", "取消", (byte) 7);
					return;
				}
			}
			
			GamePlayState.processbarType = 2;
			m_pGame.showProgressBar(null, "载入游戏列表，请稍候...", true);
			m_pGame.iRoomSelected = index;
			// The mode is reset to 4 after the check, so the later login never runs with mode 3.
			m_pGame.iRoomMode = 4;
			GamePlayState.isEnterByQuicKStart = true;
			m_pGame.loginToGuandanTableListLobby();
		}
	}

	@Override
	public void didDeviceShake() {
		// Shaking the device signs in when a panel exists; the accelerometer is turned on in init
		// and when the panel is built.
		if(signInPanel != null){
			signInPanel.onButtonSignIn();
		}
	}

	@Override
	public void close() {
	    Platform.getApplication().setIsAccelerometerEnabled(false);
		// Stops the poll loop at its next check, cancels user-info state and hides the push panel
		// before the screen goes.
		isPlayerCountThreadLive = false;
		GamePlayState.isGettingUserInfo = false;
		m_pGame.saveCurUsrData();
		m_pGame.hideSoftKeyboard();
		m_pGame.removeSystemComponent();
		if (pushPanel != null) {
			pushPanel.setVisiable(false);
		}
		TData.gameLogout(m_pGame);
	}

	
	@Override
	public void touchBegan(Touch[] touches, int count) {
		// A touch outside a visible sign panel or task dialog only closes it; other touches go to
		// the broadcast panel and then to the components, using the first touch.
		if(signInPanel != null && signInPanel.isVisiable()
				&& !Math2D.isPointInRectangle(touches[0].x, touches[0].y, signInPanel.getXInParent(), signInPanel.getYInParent(), signInPanel.getWidth(), signInPanel.getHeight())){
			signInPanel.setVisiable(false);
		}else if(mTaskDialog != null && mTaskDialog.isVisiable()
				&& !Math2D.isPointInRectangle(touches[0].x, touches[0].y, mTaskDialog.getXInParent(), mTaskDialog.getYInParent(), mTaskDialog.getWidth(), mTaskDialog.getHeight())){
			mTaskDialog.setVisiable(false);
		}else{
			BroadScrollPanel.getInstance().touchBegan(touches[0]);
			super.touchBegan(touches, count);
		}
	}
	
	@Override
	public void touchMoved(Touch[] touches, int count) {
		BroadScrollPanel.getInstance().touchMoved(touches[0]);
		super.touchMoved(touches, count);
	}
	
	@Override
	public void touchEnded(Touch[] touches, int count) {
		BroadScrollPanel.getInstance().touchEnded(touches[0]);
		super.touchEnded(touches, count);
	}

	@Override
	public void onTouchBegan(Touch touch) {
	}

	@Override
	public void onTouchMoved(Touch touch) {
	}

	@Override
	public void onTouchEnded(Touch touch) {
	}

	@Override
	public void run() {
		// Polls player counts per room; the URL is built once from the room list at start, so
		// rooms added later are not polled.
		isPlayerCountThreadLive = true;
		URL url;

		StringBuffer buffer = new StringBuffer();
		TreeNode node;
		for (int i = 0; i < m_pGame.gameRoomList.size(); i++) {
			node = m_pGame.gameRoomList.get(i);
			if (i != 0) {
				buffer.append(',');
			}
			buffer.append(node.roomid);
		}

		url = null;
		try {
			url = new URL(playerCountUrl + buffer.toString());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		if (url == null) {
			return;
		}

		CLog.i(playerCountUrl + buffer.toString());
		HttpURLConnection urlConn = null;
		InputStream in = null;
		// Each pass fetches the whole response; a failed fetch leaves dataIn null and skips
		// parsing for that pass.
		while (isPlayerCountThreadLive && !Thread.currentThread().isInterrupted()) {

			byte[] dataIn = null;
			try {
				urlConn = (HttpURLConnection) url.openConnection();
				in = urlConn.getInputStream();
				dataIn = SystemUtil.getByteFromStream(in);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

			if (dataIn != null) {
				
				final byte[] data = dataIn;
				// Parsing runs on the main looper, so the room counts and views change on the
				// thread that draws them.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						int start = -1;
						int index = 0;
						// One extra step past the end acts as a terminator, so the last number is
						// read without a trailing comma.
						int dataLen = data.length + 1;
						int[] playerCounts = new int[m_pGame.gameRoomList.size()];
						synchronized (m_pGame.gameRoomList) {
							allpeople = 0;
							for (int i = 0; i < dataLen; i++) {
								// Each number runs from after a ':' to the next ',' or the end,
								// and goes to the next room in order; e.g. "a:12,b:7" gives room 0
								// a count of 12 and room 1 a count of 7.
								if (i < dataLen - 1 && data[i] == ':') {
									start = i + 1;
								} else if (i == dataLen - 1 || (data[i] == ',' && start > 0)) {
									if (start >= 0 && index < playerCounts.length && index < m_pGame.gameRoomList.size()) {
										int num = 0;
										for (int j = start; j < i; j++) {
											num = num * 10 + (data[j] - '0');
										}
										playerCounts[index] = num;
										TreeNode node = m_pGame.gameRoomList.get(index);
										node.currentPlayer = num;
										allpeople += BigRoomButton.getOnlineNumDummy(node.bigRoomType, num);
										// Only the first 100 rooms are copied to _roomPeopleCount.
										if (index < 100) {
											m_pGame._roomPeopleCount[index] = num;
										}
										index++;
									}
									start = i + 1;
								}
							}

							// In the full room list the total is capped at 10000 and then shown as
							// a fixed number; a group's room list is summed by updateRoomonline.
							switch (index_room) {
							case INDEX_ROOM_LIST:
								if (mCurBigRoomList == m_pGame.gameRoomList) {
									if (allpeople > 10000) {
										allpeople = 4253;
									}
									nowpeoplecount = "当前在线人数: " + allpeople;
								} else {
									updateRoomonline();
								}
								break;
							case INDEX_TABLE_LIST:
								
								break;
							default:

								break;
							}
							
							// The big-room refresh runs for every view; it exits early for the VIP
							// box and table views.
							updateBigRoomOnline();
						}
					}
				});
			}

			try {
				// With the field still 0 (nothing parsed yet, or every room empty) the loop
				// requests again without pausing.
				if(allpeople != 0) {
					Thread.sleep(180000);// 3分钟刷新一次各房间人数
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Re-setting the interrupt flag lets the while condition end the loop.
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Sums the shown counts of mCurBigRoomList, leaving out type 6 and 8 nodes and test rooms.
	 */
	private void updateRoomonline(){
		int num = mCurBigRoomList.size();
		int count = 0;
		for(int i = 0; i < num; i ++){
			TreeNode node = mCurBigRoomList.get(i);
			if(node.bigRoomType == 8 
					|| node.bigRoomType == 6
					|| node.gameID.equals(OLDER_TESTROOM_NODE_ID)){
				continue;
			}
			count += BigRoomButton.getOnlineNumDummy(node.bigRoomType, node.currentPlayer);
		}
		nowpeoplecount = "当前在线人数: "+count;
	}

	/**
	 * Applies the task-list result by mNewerCode: 1 or 2 with tasks shows the task button and
	 * fills the dialog, and -1 hides it and centres the logo.
	 */
	public void netResultTaskList() {
		if(m_pGame.mNewerCode == 1 || m_pGame.mNewerCode == 2){
			if(m_pGame.vTaskList != null && m_pGame.vTaskList.size() > 0){
				logoMidX = Platform.screenWidth / 2 - getScaleNum(25);
				if(index_room == INDEX_BIG_ROOM){
					taskBtn.setVisiable(true);
				}
				byte num = m_pGame.allAnimShow[2];
				// For mNewerCode 1, config slot 2 is raised to 10 when lower, and slot 3 becomes 2
				// afterwards.
				if( num< 10 && m_pGame.mNewerCode == 1){
					m_pGame.updateAnimConfig(2, (byte) 10);
				}
				if(mTaskDialog == null){
					addTaskDialog();
				}
				mTaskDialog.setData(m_pGame.vTaskList);
			}
			m_pGame.updateAnimConfig(3, (byte) 2);
			isNeedTask = m_pGame.mNewerCode == 1;
		}else if(m_pGame.mNewerCode == -1){
			// Slot 3 set to 1 is what makes init treat tasks as finished on the next start.
			m_pGame.updateAnimConfig(3, (byte) 1);
			logoMidX = Platform.screenWidth / 2;
			taskBtn.setVisiable(false);
			isNeedTask = false;
		}else{
			byte num = m_pGame.allAnimShow[3];
			if (num == 1) {
				netResultTaskList();
			}
		}
	}
	
	/**
	 * Sends a GET for the gold-egg hall with area, numeric id, MD5 session and area type 1; the
	 * reply goes to mINetCallBack.
	 */
	private void netGoGoldEgg(){
		StringBuffer postSbf = new StringBuffer(IPConst.GO_GOLDEGG.getUrl());
		postSbf.append("&areaid=").append(GamePlayState.areaid);
		postSbf.append("&numid=").append(m_pGame.lobbyPlayerData.numid);
		byte[] session = m_pGame.lobbyPlayerData.sessionid;
		String sessionText = CAgEncrypt.getMD5Text(session);
		postSbf.append("&sessionid=").append(sessionText);
		postSbf.append("&areatypeid=").append(1);
		postSbf.append("&datatype=json");
		
		NetManager netMgr = NetManager.getInstance();
		netMgr.netGet(IPConst.GO_GOLDEGG, 0, postSbf.toString(), m_pGame.mINetCallBack);
	}

	/**
	 * The last sign day is kept in a file named after the user id; a stored yyyyMMdd equal to
	 * today means already signed.
	 */
	private boolean isUserSignedToday() {
		if (m_pGame.lobbyPlayerData != null) {
			String username = Define.getString(m_pGame.lobbyPlayerData.userid);
			if (RecordStore.isFileExists(username + ".signed")) {
				byte[] data = RecordStore.loadDataFromFile(username + ".signed");
				String dateStr = new String(data);
				if (getDateToday().equals(dateStr)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Stores today's yyyyMMdd, overwriting any earlier day.
	 */
	private void saveUserSignedState(){
		if (m_pGame.lobbyPlayerData != null) {
			String username = Define.getString(m_pGame.lobbyPlayerData.userid);
			String dateStr = getDateToday();
			byte[] data = dateStr.getBytes();
			RecordStore.saveDataToFile(data, data.length, username + ".signed");
		}
	}
	
	/**
	 * SimpleDateFormat uses the device's default time zone, so the day changes at local midnight.
	 */
	private String getDateToday(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		
		return format.format(new Date());
	}
}
