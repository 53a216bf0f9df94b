package e.g.a.a.g.passcode

/** Marks an activity that belongs to the sign-in and lock flow itself. */
interface PasscodeMarkerExt
