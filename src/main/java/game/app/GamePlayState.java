/*
 * The central controller that every screen shares. It runs a state machine of GameState screens
 * and routes updates, drawing and touch to the current screen, or to a modal SystemDialog while
 * one is shown. Session, room, table and player data live here, mostly in static fields. Switches
 * requested with changeState or restoreState take effect at the start of the next update, and a
 * stack of kept screens lets a screen return to the one beneath it. HTTP replies from NetManager
 * go through onNetResult. A tab-separated line protocol is read in handleLine on a daemon reader
 * thread and written on a single sender thread. closeSocket bumps a generation counter so that
 * connects started earlier are dropped.
 */
package game.app;

import com.guandan.GlGame;

import constant.Define;

import game.app.state.HelpScreen;
import game.app.state.LobbyScreen;
import game.app.state.OnLoginLobby;
import game.app.state.PersonCenterScreen;
import game.app.state.StartScreen;
import game.app.state.WebUrlScreen;

import gamexy.LobbyPlayerData;
import gamexy.PlayerInfo;
import gamexy.PropsData;
import gamexy.TableInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import library.file.RecordStore;
import library.opengles.CGraphics;
import library.socket.CAgEncrypt;
import library.touch.Touch;

import lobby.TreeNode;

import network.INetCallBack;
import network.IPConst;
import network.NetManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import system.CLog;
import system.Platform;

import ui.BroadScrollPanel;
import ui.Register1Frame;
import ui.SystemDialog;

public class GamePlayState {
	/**
	 * The lobby host and port can be overridden with the lobbyserver and lobbyport system
	 * properties.
	 */
	public static String lobbyserver = System.getProperty("lobbyserver", "lobby.gamehall.example");
	public static int lobbyport = Integer.getInteger("lobbyport", 4101);
	public static int areaid = 3001;
	/**
	 * These node ids are sent comma-joined in LOGIN. The list starts with the current channel's
	 * node.
	 */
	public static ArrayList<String> gamenodeid = new ArrayList<String>();
	static {
		gamenodeid.add(String.valueOf(Define.currentQuDao.getGameNodeID()));
	}
	// 0 大厅, 1 房间
	public static int linkType;
	/**
	 * Wall-clock deadline in ms for a pending room connection. It is 0 when there is none.
	 */
	public static long maxConnectTime;
	public static String username = "";
	public static String password = "";
	public static boolean isWebPageExit;
	public static boolean isGettingUserInfo;
	public static PlayerInfo myPlayerInfo;
	public static HashMap<String, PlayerInfo> allPlayerInfo = new HashMap<String, PlayerInfo>();
	public static TableInfo[] allTableInfo;
	public static PropsData myPropsData = new PropsData();
	public static boolean isEnterByQuicKStart;
	public static boolean isBigRoomQuickStart;
	public static int processbarType;
	public static boolean isInBatchProtocal;
	public static boolean isCheckingUserApplyInfo;
	public static boolean IsCurrentUserApplyed;
	public static int currentMatchID;
	public static boolean isSimulatorQuickStartCanceled;
	public static int m_CurrentRoomID;
	public static int currentRoomContentID;

	private static final Charset GBK = Charset.forName("GBK");

	public LobbyPlayerData lobbyPlayerData;
	public Config mXY;
	public String curUsernickname = "";
	public int m_iFadeInOutFrame;
	/**
	 * Server lines with an unknown command are queued here under the list's own lock, for screens
	 * to consume.
	 */
	public final ArrayList<String> serverToClientMessageList = new ArrayList<String>();
	public HashMap<Integer, ArrayList<TreeNode>> roomMap = new HashMap<Integer, ArrayList<TreeNode>>();
	public ArrayList<TreeNode> gameRoomList = new ArrayList<TreeNode>();
	public int iRoomMode;
	public int iRoomSelected = -1;
	public int quickstartlinkcount;
	public int lastRoomId = -1;
	public int[] _roomPeopleCount = new int[100];
	/**
	 * One byte per guide animation, set to 1 once it has been shown. The array is saved to
	 * anim.cfg.
	 */
	public byte[] allAnimShow = new byte[32];
	public int mNewerCode;
	public Vector<String[]> vTaskList = new Vector<String[]>();
	public boolean isRefreshInfo;
	public boolean isShowRank;
	public boolean isChangePage;
	public int mReLinkReadInfo;
	// 商城商品名
	public ArrayList<String> iBeiProducts = new ArrayList<String>();
	/**
	 * Every HTTP request made here passes this callback, so all results arrive in onNetResult.
	 */
	public INetCallBack mINetCallBack = this::onNetResult;

