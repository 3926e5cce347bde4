// Stands in for the app server's hire-order and device endpoints (area 5).
package backend;

public class MasterApi {
	static void register() {
	}
}
