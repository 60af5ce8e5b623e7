/*
 * Holds a single static flag that tests reset to false before each run.
 */
package ui;

public class Register1Frame {
	// 本次登录注册了新账号
	public static boolean isShowed;
}
