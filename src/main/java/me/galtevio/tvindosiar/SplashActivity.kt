/*
 * Gates the app behind a privacy-policy screen. Accepting stores the terima flag in the policy
 * preferences and opens MainActivity, and on later launches the stored flag skips the screen at
 * once.
 */
package me.galtevio.tvindosiar

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView

class SplashActivity : AppCompatActivity() {
    lateinit var sp: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sp = getSharedPreferences("policy", MODE_PRIVATE)
        setContentView(R.layout.activity_splash)

        findViewById<Button>(R.id.policy_accept).setOnClickListener {
            sp.edit().putBoolean("terima", true).apply()
            next()
        }
        findViewById<TextView>(R.id.policy_link).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(Config.URLPRIVACY)))
        }

        if(sp.getBoolean("terima", false)) next()
    }

    fun next(){
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }
}
