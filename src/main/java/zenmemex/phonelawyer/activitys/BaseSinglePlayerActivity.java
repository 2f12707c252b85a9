package zenmemex.phonelawyer.activitys;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the single-player screens (BaseSinglePlayerNormalActivity): a plain activity that the
 * player screen lays its own views into.
 */
public abstract class BaseSinglePlayerActivity extends AppCompatActivity {
}
