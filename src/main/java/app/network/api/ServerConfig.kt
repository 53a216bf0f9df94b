package app.network.api

import com.lansabex.brity.drive.network.base.ServerType

object ServerConfig {

	/**
	 * Process-wide and mutable; DEV until something assigns another value.
	 */
	var serverType: ServerType = ServerType.DEV

	/** Base URL of the server: the system property server.url when set (e.g. a local stand-in), else the given host. */
	fun baseUrl(host: String = "https://m.files.example"): String = System.getProperty("server.url") ?: host
}
