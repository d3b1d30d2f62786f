package c.j.b;

/**
 * A ring category, parsed by Gson from getToneCategoryInfo.
 */
public class RingCategory {
	private int code;
	private String name;

	public int getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
}
