// Stand-in for the Twitter, LINE and TikTok sign-in SDKs, which are sign-in services that are not
// served. A sign-in answers "cancelled" (null) unless a test's own call gave an identity first.
package signin

object SignInStandIn {
    class Identity(val id: String, val name: String)

    private val mGiven = HashMap<String, Identity>()

    /** A test's own call: the next sign-in with this vendor answers this identity. */
    @JvmStatic
    fun giveIdentity(vendor: String, id: String, name: String) {
        mGiven[vendor] = Identity(id, name)
    }

    /** The identity given for the vendor, used once; null means the player cancelled. */
    @JvmStatic
    fun signIn(vendor: String): Identity? = mGiven.remove(vendor)

    @JvmStatic
    fun signOut(vendor: String) {
        mGiven.remove(vendor)
    }
}
