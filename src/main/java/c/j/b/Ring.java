package c.j.b;

public class Ring {
	private int id;
	private String wallpaperPath;
	private String name;
	private int downloadCount;
	private boolean isPlaying;
	private int level;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Accessors for wallpaperPath and downloadCount are named getwPath/setwPath and
	 * getDownBz/setDownBz; callers must use these names, not the field names.
	 */
	public String getwPath() {
		return wallpaperPath;
	}
	public void setwPath(String wallpaperPath) {
		this.wallpaperPath = wallpaperPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDownBz() {
		return downloadCount;
	}
	public void setDownBz(int downloadCount) {
		this.downloadCount = downloadCount;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	
	
	
}
