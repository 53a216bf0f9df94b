package app.network.api

/** The name most callers use for [RetrofitManager]. */
typealias ApiClientFactory = RetrofitManager
