/*
 * A screen with no layout that routes according to the hide-mode flag and then closes itself. When
 * hide mode is on, it opens the calculator screen. Otherwise resetTaskStack prunes the app's extra
 * tasks and restarts at the splash screen when only the caller would remain. Other activities can
 * also call resetTaskStack, and it always finishes the activity it is given.
 */
package com.hy.gb.pelsania.settings.hide

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.hy.gb.pelsania.settings.calculator.CalculatorActivity
import com.hy.gb.pelsania.splash.SplashActivity
import com.hy.gb.pelsania.utils.StatusBarUtils

class FakeHomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null flag value counts as hide mode being off.
        if (StatusBarUtils.hideModeState.value == true) {
            val intent = Intent(this, CalculatorActivity::class.java)
            startActivity(intent)
        } else {
            resetTaskStack(this)
        }
        // Finishing in both branches keeps this routing screen out of the back stack.
        finish()
    }

    companion object {
        // Removes the extra app tasks and relaunches the splash screen when only one activity is left.
        fun resetTaskStack(from: Activity) {
            val activityManager = from.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskList = activityManager.appTasks

            if (taskList.size > 1) {
                // The loop starts at index 1, so the first task is always kept. Later tasks are
                // removed if hide mode is on, or if their base intent carries no MIME type.
                for (i in 1 until taskList.size) {
                    if (StatusBarUtils.hideModeState.value == true || taskList[i].taskInfo.baseIntent.type == null) {
                        taskList[i].finishAndRemoveTask()
                    }
                }
            }
            // This reads the task list taken before the removals. If the first task holds only one
            // activity (the caller), the splash screen is started so that finishing the caller
            // does not leave the app without a screen.
            if (taskList[0].taskInfo.numActivities == 1) {
                val intent = Intent(from, SplashActivity::class.java)
                from.startActivity(intent)
            }

            from.finish()
        }
    }
}