	private GameState curState;
	/**
	 * keptStates is a stack of screens held in the background, with the top at the last index.
	 * nextState of -1 means no switch is pending.
	 */
	private final Vector<GameState> keptStates = new Vector<GameState>();
	private int nextState = -1;
	private boolean nextKeep;
	private boolean nextRestore;
	/**
	 * The dialog is set from reader and network threads and read on the main thread.
	 */
	private volatile SystemDialog dialog;
	/**
	 * Set on the reader thread and consumed in update on the main thread.
	 */
	private volatile boolean quickRetry;

	private volatile Socket socket;
	private volatile OutputStream out;
	/**
	 * Every closeSocket increments this. A connect that started under an older value is discarded.
	 */
	private volatile int linkGen;
	private TreeNode curRoom;
	private int tableCount;
	/**
	 * One daemon thread sends writes in call order, never blocks the caller, and does not keep the
	 * process alive.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "sender");
		t.setDaemon(true);
		return t;
	});

	private int animX, animY;
	private long animEnd;

	public GamePlayState() {
		lobbyPlayerData = new LobbyPlayerData();
		mXY = new Config();
		// user.dat holds the user name, password and last room id on three lines, as written by
		// saveCurUsrData.
		if (RecordStore.isFileExists("user.dat")) {
			String[] s = new String(RecordStore.loadDataFromFile("user.dat"), StandardCharsets.UTF_8).split("\n", -1);
			username = s[0];
			password = s[1];
			lastRoomId = Integer.parseInt(s[2]);
		}
		if (RecordStore.isFileExists("anim.cfg")) {
			byte[] b = RecordStore.loadDataFromFile("anim.cfg");
			// At most 32 bytes are copied. If the file is shorter, the remaining entries stay 0.
			System.arraycopy(b, 0, allAnimShow, 0, Math.min(b.length, allAnimShow.length));
		}
		new Thread(new GamePlayStateVersionChecker(this)).start();
		// The first screen is only requested here. It is built by the first update.
		changeState(Define.isShowStartScreen ? 0 : 1, false);
	}

	// ---------- 状态机: 请求在下一次 update 时执行 ----------
	public synchronized void changeState(int id, boolean keep) {
		// A later request made before the next update overrides an earlier one, and it also
		// cancels a pending restore.
		nextState = id;
		nextKeep = keep;
		nextRestore = false;
	}

	public synchronized void restoreState() {
		nextState = -1;
		nextRestore = true;
	}

	/**
	 * The pending request is copied and cleared under the lock, then carried out outside it. That
	 * way init can request another switch, which is applied on the following update.
	 */
	private void applyState() {
		int id;
		boolean keep, restore;
		synchronized (this) {
			id = nextState;
			keep = nextKeep;
			restore = nextRestore;
			nextState = -1;
			nextRestore = false;
		}
		GameState old = curState;
		if (restore) {
			// A restore with no kept screen is ignored, and no fade starts.
			if (keptStates.isEmpty()) {
				return;
			}
			// The top kept screen becomes current, the old one is closed, and the returning screen
			// is told it has come back.
			curState = keptStates.lastElement();
			keptStates.remove(keptStates.size() - 1);
			old.close();
			curState.restoreFromBackground();
		} else if (id >= 0) {
			// An unknown id is logged and ignored, and the current screen stays.
			GameState s = newState(id);
			if (s == null) {
				CLog.i("state " + id + " is not in this program");
				return;
			}
			// With keep, the old screen goes onto the stack beneath the new one. Without keep, the
			// old screen and every kept screen are closed, newest first, which leaves the stack
			// empty.
			if (old != null && keep) {
				keptStates.add(old);
			} else if (old != null) {
				old.close();
				while (!keptStates.isEmpty()) {
					keptStates.remove(keptStates.size() - 1).close();
				}
			}
			// 先设为当前状态: init 中发出的网络请求的回调要找得到它
			curState = s;
			s.init();
		} else {
			return;
		}
		// Every switch that is applied starts a fade of 10 frames.
		m_iFadeInOutFrame = 10;
		isChangePage = true;
	}

