package unnamed

/** Reads the signed-in user out of a session cookie header ("name=value; name=value"). */
object CookieDecoder {

    /** The ds_user_id value, or "" when the cookie has none. */
    fun decode(cookie: String): String =
        cookie.split(";").map { it.trim() }
            .firstOrNull { it.startsWith("ds_user_id=") }?.substringAfter("=") ?: ""
}
