/*
 * Event hooks that each write a single info line through CLog: a fixed tag followed by the
 * arguments joined with spaces. Nothing else is recorded, stored or sent. The GamePlayState
 * parameter is passed to most methods but is not used in building the line.
 */
package util;

import game.app.GamePlayState;

import system.CLog;

public class TData {
	public static void onTalkingDataEvent(String id, String label, String value) {
		CLog.i("TData event " + id + " " + label + " " + value);
	}

	/**
	 * Null strings show up as "null", because the line is built by string concatenation.
	 */
	public static void gameLogin(GamePlayState g, int code, String msg, String where) {
		CLog.i("TData login " + code + " " + msg + " " + where);
	}

	public static void gameCannelLogin(GamePlayState g) {
		CLog.i("TData cancel login");
	}

	public static void gameLoginRoom(GamePlayState g, String room, int code, String msg) {
		CLog.i("TData room " + room + " " + code + " " + msg);
	}

	public static void gameLoginRoomWithEvent(GamePlayState g, String event, int code, String msg) {
		CLog.i("TData room event " + event + " " + code + " " + msg);
	}

	public static void gameMoneyBag(GamePlayState g, String to) {
		CLog.i("TData money bag " + to);
	}

	public static void gameActivity(GamePlayState g) {
		CLog.i("TData activity");
	}

	public static void gameRechargeShop(GamePlayState g, String from) {
		CLog.i("TData recharge " + from);
	}

	public static void gameFriend(GamePlayState g) {
		CLog.i("TData friend");
	}

	public static void gameNewPlayerTask(GamePlayState g, int code, String msg) {
		CLog.i("TData task " + code + " " + msg);
	}

	public static void gamePersonCenter(GamePlayState g) {
		CLog.i("TData person center");
	}

	public static void gameSign(GamePlayState g, int code, String msg) {
		CLog.i("TData sign " + code + " " + msg);
	}

	public static void gameLogout(GamePlayState g) {
		CLog.i("TData logout");
	}
}