	/**
	 * Only ids 0, 1, 2, 7, 15 and 16 map to screens. Any other id returns null.
	 */
	private GameState newState(int id) {
		switch (id) {
		case 0:
			return new StartScreen(this, id);
		case 1:
			return new OnLoginLobby(this, id);
		case 2:
			return new LobbyScreen(this, id);
		case 7:
			return new HelpScreen(this, id);
		case 15:
			return new WebUrlScreen(this, id);
		case 16:
			return new PersonCenterScreen(this, id);
		}
		return null;
	}

	// 当前或被保留的大厅
	private LobbyScreen lobby() {
		if (curState instanceof LobbyScreen) {
			return (LobbyScreen) curState;
		}
		for (Object s : keptStates.toArray()) {
			if (s instanceof LobbyScreen) {
				return (LobbyScreen) s;
			}
		}
		return null;
	}

	public void update(double timeInterval) {
		// Switches are applied first, so a new screen's update runs in the same tick as its init.
		applyState();
		if (m_iFadeInOutFrame > 0) {
			m_iFadeInOutFrame--;
		}
		if (curState != null) {
			curState.update(timeInterval);
		}
		// The retry queued by SITFAIL runs here on the main thread, and only once a lobby exists,
		// either current or kept.
		if (quickRetry && lobby() != null) {
			quickRetry = false;
			lobby().quickStart2();
		}
	}

	public void render(CGraphics g) {
		if (curState != null) {
			curState.render(g);
		}
		if (System.currentTimeMillis() < animEnd) {
			// The scale pulses ±15% around the UI scale. The sine argument is ms / 150, so one
			// cycle takes 2π × 150 ≈ 942 ms.
			float s = mXY.fScale_ * (1 + 0.15f * (float) Math.sin(System.currentTimeMillis() / 150.0));
			g.drawAtPoint(800, animX, animY, 0, s, 0, -1);
		}
		// The dialog is read once into a local because other threads may replace or clear it
		// between the check and the paint.
		SystemDialog d = dialog;
		if (d != null) {
			d.paint(g, d.getXInParent(), d.getYInParent());
		}
		if (m_iFadeInOutFrame > 0) {
			// The alpha byte is frames × 25. Update decrements right after the 10 is set, so the
			// first frame is 9 × 25 = 225, and the black overlay falls to 25 before it disappears.
			g.setColor(m_iFadeInOutFrame * 25 << 24);
			g.fillRect(0, 0, Platform.screenWidth, Platform.screenHeight);
		}
	}

	public void touchBegan(Touch[] touches, int count) {
		// While a dialog is shown it is modal. It gets only the first touch, and the screen gets
		// none.
		SystemDialog d = dialog;
		if (d != null) {
			d.touchBegan(touches[0]);
		} else if (curState != null) {
			curState.touchBegan(touches, count);
		}
	}

	public void touchMoved(Touch[] touches, int count) {
		SystemDialog d = dialog;
		if (d != null) {
			d.touchMoved(touches[0]);
		} else if (curState != null) {
			curState.touchMoved(touches, count);
		}
	}

	public void touchEnded(Touch[] touches, int count) {
		SystemDialog d = dialog;
		if (d != null) {
			d.touchEnded(touches[0]);
		} else if (curState != null) {
			curState.touchEnded(touches, count);
		}
	}

