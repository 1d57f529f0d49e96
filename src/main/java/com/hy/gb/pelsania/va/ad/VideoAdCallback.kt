package com.hy.gb.pelsania.va.ad

/** Told by the host whether the video ad it was asked for was shown. */
fun interface VideoAdCallback {
    fun onAdEnd(isShowSuccess: Boolean)
}
