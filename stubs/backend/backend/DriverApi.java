// Stands in for the app server's operator grab and work endpoints (area 10).
package backend;

public class DriverApi {
	static void register() {
	}
}
