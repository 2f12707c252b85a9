// Stand-in for the old Android support library's DialogFragment (com.android.support is served by no registry here):
// the Evernote SDK's login fragment extends it. It is androidx's DialogFragment under the old name.
package android.support.v4.app;

public class DialogFragment extends androidx.fragment.app.DialogFragment {
}
