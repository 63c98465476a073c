/*
 * Keeps one lazily created holder for the current AuthUser. Assigning a non-null user calls
 * refreshToken on it at once.
 */
package com.sellalia.shipper.assister.funs.models

import kotlin.jvm.JvmStatic

class PlayLoginModelHolder private constructor() {

    var logInUser: AuthUser? = null
        set(value) {
            field = value

            // The safe call means assigning null just clears the user without any refresh.
            field?.refreshToken()
        }

    companion object {
        private var mHolder: PlayLoginModelHolder? = null

        @JvmStatic
        fun getInstance(): PlayLoginModelHolder {
            if (mHolder != null) {
                return mHolder!!
            }

            PlayLoginModelHolder().let {
                mHolder = it

                return it
            }
        }
    }

}
