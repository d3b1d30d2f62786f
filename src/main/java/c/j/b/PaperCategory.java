package c.j.b;

/**
 * A wallpaper category, parsed by Gson from getCategoryInfo. cPath is the cover image under the
 * server's walltone folder.
 */
public class PaperCategory {
	private int code;
	private String cName;
	private String cPath;

	public int getCode() {
		return code;
	}
	public String getcName() {
		return cName;
	}
	public String getcPath() {
		return cPath;
	}
}
