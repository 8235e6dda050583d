/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * One endpoint: reads the request from the Call and answers through it.
 */
package portal;

public interface Handler {
	void handle(Call call) throws Exception;
}
