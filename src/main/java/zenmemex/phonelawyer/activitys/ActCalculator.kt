/*
 * Hosts a calculator screen that applies the non-translucent theme on Android O and later before
 * super.onCreate, inflates act_calculator and sets the fixed title "计算器".
 */
package zenmemex.phonelawyer.activitys

import android.os.Build
import android.os.Bundle
import zenmemex.phonelawyer.R

class ActCalculator : SecondBaseSwipBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
           setTheme(R.style.NoTranslucent)
       }
        super.onCreate(savedInstanceState)
    }

    override fun initWidget() {
        super.initWidget()
        changeText("计算器")
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_calculator)
    }
}
