/*
 * Concrete BaseApiCaller with nothing added; the companion creates one lazily.
 */
package app.data.repository

class PlainApiCaller:BaseApiCaller()
