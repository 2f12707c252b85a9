/*
 * Shows one of three screens picked by the integer "type" extra: 1 shows the full intro text, 2
 * shows an author list and 3 shows a list of case materials. onCreate sets the theme, setRootView
 * inflates the shared layout, and initWidget reads the extras and branches. setDate and
 * showAuthors bind a list adapter, then hide the loading layout. The loading layout is shown first
 * and is hidden only once content is bound, so every early return leaves it on screen.
 */
package zenmemex.phonelawyer.activitys

import adapters.AuthorListAdapter
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.util2.CollectionUtils
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.adapter.InfoAdapter
import zenmemex.phonelawyer.allbean.Material
import zenmemex.phonelawyer.customviews.MyListView
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.SDAdaptiveTextView
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger

/**
 * 图书介绍全文界面、作者界面、涉案材料界面
 */
class ActBookMoreContet : SecondBaseSwipBackActivity() {
    val tag = "--ActBookMoreContet--"
    @BindView(id = R.id.book_detail_contentJianjieId)
    private var introView: SDAdaptiveTextView? = null// 简介全文

    @BindView(id = R.id.lineanLay_progressDialogId)
    private var progressLayout: LinearLayout? = null// 加载中显示的，默认显示

    @BindView(id = R.id.listviewId)
    private var listView: MyListView? = null

    @BindView(id = R.id.progress_waitId)
    private var progressDialog: MyProgressDialog? = null// 加载中显示的

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_book_more_contet)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before the base activity
        // builds its views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("WrongViewCast")
    override fun initWidget() {
        super.initWidget()
        // Whatever happens next, loading stays visible on an offline device, a missing intent or a
        // missing extra, because those paths return before anything hides it.
        progressLayout?.visibility = View.VISIBLE
        if (!MyUtil.isNetworkConnected(this))
            return
        val  intent = intent ?: return
        // A missing "type" defaults to 0, which matches no branch, so only the loading layout
        // remains.
        val  titleType = intent.getIntExtra("type", 0)
        val  title = intent.getStringExtra("title") // 标题
        when (titleType) {
            1 -> {  //图书简介全文
                changeText(title)
                // Without "content" the title is already set but loading stays visible.
                val content = intent.getStringExtra("content") ?: return
                if (progressLayout?.visibility == View.VISIBLE)
                    progressLayout?.visibility = View.GONE
                // The text is set in a posted runnable, which runs on a later UI-thread pass
                // instead of inside initWidget.
                introView?.post {
                    introView?.setAdaptiveText(content) //图书简介
                }
            }
            2, 3 -> {  //作者 涉案材料
                introView?.visibility = View.GONE
                listView?.visibility = View.VISIBLE
                // Types 2 and 3 read the same serialized Material; type 2 uses its authorList and
                // type 3 uses its materialList.
                val material = intent.getSerializableExtra("data") as Material
                if (titleType == 2) {
                    // Only the author list gets a 15dp left inset converted to pixels, and its
                    // title comes from showAuthors instead of the "title" extra.
                    listView?.setPadding(DensityUtils.dip2px(this, 15f), 0, 0, 0)
                    showAuthors(material)
                }else{
                    changeText(title)
                    KJLoger.log(tag," model1 = "+material)
                    setDate(material)
                }
            }
        }
    }

    /**
     * Returns early, with loading still shown, on a null Material or an empty materialList.
     * Otherwise every item's format is overwritten in place before the same list goes to
     * InfoAdapter.
     */
    private fun setDate(material: Material?) {
        if (material == null) return
        val materialList = material.materialList
        if (!CollectionUtils.isNotEmpty(materialList)) return
        for (i in materialList.indices) { // 把涉案材料变成图文样式显示
            val material1 = materialList[i]
            material1.format = 7 // 设置标准格式为图文格式
        }
        listView?.adapter = InfoAdapter(this, materialList, false)
        progressLayout?.visibility = View.GONE
    }

    private fun showAuthors(material: Material?) {

        if (material == null) return
        val authorList = material.authorList ?: return
        // The title becomes the author count, e.g. three authors gives "共3位作者". A null authorList
        // returns before this, leaving loading visible.
        changeText("共" + authorList.size + "位作者")
        listView?.setFooterDividersEnabled(true)
        listView?.adapter = AuthorListAdapter(this, authorList)
        progressLayout?.visibility = View.GONE
    }
}
