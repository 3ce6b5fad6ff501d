/*
 * Holds one list item as mutable state: a check flag kept as an int and two strings, starting at 0
 * and empty and changed only through setters.
 */
package jp.eldeza.apli.anylistforyakitori;

// 項目（チェック、項目名、項目内容）
public class Koumoku {

	// チェック（1:チェックあり、0:チェックなし）
	private int check = 0;
	// 項目名
	private String koumokuMei = "";
	// 項目内容
	private String koumokuNaiyou = "";

	public int getCheck() {
		return check;
	}

	/**
	 * Any int is stored as given; the field comment names only 1 and 0.
	 */
	public void setCheck(int check) {
		this.check = check;
	}

	public String getKoumokuMei() {
		return koumokuMei;
	}

	public void setKoumokuMei(String koumokuMei) {
		this.koumokuMei = koumokuMei;
	}

	public String getKoumokuNaiyou() {
		return koumokuNaiyou;
	}

	public void setKoumokuNaiyou(String koumokuNaiyou) {
		this.koumokuNaiyou = koumokuNaiyou;
	}
}
