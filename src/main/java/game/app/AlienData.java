/*
 * Holds one static flag, false at start, for a launch by another application.
 */
package game.app;

public class AlienData {
	// 由其他应用拉起 (本程序不支持)
	public static boolean isLaunchFromAlien = false;
}
