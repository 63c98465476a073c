package com.sellalia.shipper.assister.funs.models

class PlayConsHolder private constructor() {

    var config: PlayConsBean? = null

    companion object {
        private var mHolder: PlayConsHolder? = null

        /**
         * Created on first call; later calls return the same instance, whose config is null until
         * set.
         */
        fun getInstance(): PlayConsHolder {
            if (mHolder != null) {
                return mHolder!!
            }

            PlayConsHolder().let {
                mHolder = it
                return it
            }
        }
    }

}
