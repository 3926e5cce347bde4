// Stands in for the app server's discovery circle, comment and rating endpoints (area 8).
package backend;

public class CircleApi {
	static void register() {
	}
}
