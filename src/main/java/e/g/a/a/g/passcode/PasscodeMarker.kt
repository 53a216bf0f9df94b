package e.g.a.a.g.passcode

/** Marks an activity that the passcode lock screen is not shown over. */
interface PasscodeMarker
