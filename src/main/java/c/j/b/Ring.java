package c.j.b;

public class Ring {
	private int id;
	private String wallpaperPath;
	private String name;
	private int downBz;
	private boolean isPlaying;
	private int level;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * wallpaperPath is the key of the ring's file path in the server's JSON; its accessors are
	 * getwPath/setwPath, as Paper's.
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
		return downBz;
	}
	public void setDownBz(int downBz) {
		this.downBz = downBz;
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
