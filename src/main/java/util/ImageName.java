/*
 * Holds one shared constant array of three image resource ids.
 */
package util;

public class ImageName {
	public static final int[] TASK_LIGHT_RESIDS = { 100, 101, 102 };
}
