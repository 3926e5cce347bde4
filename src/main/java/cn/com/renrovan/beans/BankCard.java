/*
 * Holds a bank card record read through getters only, with each field defaulting to an empty
 * string.
 */
package cn.com.renrovan.beans;

public class BankCard {
	private String card_id = "";
	private String bank_id = "";
	private String card_num = "";

	public String getCard_id() {
		return card_id;
	}

	public String getBank_id() {
		return bank_id;
	}

	public String getCard_num() {
		return card_num;
	}
}
