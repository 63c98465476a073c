/*
 * A bottom popup that shows one image from imgUrl with a close button, and on dismiss calls
 * hideSysUI on the host when it is an AppCompatActivity.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.lxj.xpopup.core.BottomPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.particle.netUrl

class ImgPreviewPop(context: Context) : BottomPopupView(context),View.OnClickListener{

    /**
     * Read only once, in onCreate, so it must be set before the popup is shown, and later changes
     * are not applied.
     */
    var imgUrl = ""

    override fun getImplLayoutId(): Int {
        return R.layout.shipper_img_preview_pop
    }

    override fun onClick(v: View?) {
        // Only mClose is wired to this listener, so any other id falls through the when with no
        // action.
        when(v?.id){
            R.id.mClose -> dismiss()
        }
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.mClose).setOnClickListener(this)

        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
    }

    override fun onDismiss() {
        super.onDismiss()

        if (activity is AppCompatActivity){
            (activity as AppCompatActivity).hideSysUI()
        }
    }
}
