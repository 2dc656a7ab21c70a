package com.sysator.cicada.login

import android.content.Context
import android.content.Intent
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity

/**
 * Hosts LoginFragment; the intent extras (show_90022_error, launcher) become its arguments.
 */
class LoginActivity : BaseActivity() {

    override fun getContentViewLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        // After recreation the fragment manager has already restored the fragment.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, LoginFragment().apply { arguments = intent.extras })
                    .commit()
        }
    }

    companion object {
        /**
         * Opens login as the only screen of a new task, as every caller is logging out.
         */
        fun open(context: Context, show90022Error: Boolean = false) {
            context.startActivity(Intent(context, LoginActivity::class.java)
                    .putExtra("show_90022_error", show90022Error)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
