/*
 * Draws the panel's background itself: a single path made of a rounded rectangle below an arrow
 * triangle, filled white with a soft shadow. It draws this before the children, which appear on
 * top.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A popup panel: a rounded white rectangle with a small arrow on its top edge pointing at the
 * item it belongs to; setArrOffsetX moves the arrow (its centre, in pixels from the left).
 */
public class ArrowRectangleView extends LinearLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final int arrowWidth;
	private final int arrowHeight;
	private final float radius;
	private int arrOffsetX = -1;

	public ArrowRectangleView(Context context) {
		this(context, null);
	}

	public ArrowRectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		arrowWidth = (int) (14 * density);
		arrowHeight = (int) (7 * density);
		radius = 4 * density;
		paint.setColor(0xffffffff);
		paint.setShadowLayer(2 * density, 0, 0, 0x33000000);
		// A software layer is used so that the paint's shadow layer is drawn.
		// setWillNotDraw(false) is needed because a LinearLayout otherwise skips onDraw.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setWillNotDraw(false);
		setOrientation(VERTICAL);
		// Top padding grows by the arrow height so that the children start below the arrow.
		setPadding(getPaddingLeft(), getPaddingTop() + arrowHeight, getPaddingRight(), getPaddingBottom());
	}

	public void setArrOffsetX(int offsetX) {
		arrOffsetX = offsetX;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float centre = arrOffsetX < 0 ? width / 2f : arrOffsetX;
		// Keeps the arrow clear of the rounded corners: with width 300 and density 2 (radius 8,
		// arrow 28), the centre stays within 22..278, so an offset of 10 draws at 22. A negative
		// offset means centred.
		centre = Math.max(radius + arrowWidth / 2f, Math.min(width - radius - arrowWidth / 2f, centre));
		rect.set(0, arrowHeight, width, getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		path.moveTo(centre - arrowWidth / 2f, arrowHeight + 1);
		path.lineTo(centre, 0);
		path.lineTo(centre + arrowWidth / 2f, arrowHeight + 1);
		path.close();
		canvas.drawPath(path, paint);
		super.onDraw(canvas);
	}
}
