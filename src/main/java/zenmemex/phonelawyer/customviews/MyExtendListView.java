/*
 * An ExpandableListView that measures to its full content height and converts a group and child
 * index into a flat row position.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import org.kymjs.kjframe.utils.KJLoger;

public class MyExtendListView extends ExpandableListView {

	public MyExtendListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExtendListView(Context context) {
		super(context);
	}

	

	/* 获取组件实际位置。 */
	public int getRealPosition(int groupPosition, int childPosition){
		// Each group before groupPosition counts one row, plus its children when expanded, and the
		// final +1 skips the target group's own row. Example: with group 0 expanded (3 children)
		// and group 1 collapsed, group 2 child 1 gives 1+3, then +1, then +1+1 = 7.
		int realValue = 0;
		for (int i = 0; i < groupPosition; i++) {
			realValue++;

			if (isGroupExpanded(i)) {
				realValue += getExpandableListAdapter().getChildrenCount(i);
			}
		}
		realValue = realValue + 1 + childPosition;
		KJLoger.log("debug", "：getRealPosition=" + realValue);
		return realValue;
	}
	
	/* 计算滚动目标位置并输出日志。 */
	public void scrollToGroupPosition(int groupPosition, int childPosition){
		int realValue = 0;
		for (int i = 0; i < groupPosition; i++) {
			realValue++;
			if(isGroupExpanded(i)){
				realValue += this.getExpandableListAdapter().getChildrenCount(i);
			}
		}
		realValue = realValue + 1;
		realValue = realValue + childPosition;
		KJLoger.log("debug", "滚动到：position=" + realValue);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30-bit size field;
		// with AT_MOST the list measures all its rows instead of a scrolling window.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
