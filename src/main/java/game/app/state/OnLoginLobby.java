/*
 * Shows the lobby login screen and connects to the lobby server on a background thread. update()
 * advances the animation counters, starts one connect attempt per init() once the fade has ended,
 * and enforces a 30-second timeout. GamePlayState.maxConnectTime is the deadline shared by
 * update(), back() and the worker thread, and zero means no attempt is pending. Whichever of
 * success, failure, timeout or cancel comes first moves the game on, and the others see the zero
 * deadline and stop. init() must run before update() so that the deadline is set.
 */
package game.app.state;

import constant.Define;
import constant.enums.Qudao;

import game.app.Config;
import game.app.GamePlayState;
import game.app.GameState;

import java.util.ArrayList;

import library.ResManager;
import library.component.ActionListener;
import library.component.Component;
import library.component.ImageButton;
import library.opengles.CGraphics;
import library.touch.Touch;
import library.util.SystemUtil;

import system.CLog;
import system.Platform;

import util.DrawUtil;
import util.NetworkUtils;
import util.TData;

public class OnLoginLobby extends GameState {
	private ImageButton cancelButton;
	/**
	 * Spinner angle in degrees: it grows by 10 each update and goes back to 0 on reaching 360.
	 */
	private float rotation;

	private final int loading_max_resid = 358;
	
	/**
	 * Set as soon as the worker thread is started, so each init() starts at most one attempt.
	 */
	boolean isConnected;
	
	/**
	 * Runs 0 to 4 as render() sees it, choosing frames 354 to 358.
	 */
	private int loadIndex;
	/**
	 * Runs 0 to 39; render() divides it by 4 to step frames 344 to 353.
	 */
	private int animIndex;
	
	private float scale0;
	private float scale1;
	private float scale2;
	private float scale;

	private float scaleSpeed0;
	private float scaleSpeed1;
	private float scaleSpeed2;
	
	public OnLoginLobby(GamePlayState pState, int state) {
		super(pState, state);
		
		if(Define.currentQuDao == Qudao.KUANSHAN) {
		}
		
		isConnected = false;
		loadIndex = 0;
		animIndex = 0;
		// randomLong() & 7 is always 0 to 7, even for a negative long, so each start scale is 0 to
		// 1.75 in steps of 0.25.
		scale0 = (SystemUtil.randomLong()&7) / 4.0f;
		scale1 = (SystemUtil.randomLong()&7) / 4.0f;
		scale2 = (SystemUtil.randomLong()&7) / 4.0f;
		scale = 1.0f * Platform.scaleNumerator / Platform.scaleDenominator;

		scaleSpeed0 = 0.05f;
		scaleSpeed1 = 0.05f;
		scaleSpeed2 = 0.05f;
		
		// The TT version replaces the lobby address, area and node list with fixed values before
		// any attempt reads them.
		if (Define.isTTVersion) {
			GamePlayState.lobbyserver = "203.0.113.63";
			GamePlayState.lobbyport = 4102;
			GamePlayState.areaid = 3006;
			GamePlayState.gamenodeid.clear();
			GamePlayState.gamenodeid.add(String.valueOf(Define.currentQuDao.getGameNodeID()));
		}
	}

