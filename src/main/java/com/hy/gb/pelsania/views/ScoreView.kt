/*
 * Shows a score as five star images inflated from layout_score; setScore counts two points per
 * star and draws each star solid, half or outlined.
 */
package com.hy.gb.pelsania.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.hy.gb.pelsania.R

class ScoreView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var stars: ArrayList<ImageView>
    private var score: Float = 0f
    init {
        LayoutInflater
            .from(context)
            .inflate(R.layout.layout_score, this, true)
        stars = ArrayList<ImageView>()
        stars.add(findViewById(R.id.iv_start1))
        stars.add(findViewById(R.id.iv_start2))
        stars.add(findViewById(R.id.iv_start3))
        stars.add(findViewById(R.id.iv_start4))
        stars.add(findViewById(R.id.iv_start5))
    }

    fun setScore(score: Float) {
        this.score = score
        var num = score / 2f
        var index = 0
        // The index guard caps the count at five solid stars, so scores above 10 show all solid.
        while (num >= 1f && index < stars.size) {
            stars.get(index).setImageResource(R.mipmap.ic_star_solid)
            num -= 1
            index++
        }
        // Rounds the leftover fraction. A score of 7 gives num 3.5: three solid stars, then a half
        // star since 0.5*10 is 5, then one outline. A score of 6.8 leaves 0.4 and gets two
        // outlines.
        if (index < stars.size && (num * 10f) % 10f >= 5f) {
            stars.get(index).setImageResource(R.mipmap.ic_star_half)
            index++
        }
        while (index < stars.size) {
            stars.get(index).setImageResource(R.mipmap.ic_star_stroke)
            index++
        }
    }
}
