/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * The list of areas whose endpoints the stand-in serves: one line per area, each area in its own class.
 */
package portal;

final class Areas {

	private Areas() {
	}

	static void registerAll(PortalServer server) {
		LoginEndpoints.register(server);
		ShellEndpoints.register(server);
		ContactsEndpoints.register(server);
		BusinessEndpoints.register(server);
		WebviewEndpoints.register(server);
		PublishEndpoints.register(server);
		OrgVoteEndpoints.register(server);
		ForumEndpoints.register(server);
		MeEndpoints.register(server);
		ModulesEndpoints.register(server);
		CampusEndpoints.register(server);
	}
}
