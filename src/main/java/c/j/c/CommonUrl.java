/*
 * Server endpoints, each built by appending a path segment to the walltone base address; all are
 * compile-time constants.
 */
package c.j.c;

public class CommonUrl {
	// 基本地址
	 public static final String BASE_URL =
	 "http://www.wallpaper-server.example:8080/walltone";
	 
	 public static final String SERVER_URL = "http://www.wallpaper-server.example:8080/";

	/**
	 * The base has no trailing slash, so every suffix begins with one.
	 */
	public final static String GET_CATEGORY_TONES = BASE_URL
			+ "/GetCategoryTones";

	public final static String GET_CATEGORY_INFO = BASE_URL
			+ "/getCategoryInfo";

	public final static String GET_TONE_CATEGORY_INFO = BASE_URL
			+ "/getToneCategoryInfo";

	public final static String GET_CATEGORY_IMAGES = BASE_URL
			+ "/GetCategoryImages";
}
