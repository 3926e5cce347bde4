package cn.com.renrovan.beans;

/**
 * Simple holder for a title and a snippet text.
 */
public class Data {

	/**
	 * Both fields are public and can be changed directly; getTitle is only a convenience.
	 */
	public String snippet;
	public String title;

	/**
	 * Creates a Data object with the given title and snippet.
	 */
	public Data(String title, String snippet) {
		this.snippet = snippet;
		this.title = title;
	}

	/**
	 * @return The title.
	 */
	public String getTitle() {
		return title;
	}

}
