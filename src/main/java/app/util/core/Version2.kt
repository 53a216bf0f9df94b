package app.util.core

/**
 * Represents a version made of major, minor and patch components.
 *
 * @property major version segment
 * @property minor version segment
 * @property patch version segment
 */
class Version2(val major: Int, val minor: Int, val patch: Int) : Comparable<Version2> {


    /**
     * Version code (the major version segment has the biggest weight)
     */
    val code: Int

    init {
        // Each segment must fit in 8 bits so the shifted segments in code never overlap.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }

        // For example, 1.7.10 gives 65536 + 1792 + 10 = 67338.
        code = (major shl 16) + (minor shl 8) + patch
    }

    companion object {

        val SUPPORTED = Version2(1, 7, 10)
    }

    override fun compareTo(other: Version2): Int {
        // Subtraction cannot overflow, because code is at most 0xFFFFFF.
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version2) return false
        // Comparing codes is enough, since the range check makes each code unique to one version.
        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
