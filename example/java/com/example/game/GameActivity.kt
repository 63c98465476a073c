/*
 * Asks the SDK for a login as soon as the activity is created, and keeps the reported user in
 * loginResult.
 */
package com.example.game

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.sellalia.shipper.assister.shipper.Shipper

/** The example game's activity: it asks the SDK to log the player in, as a game does. */
class GameActivity : Activity() {
    var loginResult: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // loginResult stays null until the SDK calls this lambda.
        Shipper.userEvent().onLogin(this) { user ->
            loginResult = user
            Log.i("GameActivity", "logged in: $user")
        }
    }
}
