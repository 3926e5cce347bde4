// Stands in for the app server's system endpoints: version check, feedback, red packet and the like (area 11).
package backend;

public class SystemApi {
	static void register() {
	}
}