	public void back() {
		if (curState != null) {
			curState.back();
		}
	}

	public void didDeviceShake() {
		if (curState != null) {
			curState.didDeviceShake();
		}
	}

	// ---------- 系统对话框 ----------
	public void showSystemDialog(String title, String msg, String okText, String cancelText, byte id) {
		// This replaces any current dialog, so only one is shown at a time.
		dialog = new SystemDialog(this, title, msg, okText, cancelText, id);
	}

	public void showMsgBox(String title, String msg) {
		showSystemDialog(title, msg, "确定", null, (byte) 0);
	}

	public void showDialogNoNet() {
		showMsgBox(null, "网络连接失败，请检查网络设置。");
	}

	public void showProgressBar(String title, String msg, boolean cancelable) {
		dialog = new SystemDialog(this, title, msg, cancelable);
	}

	/**
	 * This clears only a progress dialog, so a message box shown after the progress bar stays up.
	 */
	public void hideProgressBar() {
		SystemDialog d = dialog;
		if (d != null && d.isProgress()) {
			dialog = null;
		}
	}

	public void removeSystemComponent() {
		dialog = null;
	}

	/**
	 * Handles dialog buttons by id. Dialog 4 queues for quick start or leaves the room, dialog 6
	 * quits, dialog 7 applies for a match, and dialog 30 opens the protect page.
	 */
	public void pressDialogButton(byte id, boolean ok) {
		switch (id) {
		case 4:
			if (ok) {
				processbarType = 6;
				requestQuickStartInTableListScreen();
				showProgressBar(null, "正在排队中，请稍后...", true);
			} else {
				GotoGuanDanLobbyStep(0);
			}
			break;
		case 6:
			if (ok) {
				// The socket is closed before the activity finishes, so the reader thread stops.
				closeSocket();
				app().finish();
			}
			break;
		case 7:
			if (ok) {
				isCheckingUserApplyInfo = true;
				NetManager.getInstance().netGet(IPConst.MATCH_APPLY, 0, netUrl(IPConst.MATCH_APPLY) + "&matchid=" + currentMatchID, mINetCallBack);
			} else {
				iRoomSelected = -1;
			}
			break;
		case 30:
			// The real-name prompt is marked as shown whichever button was pressed.
			Define.bIndexRealName_ = 1;
			if (ok) {
				WebUrlScreen.setActivityUrl(lobbyPlayerData.userid, Define.getString(lobbyPlayerData.protecturl));
				// The current screen is kept so that the web screen can return to it with
				// restoreState.
				changeState(15, true);
			}
			break;
		}
	}

	// ---------- 网页与键盘 (GlGame 在 UI 线程执行) ----------
	private GlGame app() {
		return Platform.getApplication();
	}

	public void showWebKit(int x, int y, int w, int h, String url) {
		app().showWebKit(x, y, w, h, url);
	}

	public void showURLInWebKit(String url, boolean b) {
		// Only an existing web view is reloaded. This does nothing before showWebKit has run.
		app().loadUrl(url);
	}

	public void hideWebKit() {
		app().hideWebKit();
	}

	public void showSoftKeyboard(String text, Consumer<String> onDone) {
		app().showSoftKeyboard(text, onDone);
	}

	public void hideSoftKeyboard() {
		app().hideSoftKeyboard();
	}

	// ---------- 本地数据 ----------
	public void saveCurUsrData() {
		// This writes the three newline-separated fields that the constructor reads back.
		byte[] b = (username + "\n" + password + "\n" + lastRoomId).getBytes(StandardCharsets.UTF_8);
		RecordStore.saveDataToFile(b, b.length, "user.dat");
	}

	public void savePlayerSignConfig() {
		RecordStore.saveDataToFile(allAnimShow, allAnimShow.length, "anim.cfg");
	}

	/**
	 * index must be between 0 and 31. The whole array is saved on every change.
	 */
	public void updateAnimConfig(int index, int value) {
		allAnimShow[index] = (byte) value;
		savePlayerSignConfig();
	}

