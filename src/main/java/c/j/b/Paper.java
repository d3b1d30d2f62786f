package c.j.b;

/**
 * A wallpaper of a category, parsed by Gson from GetCategoryImages. The saved-wallpapers screen
 * also uses it for a file name and its check state.
 */
public class Paper {
	private String wPath;
	private String name;
	private boolean check;

	public String getwPath() {
		return wPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
}
