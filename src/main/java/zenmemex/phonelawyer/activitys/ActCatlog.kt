/*
 * Shows a table of contents, passed as the "catlog" string extra, in a single TextView under the
 * fixed title "目录". On Android O and later it applies the non-translucent theme before
 * super.onCreate.
 */
package zenmemex.phonelawyer.activitys

import android.os.Build
import android.os.Bundle
import android.widget.TextView
import zenmemex.phonelawyer.R

/**
 * 目录
 */
class ActCatlog : SecondBaseSwipBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_catlog)
    }

    override fun initWidget() {
        super.initWidget()
        changeText("目录")
        val i = intent ?: return
        val content = i.getStringExtra("catlog")
        val title = i.getStringExtra("title") // 标题
        // Without a "catlog" extra, the TextView keeps the text the layout gave it.
        if (content != null) {
            findViewById<TextView>(R.id.textView)!!.text = content
        }
    }

}
