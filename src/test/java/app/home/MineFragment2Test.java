package app.home;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.BaseLoginActivityTest;
import zenmemex.phonelawyer.activitys.MainActivity;

import static org.junit.Assert.assertEquals;

/** The mine tab after the app starts again: the user who logged in before is still shown. */
public class MineFragment2Test extends ServerTest {

    @Test
    public void aLoginOutlivesARestart() throws Exception {
        logIn(BaseLoginActivityTest.start());
        // a new process: the app's state is the classes' first values, the saved login stays
        AppConstants.isFirstRun = false;
        AppConstants.cachedArtist = " ";
        RuntimeEnvironment.getApplication().onCreate();

        MainActivity main = BaseLoginActivityTest.start();
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        assertEquals("示例读者", ((TextView) main.findViewById(R.id.mine_usr_nameId)).getText().toString());
    }
}
