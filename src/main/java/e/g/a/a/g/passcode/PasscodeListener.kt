package e.g.a.a.g.passcode

/** What the SSO agent reports about the passcode and the sign-in state. */
interface PasscodeListener {
    fun onPasscodeChange(id: String, pw: String)

    fun onPasscodeEnabled(enabled: Boolean)

    fun onPasscodeInput(appToken: String)

    fun onPasscodeRequired(required: Boolean)

    fun onPasscodeVisible(visible: Boolean)
}
