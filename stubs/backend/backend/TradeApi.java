// Stands in for the app server's device trade endpoints: sell, buy, lease, rent wanted, sticker ads (area 7).
package backend;

public class TradeApi {
	static void register() {
	}
}
