package cn.com.renrovan.beans;

public class Score {
	/**
	 * Both values are strings, read-only, starting as "".
	 */
	private String score = "";
	private String cnt = "";

	public String getScore() {
		return score;
	}

	public String getCnt() {
		return cnt;
	}
}
