/*
 * Base for single-player screens whose player sits in a normal-layout container. setupPlayerViews
 * finds that container and adds a full-window layer for full-screen playback.
 */
package zenmemex.phonelawyer.activitys;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import zenmemex.phonelawyer.R;

public abstract class BaseSinglePlayerNormalActivity extends BaseSinglePlayerActivity {

    public ViewGroup containerView;
    public ViewGroup fullScreenLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Empty by default, for subclasses to fill in.
     */
    public void initPlayer() {}

    public void setupPlayerViews(){

        containerView = findViewById(R.id.demo_cloud_screen_player_container_view_normal);
        fullScreenLayout = new FrameLayout(this);
        fullScreenLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //将全屏容器view添加到contentView里
        final ViewGroup contentView = (ViewGroup)getWindow().getDecorView();
        // Adding the layer to the decor view rather than to the content layout lets it span the
        // whole window and draw above the content.
        contentView.addView(fullScreenLayout);
    }
}
