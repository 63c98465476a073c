/*
 * Header view for the profile page: it inflates its layout, binds the child views once in init,
 * and repaints them each time upData receives a profile bean. Taps on the notify icon go to the
 * mIntoSysMsg callback set by the host. The account switch button clears the user, finishes the
 * hosting activity and then fires the login-exit listener. A red count badge sits on the notify
 * frame only when the bean reports unread messages.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.badge_view.Badge
import com.sellalia.shipper.assister.funs.assem.badge_view.QBadgeView
import com.sellalia.shipper.assister.funs.particle.JssSpannableString
import com.sellalia.shipper.assister.funs.particle.netUrl
import com.sellalia.shipper.assister.shipper.Shipper

class ProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The host sets this before the user taps the notify icon; if it is null, the tap does
     * nothing.
     */
    var mIntoSysMsg: (() -> Unit)? = null

    private lateinit var mUserAvatar: ImageView
    private lateinit var mInfoWage: TextView
    private lateinit var mInfoUserName: TextView
    private lateinit var mInfoUserAccount: TextView
    private lateinit var mNotify: ImageView
    private lateinit var mProfileBag: ImageView
    private lateinit var mAccountSwitch: TextView

    private var mBadge: Badge? = null
    private var mProfileBean: UserProfileBean? = null

    /**
     * bindView must run after inflate, because the click listeners below read the lateinit fields
     * and would throw if those were still unassigned.
     */
    init {
        inflate(context, R.layout.shipper_profile_header_view, this)
        bindView()

        mNotify.setOnClickListener {
            mIntoSysMsg?.invoke()
        }
        mAccountSwitch.setOnClickListener {
            switchAccount()
        }
    }

    /**
     * The view's context must be an Activity, or the casts throw ClassCastException. The user is
     * cleared before the activity finishes, and the exit listener runs last, only if one is
     * registered.
     */
    private fun switchAccount() {
        Shipper.userEvent().userClear(context as Activity, false)
        ActivityUtils.finishActivity(context as Activity)
        Shipper.userEvent().userLoginExit?.onLoginExit()
    }


    private fun bindView() {
        mUserAvatar = findViewById(R.id.mUserAvatar)
        mInfoWage = findViewById(R.id.mInfoWage)
        mInfoUserName = findViewById(R.id.mInfoUserName)
        mInfoUserAccount = findViewById(R.id.mInfoUserAccount)
        mNotify = findViewById(R.id.mNotify)
        mProfileBag = findViewById(R.id.mProfileBag)
        mAccountSwitch = findViewById(R.id.mAccountSwitch)
    }

    /**
     * A null response still runs to the end: images get empty URLs, any badge is hidden, the
     * amount falls back to 0.00, and the name and account fields go blank.
     */
    fun upData(response: UserProfileBean?) {
        mProfileBean = response
        mUserAvatar.netUrl(response?.userAvatarImages ?: "")
        mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
        mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")
        // Any badge from an earlier call is hidden first, so a repeated update never shows an old
        // count. A new badge is built only for a positive count: 3 unread shows 3, while 0 leaves
        // the old badge hidden.
        mBadge?.hide(false)
        if ((response?.messageNum ?: 0) > 0) {
            mBadge = QBadgeView(context)
                .setBadgeNumber(response?.messageNum ?: 0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14F, 0F, true)
                .setBadgePadding(4F, true)
                .setBadgeGravity(Gravity.START or Gravity.TOP)
                .setBadgeBackgroundColor(
                    ContextCompat.getColor(
                        Shipper.getContext(),
                        R.color.shipper_cs_FF0000
                    )
                )
                .bindTarget(findViewById<View>(R.id.mNotifyFrame))
        }

        // A tab joins the amount and the currency, and only the amount part is passed to first
        // before bold is applied.
        val money = mProfileBean?.money ?: "0.00"
        mInfoWage.text = JssSpannableString(context, "${money}\t${mProfileBean?.currency}")
            .first(money)
            .bold()
        mInfoUserName.text = mProfileBean?.nick ?: ""
        mInfoUserAccount.text = mProfileBean?.uid ?: ""
    }

}