	// 在 (x,y) 显示引导光圈约3秒
	public void playAnim(int id, int x, int y) {
		// The animation is recorded as shown and saved before it is displayed.
		updateAnimConfig(id, 1);
		animX = x;
		animY = y;
		animEnd = System.currentTimeMillis() + 3000;
	}

	public int getTreeNodeIndex(TreeNode node) {
		return gameRoomList.indexOf(node);
	}

	/**
	 * Tables 1 to tableCount are built only when none exist, and TABLECOUNT sets the array to null
	 * first. For example, a count of 3 gives table ids 1, 2 and 3.
	 */
	public int createTableInfoArray() {
		if (allTableInfo == null) {
			TableInfo[] tables = new TableInfo[tableCount];
			for (int i = 0; i < tables.length; i++) {
				tables[i] = new TableInfo();
				tables[i].m_TableID = i + 1;
			}
			allTableInfo = tables;
		}
		return allTableInfo.length;
	}

	// ---------- HTTP ----------
	private String netUrl(IPConst type) {
		// Adds the area, the number id, the session id passed through CAgEncrypt.getMD5Text, and
		// datatype=json to the base URL of the request type.
		return type.getUrl() + "&areaid=" + areaid + "&numid=" + lobbyPlayerData.numid + "&sessionid="
				+ CAgEncrypt.getMD5Text(lobbyPlayerData.sessionid) + "&datatype=json";
	}

	public void netTaskList() {
		NetManager.getInstance().netGet(IPConst.TASK_LIST, 0, netUrl(IPConst.TASK_LIST), mINetCallBack);
	}

	public void reqIBeiProductList() {
		NetManager.getInstance().netGet(IPConst.IBEI_PRODUCTS, 0, netUrl(IPConst.IBEI_PRODUCTS), mINetCallBack);
	}

	/**
	 * Runs on whatever thread NetManager calls back on. The MATCH_APPLY flag is cleared before the
	 * null check, so a failed request does not leave the check stuck. A null result means the
	 * network failed.
	 */
	private void onNetResult(IPConst type, int tag, String result) {
		CLog.i(type + " --> " + result);
		if (type == IPConst.MATCH_APPLY) {
			isCheckingUserApplyInfo = false;
		}
		if (result == null) {
			showDialogNoNet();
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// A missing code counts as -1, and missing data counts as an empty list.
			int code = json.optInt("code", -1);
			String message = json.optString("message");
			JSONArray data = json.optJSONArray("data");
			int n = data == null ? 0 : data.length();
			LobbyScreen lobby = lobby();
			switch (type) {
			case GO_GOLDEGG:
				showMsgBox(null, message);
				updateAnimConfig(4, 1);
				break;
			case TASK_LIST:
				Vector<String[]> tasks = new Vector<String[]>();
				for (int i = 0; i < n; i++) {
					JSONObject o = data.getJSONObject(i);
					// Each task becomes [name, reward, state]. The list is swapped in whole, so
					// readers never see a half-built list.
					tasks.add(new String[] { o.optString("name"), o.optString("reward"), o.optString("state") });
				}
				mNewerCode = code;
				vTaskList = tasks;
				isChangePage = false;
				if (lobby != null) {
					lobby.netResultTaskList();
				}
				break;
			case MATCH_APPLY:
				if (code == 0) {
					IsCurrentUserApplyed = true;
					if (lobby != null) {
						lobby.enterMatchRoomAfterReg();
					}
				} else {
					showMsgBox(null, message);
				}
				break;
			case IBEI_PRODUCTS:
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < n; i++) {
					names.add(data.getJSONObject(i).optString("name"));
				}
				iBeiProducts = names;
				break;
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged, and no state is changed past the point of failure.
			CLog.e(type + " json error " + e);
		}
	}