	@Override
	public void update(double timeInterval) {
		animIndex ++;
		if(animIndex >= 40) {
			animIndex = 0;
		}

		loadIndex ++;

		rotation += 10;
		if(rotation >= 360) {
			rotation = 0;
		}
		
		if(!isConnected && m_pGame.m_iFadeInOutFrame == 0) {
			// The threshold is 358 - 354 = 4, so the attempt starts on the first update after the
			// fade where loadIndex reaches 5.
			if(loadIndex > loading_max_resid - 354) {
				isConnected = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean success = false;
						// The configured server is tried first; the main version falls back to two
						// resolved hosts, and the first host that links wins.
						ArrayList<String> ipList = new ArrayList<String>();
						ipList.add(GamePlayState.lobbyserver);
						if(Define.currentQuDao.isMainVer()){
							ipList.add(NetworkUtils.getIPAddressForHostName("lobby1.example"));
							ipList.add(NetworkUtils.getIPAddressForHostName("lobby2.example"));
						}
						int port = GamePlayState.lobbyport;
						for (String tmpIp : ipList) {
							CLog.i("大厅链接  ip : "+ tmpIp + "   , port : " + port);
							success = m_pGame.linkServer(tmpIp, port);
							if (success) {
								// Keeps the working address so that later links use it.
								GamePlayState.lobbyserver = tmpIp;
								CLog.i("大厅链接成功  ip : "+ tmpIp + "   , port : " + port);
								break;
							}
						}
						if(GamePlayState.maxConnectTime == 0) {
							// The timeout in update() has already reported the failure, or back() ended the attempt.
							if(success) {
								m_pGame.closeSocket();
							}
							return;
						}
						if(success) {
							GamePlayState.linkType = 0;
							m_pGame.GotoLobbyStep(1);
						} else {
							CLog.i("login lobby error!");
							GamePlayState.maxConnectTime = 0;
							StartScreen.isLoginFailed = true;
							GamePlayState.username = "";
							GamePlayState.password = "";
							if(Define.isTTVersion || (!Define.isShowStartScreen)) {
								m_pGame.showSystemDialog(null, "服务器连接失败，请检查您的网络后重试。", 
										"确定", null, (byte) 6);
							} else {
								m_pGame.showMsgBox(null, "服务器连接失败，请检查您的网络后重试。");
								m_pGame.GotoLobbyStep(0);
							}
						}
					}
				}).start();
			}
		}
		if(loadIndex > loading_max_resid - 354) {
			loadIndex = 0;
		}
		
		// Each pulse scale first moves by 0.05, then swings by 0.08 between just above 2.0 and
		// just below 0.2.
		if(Define.currentQuDao == Qudao.KUANSHAN || Define.currentQuDao == Qudao.XUZHOU) {
			scale0 += scaleSpeed0;
			scale1 += scaleSpeed1;
			scale2 += scaleSpeed2;
			
			if(scale0 > 2.0f) {
				scaleSpeed0 = -0.08f;
			} else if(scale0 < 0.2f) {
				scaleSpeed0 = 0.08f;
			}
			
			if(scale1 > 2.0f) {
				scaleSpeed1 = -0.08f;
			} else if(scale1 < 0.2f) {
				scaleSpeed1 = 0.08f;
			}
			
			if(scale2 > 2.0f) {
				scaleSpeed2 = -0.08f;
			} else if(scale2 < 0.2f) {
				scaleSpeed2 = 0.08f;
			}
		}
		
		// The deadline has 10 ms of slack. Zeroing it first means that a worker finishing later
		// closes its socket and reports nothing.
		if(GamePlayState.maxConnectTime > 0 && System.currentTimeMillis() > GamePlayState.maxConnectTime + 10) {
			GamePlayState.maxConnectTime = 0;
			StartScreen.isLoginFailed = true;
			GamePlayState.username = "";
			GamePlayState.password = "";
			if(Define.isTTVersion || (!Define.isShowStartScreen)) {
				m_pGame.showSystemDialog(null, "连接服务器超时，请稍候重试。。", 
						"确定", null, (byte) 6);
			} else {
				m_pGame.showMsgBox(null, "连接服务器超时，请稍候重试。");
				m_pGame.GotoLobbyStep(0);
			}
			TData.onTalkingDataEvent("登录大厅失败", "原因", "连接超时");
			TData.gameLogin(m_pGame, -3, "连接超时", "大厅");
		}
	}

	@Override
	public void back() {
		// The worker closes a link that it makes after this, as after the timeout.
		GamePlayState.maxConnectTime = 0;
		if(Define.isTTVersion || (!Define.isShowStartScreen)) {
			m_pGame.pressDialogButton((byte) 6, true);
		} else {
			m_pGame.GotoLobbyStep(0);
		}
	}
	
	@Override
	public void render(CGraphics g) {
		if(Define.currentQuDao == Qudao.KUANSHAN) {
			g.drawInRect(0, 0, Platform.screenWidth, Platform.screenHeight, 369, 0);
		} else if(Define.currentQuDao.isMainVer()) {
			DrawUtil.drawEmptyBgFull(g, 366);
		} else {
			DrawUtil.drawEmptyBgFull(g, 366);
		}
		
		
		if(Define.currentQuDao == Qudao.KUANSHAN || Define.currentQuDao == Qudao.XUZHOU) {
			// The spinner turns only in the main version, outside these two channels.
			g.drawAtPoint(782, Platform.screenWidth/2, getScaleNum(115), 0, scale, 0, -1);
		} else {
			g.drawAtPoint(782, Platform.screenWidth/2, getScaleNum(85), Define.currentQuDao.isMainVer() ? rotation : 0, scale, 0, -1);
		}
		
		int[] rotatRect = ResManager.Instance().getRect(782);
		
		if(Define.currentQuDao != Qudao.KUANSHAN) {
			if(Define.currentQuDao == Qudao.LONGHU || Define.currentQuDao == Qudao.XUZHOU) {
				g.drawAtPoint(344 + animIndex/4, Platform.screenWidth/2, Config.Load_Rotat_Y, 0, scale, 0, -1);
			} else {
				// The y offset uses half of entry 3 of image 782's rect.
				g.drawAtPoint(344 + animIndex/4, Platform.screenWidth/2, getScaleNum(85 - rotatRect[3]/2 + 65), 0, scale, 0, -1);
			}
		}
		
		if(Define.currentQuDao.isMainVer()) {
			g.drawAtPoint(679, Platform.screenWidth/2, getScaleNum(180), 0, scale, 0, -1);
		} else if(Define.currentQuDao == Qudao.XUZHOU){
			g.drawAtPoint(678, Platform.screenWidth/2, (Config.Load_Rotat_Y + Config.Load_Lightline_Y)/2, 0, scale, 0, -1);
		}
		
		if(Define.currentQuDao != Qudao.GUANDANWANG) {
			g.drawAtPoint(354 + loadIndex, Platform.screenWidth/2, (Define.currentQuDao == Qudao.KUANSHAN || Define.currentQuDao == Qudao.XUZHOU) ? getScaleNum(227 + 8) : getScaleNum(227), 0, scale, 0, -1);
		}
		
		if(Define.currentQuDao == Qudao.KUANSHAN || Define.currentQuDao == Qudao.XUZHOU) {
			g.drawAtPoint(676, Platform.screenWidth/2 - getScaleNum(47), getScaleNum(145), 0, scale0, 0, -1);
			g.drawAtPoint(676, Platform.screenWidth/2 + getScaleNum(35), getScaleNum(130), 0, scale1, 0, -1);
			g.drawAtPoint(676, Platform.screenWidth/2 + getScaleNum(18), getScaleNum(198), 0, scale2, 0, -1);
		}
		
		super.paintComponent(g);
	}
	
	/**
	 * Multiplies before dividing, in ints. For example, with a 3/2 scale, 85 becomes 255 / 2 =
	 * 127, with the fraction dropped.
	 */
	private int getScaleNum(int num) {
		return Platform.scaleNumerator * num / Platform.scaleDenominator;
	}

	@Override
	public void init() {
		// Arms the shared deadline 30 seconds from now. This also lets the worker's zero check
		// tell a live attempt from an ended one.
		GamePlayState.maxConnectTime = System.currentTimeMillis() + 30 * 1000;
		isConnected = false;
		loadIndex = 0;
		// Sets the lobby player flag to -1 before the attempt starts.
		m_pGame.lobbyPlayerData.flag = -1;
		
		cancelButton = new ImageButton(72, 73);
		cancelButton.setPositionInMid(getScaleNum(30), (int)(Platform.globalVScale * 30));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerfermed(Component component) {
				// Cancelling runs the same path as the back key, then logs the cancel event.
				back();
				TData.onTalkingDataEvent("取消登录", null, null);
				TData.gameCannelLogin(m_pGame);
			}
		});
		addComponent(cancelButton);
	}

	@Override
	public void close() {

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
}
