package com.lansabex.brity.drive.activity.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.lansabex.brity.drive.service.base.PassCodeService

/**
 *  앱 내부 화면이 아닌， 앱 외부 화면에서 앱 내부 화면을 조회해야 하는 경우，
 * 그 바로가기, ResumeActivity 를 바로가기로 실행：相当于app启动入口，经过这个中转，ResumeActivity会相应处理
 */
class ResumeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFontScale(resources.configuration, 1.0f)
        /*앱 내부에 메인화면으로 이동해야 하려면해당 값이 true 이다. dashboardactivity로 이동*/
        if (intent != null && intent.getBooleanExtra("extra_key_move_to_main", false)) {
            val intent = Intent()
            intent.setClassName("com.lansabex.brity.drive", "com.lansabex.brity.drive.activity.home.DashboardActivity")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } else if (intent != null && intent.getBooleanExtra("extra_key_sk", false)) {
            stopService(Intent(this, PassCodeService::class.java))
            Handler(Looper.getMainLooper()).post { android.os.Process.killProcess(android.os.Process.myPid()) }
        } else if (isTaskRoot) {
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            startActivity(intent)
        }
        finish()
    }
}