	// ---------- Socket ----------
	private static Socket connect(String ip, int port) {
		if (ip == null) {
			return null;
		}
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(ip, port), 5000);
			return s;
		} catch (IOException e) {
			CLog.e("connect " + ip + ":" + port + " " + e);
			return null;
		}
	}

	// gen >= 0: 仅当其间没有 closeSocket() 时接上
	private synchronized boolean attach(final Socket s, int gen) {
		// With a stale generation the new socket is closed and rejected. Otherwise, under the
		// lock, the previous link is closed (which bumps linkGen) and the new stream becomes
		// current. linkServer passes -1, which always attaches.
		final BufferedReader in;
		try {
			if (s == null || (gen >= 0 && gen != linkGen)) {
				if (s != null) {
					s.close();
				}
				return false;
			}
			closeSocket();
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out = s.getOutputStream();
			socket = s;
		} catch (IOException e) {
			CLog.e("attach " + e);
			return false;
		}
		Thread reader = new Thread(() -> {
			try {
				String line;
				// The reader stops at end of stream, or once this socket is no longer current.
				// Closing the socket also makes readLine throw, so readers of replaced links exit
				// instead of feeding handleLine.
				while ((line = in.readLine()) != null && s == socket) {
					handleLine(line);
				}
			} catch (IOException e) {
			}
			CLog.i("socket end " + s.getPort());
		}, "reader");
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	public boolean linkServer(String ip, int port) {
		// The connect blocks the calling thread for up to 5 s.
		return attach(connect(ip, port), -1);
	}

	public synchronized void closeSocket() {
		// The counter is bumped first, so a connect still in flight sees a mismatch when it tries
		// to attach.
		linkGen++;
		Socket s = socket;
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Fields are joined with tabs and ended with a newline in UTF-8, so send("SIT", 3, 2, "")
	 * sends "SIT\t3\t2\t\n". The stream is taken at call time, and with no link the message is not
	 * sent.
	 */
	private void send(Object... fields) {
		StringBuilder sb = new StringBuilder();
		for (Object f : fields) {
			sb.append(sb.length() > 0 ? "\t" : "").append(f);
		}
		CLog.i("send " + sb);
		final OutputStream o = out;
		final byte[] b = (sb + "\n").getBytes(StandardCharsets.UTF_8);
		if (o != null) {
			sender.execute(() -> {
				try {
					o.write(b);
					o.flush();
				} catch (IOException e) {
					CLog.e("send " + e);
				}
			});
		}
	}

	/**
	 * Step 0 disconnects and returns to the start screen. Step 1 sends LOGIN on an already linked
	 * socket. Step 2 runs after ROOMEND and opens the lobby.
	 */
	public void GotoLobbyStep(int step) {
		if (step == 0) {
			closeSocket();
			changeState(0, false);
		} else if (step == 1) {
			send("LOGIN", username, password, areaid, String.join(",", gamenodeid));
		} else if (step == 2) {
			maxConnectTime = 0;
			changeState(2, false);
		}
	}

	/**
	 * Step 0 leaves the room link and resets the selection. Step 1 sends ENTER with the number id,
	 * the session decoded as GBK, and the room id, and it needs curRoom to be set.
	 */
	public void GotoGuanDanLobbyStep(int step) {
		if (step == 0) {
			closeSocket();
			linkType = 0;
			maxConnectTime = 0;
			iRoomSelected = -1;
			hideProgressBar();
		} else if (step == 1) {
			send("ENTER", lobbyPlayerData.numid, new String(lobbyPlayerData.sessionid, GBK), curRoom.roomid);
		}
	}

	public void loginToGuandanTableListLobby() {
		// iRoomSelected must be a valid index into gameRoomList.
		final TreeNode node = gameRoomList.get(iRoomSelected);
		if (!isGettingUserInfo) {
			maxConnectTime = System.currentTimeMillis() + 30 * 1000;
		}
		// The generation is captured before the thread starts. If closeSocket runs in the
		// meantime, for example from stopGetUserInfo, attach throws the new socket away and no
		// error is shown.
		final int gen = linkGen;
		new Thread(() -> {
			Socket s = connect(node.ip, Integer.parseInt(node.port));
			if (attach(s, gen)) {
				linkType = 1;
				curRoom = node;
				GotoGuanDanLobbyStep(1);
			} else if (s == null && gen == linkGen) {
				hideProgressBar();
				showMsgBox(null, "连接房间失败，请稍后重试。");
				isGettingUserInfo = false;
				iRoomSelected = -1;
			}
		}).start();
	}

	public void stopGetUserInfo(boolean b) {
		isGettingUserInfo = false;
		closeSocket();
		iRoomSelected = -1;
	}

	public void endLobbyLoginFail() {
		GotoGuanDanLobbyStep(0);
	}

	public void requestSitOnSeat(int tableId, int seat, String pwd) {
		send("SIT", tableId, seat, pwd == null ? "" : pwd);
	}

	public void requestQuickStartInTableListScreen() {
		send("QUICK");
	}

	public void requestCreateVipBox(String name, int level, String pwd) {
		send("CREATE", name, level, pwd);
	}

	public void playerInGameStandup() {
		send("STANDUP");
	}

	/**
	 * A size of 0 returns the full encoding. Otherwise the bytes are padded with zeros or cut to
	 * size, so "ab" with size 4 gives {'a','b',0,0}, which Define.getString reads back.
	 */
	private static byte[] gbk(String s, int size) {
		byte[] b = s.getBytes(GBK);
		return size == 0 ? b : Arrays.copyOf(b, size);
	}

	// 放入或移出座位 (按 m_tableorder/m_sitorder)
	private void seat(PlayerInfo p, boolean in) {
		TableInfo[] tables = allTableInfo;
		// Table and seat numbers are 1-based, and anything out of range is ignored. Removal clears
		// a seat only if it still holds this player, so a player who already took that seat is
		// kept.
		if (tables != null && p.m_tableorder > 0 && p.m_tableorder <= tables.length && p.m_sitorder > 0) {
			PlayerInfo[] seats = tables[p.m_tableorder - 1].getPlayersInfo();
			if (in) {
				seats[p.m_sitorder - 1] = p;
			} else if (seats[p.m_sitorder - 1] == p) {
				seats[p.m_sitorder - 1] = null;
			}
		}
	}

	private void handleLine(String line) {
		CLog.i("recv " + line);
		// A limit of -1 keeps trailing empty fields. Any missing field, bad number or bad index
		// throws a RuntimeException, which is caught per line so the reader keeps going.
		String[] f = line.split("\t", -1);
		LobbyScreen lobby = lobby();
		try {
			switch (f[0]) {
			// Fields 1 to 9 fill the session data, 10 and 11 replace the saved credentials, and 13
			// sets yb. The room list is emptied for the ROOM lines that follow.
			case "LOGINOK":
				LobbyPlayerData d = lobbyPlayerData;
				d.numid = Integer.parseInt(f[1]);
				d.userid = gbk(f[2], 64);
				d.sessionid = gbk(f[4], 0);
				d.vip = Integer.parseInt(f[5]);
				d.onlinetime = Integer.parseInt(f[6]);
				d.breaktime = Integer.parseInt(f[7]);
				d.lastleavetime = Long.parseLong(f[8]);
				d.protecturl = gbk(f[9], 256);
				d.flag = 0;
				curUsernickname = f[3];
				username = f[10];
				password = f[11];
				saveCurUsrData();
				if ("1".equals(f[12])) {
					Register1Frame.isShowed = true;
				}
				myPropsData.yb = Integer.parseInt(f[13]);
				synchronized (gameRoomList) {
					gameRoomList.clear();
				}
				roomMap.clear();
				break;
			case "ROOM":
				TreeNode node = new TreeNode();
				node.roomid = f[1];
				node.gameID = f[2];
				node.name = f[3];
				node.ip = f[4];
				node.port = f[5];
				node.roommode = f[6];
				node.maxplayers = Integer.parseInt(f[7]);
				node.roommoderule = f[8];
				// Rooms are added under the list's lock, which is the same lock used for clearing
				// it.
				synchronized (gameRoomList) {
					gameRoomList.add(node);
				}
				break;
			case "ROOMEND":
				GotoLobbyStep(2);
				break;
			case "LOGINFAIL":
				maxConnectTime = 0;
				StartScreen.isLoginFailed = true;
				// The credentials are cleared in memory. TT builds, and builds without the start
				// screen, show dialog 6, whose OK quits the app.
				username = "";
				password = "";
				if (Define.isTTVersion || !Define.isShowStartScreen) {
					showSystemDialog(null, f[1], "确定", null, (byte) 6);
				} else {
					showMsgBox(null, f[1]);
					GotoLobbyStep(0);
				}
				break;
			case "BROADCAST":
				BroadScrollPanel.getInstance().addMessage(f[1]);
				break;
			case "TABLECOUNT":
				// A new room resets every player and rebuilds the table array for this count.
				tableCount = Integer.parseInt(f[1]);
				allPlayerInfo.clear();
				allTableInfo = null;
				createTableInfoArray();
				break;
			case "TABLE":
				// Table ids are 1-based indexes into allTableInfo.
				TableInfo t = allTableInfo[Integer.parseInt(f[1]) - 1];
				t.m_HavePWD = Integer.parseInt(f[2]);
				t.m_SeeRule = gbk(f[3], 256);
				t.m_GameRule = gbk(f[4], 256);
				break;
			case "PLAYER":
			case "LEAVE":
				int brandid = Integer.parseInt(f[1]);
				int numid = Integer.parseInt(f[2]);
				String key = PlayerInfo.getKey(brandid, numid);
				PlayerInfo p = allPlayerInfo.get(key);
				// PLAYER and LEAVE both unseat the existing record first, so a player who moves
				// does not stay in the old seat.
				if (p != null) {
					seat(p, false);
				}
				if (f[0].equals("LEAVE")) {
					allPlayerInfo.remove(key);
				} else {
					if (p == null) {
						p = new PlayerInfo();
						p.m_brandid = brandid;
						p.m_numid = numid;
						allPlayerInfo.put(key, p);
					}
					p.m_nickname = f[3];
					p.m_gold = Integer.parseInt(f[4]);
					p.m_tableorder = Integer.parseInt(f[5]);
					p.m_sitorder = Integer.parseInt(f[6]);
					seat(p, true);
				}
				if (lobby != null) {
					lobby.updateVipBox();
				}
				break;
			case "ENTEROK":
				maxConnectTime = 0;
				// The own record is matched by number id, and if there are several matches the
				// last one wins.
				for (PlayerInfo pi : allPlayerInfo.values()) {
					if (pi.m_numid == lobbyPlayerData.numid) {
						myPlayerInfo = pi;
					}
				}
				if (isGettingUserInfo) {
					stopGetUserInfo(false);
				} else if (isEnterByQuicKStart) {
					requestQuickStartInTableListScreen();
				} else {
					hideProgressBar();
					if (lobby != null) {
						lobby.turnToVipBoxFrame();
					}
				}
				break;
			case "ENTERFAIL":
				showMsgBox(null, f[1]);
				GotoGuanDanLobbyStep(0);
				break;
			case "SITOK":
				hideProgressBar();
				break;
			case "SITFAIL":
				// Up to two retries are made while quickstartlinkcount is 0 or 1. Each retry
				// leaves the room and flags update to call quickStart2 again.
				if (isBigRoomQuickStart && isEnterByQuicKStart && quickstartlinkcount < 2) {
					quickstartlinkcount++;
					GotoGuanDanLobbyStep(0);
					// 在游戏循环里重试: 大厅每帧才重新允许按键
					quickRetry = true;
				} else {
					hideProgressBar();
					showMsgBox(null, f[1]);
				}
				break;
			default:
				// Unknown commands are kept whole for screens to read.
				synchronized (serverToClientMessageList) {
					serverToClientMessageList.add(line);
				}
			}
		} catch (RuntimeException e) {
			CLog.e("bad line " + line + " " + e);
		}
	}
}
