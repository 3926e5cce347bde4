// Stands in for the app server's notice, voucher, points, wallet and bank card endpoints (area 9).
package backend;

public class MineApi {
	static void register() {
	}
}
