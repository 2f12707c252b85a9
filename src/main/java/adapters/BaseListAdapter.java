/*
 * Declares an abstract, empty BaseAdapter subtype with no added members.
 */
package adapters;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {}
