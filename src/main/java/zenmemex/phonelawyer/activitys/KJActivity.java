package zenmemex.phonelawyer.activitys;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import org.kymjs.kjframe.ui.AnnotateUtil;

import zenmemex.phonelawyer.fragments.KJFragment;

/**
 * Base activity (KJActivity's template, beside KJFragment): setRootView sets the layout, the
 * fields marked with @BindView are bound, then initData and initWidget run; clicks on bound views
 * go to widgetClick.
 */
public abstract class KJActivity extends AppCompatActivity implements View.OnClickListener {

    /** Set by the subclass once the page is being destroyed, so late callbacks can skip it. */
    public boolean isDestry;
    private KJFragment currentFragment;

    /** Sets the layout (setContentView) of the page. */
    public abstract void setRootView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        AnnotateUtil.initBindView(this, getWindow().getDecorView());
        initData();
        initWidget();
    }

    public void initData() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    /**
     * Shows targetFragment in the container and hides the one shown before; fragments stay added
     * and are reused.
     */
    public void changeFragment(int resView, KJFragment targetFragment) {
        // Choosing the fragment already shown, or none, changes nothing.
        if (targetFragment == null || targetFragment.equals(currentFragment)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            // Added only once, tagged with its class name; later calls just show and hide it.
            transaction.add(resView, targetFragment, targetFragment.getClass().getName());
        }
        if (targetFragment.isHidden()) {
            transaction.show(targetFragment);
            // onChange runs only when a hidden fragment comes back, never when it is first added.
            targetFragment.onChange();
        }
        if (currentFragment != null && currentFragment.isVisible()) {
            transaction.hide(currentFragment);
        }
        currentFragment = targetFragment;
        transaction.commit();
    }
}
