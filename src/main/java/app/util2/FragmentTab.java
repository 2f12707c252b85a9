/*
 * Holds one tab entry: the Fragment shown for it, its tag, an optional argument Bundle and whether
 * it is checked. The fields are public, and the getters and setters only read and write them.
 */
package app.util2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentTab {
    public Bundle bundle;
    public String tag;
    public Fragment fragment;
    public boolean checked;

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
