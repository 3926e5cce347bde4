// Stands in for the app server's oil-order, station and oil-price endpoints (area 6).
package backend;

public class OilApi {
	static void register() {
	}
}
