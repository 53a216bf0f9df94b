package app.network.api

import com.lansabex.brity.drive.network.base.ServerType

object ServerConfig {

	/**
	 * Process-wide and mutable; DEV until something assigns another value.
	 */
	var serverType: ServerType = ServerType.DEV
}
