/*
 * Draws a 3x3 grid of dots and turns one touch gesture into an ordered list of distinct cells. A
 * down always clears the previous pattern, each move adds any newly hit cell that isn't used yet,
 * and an up reports the pattern without clearing it. The pattern stays on screen until the next
 * down, clearPattern or cancel. Listeners get the live list instead of a copy. Geometry comes from
 * the current size and padding on every call, so it follows layout changes.
 */
package com.galrero.pbmobile.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码绘制控件: 按下开始, 划过的点依次连入图形, 抬起时把整个图形交给监听者.
 */
public class PbLockPatternView extends View {

	/** 图形的显示方式: 正常或错误(红色) */
	public enum DisplayMode {
		Correct, Wrong
	}

	/** 九个点之一, 每个位置只有一个实例, 所以两个图形可以按顺序逐点比较 */
	public static class PatternCell {
		/**
		 * Filled once in the static block; of() returns from this table and never creates new
		 * instances.
		 */
		private static final PatternCell[][] CELLS = new PatternCell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new PatternCell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static PatternCell of(int row, int column) {
			// A row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<PatternCell> pattern);

		void onPatternDetected(List<PatternCell> pattern);
	}

	private PatternListener listener;
	/**
	 * The same instance is passed to every listener call, so later touches change what a listener
	 * holds.
	 */
	private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
	/**
	 * Mirrors pattern, so a repeated cell is rejected in constant time and drawn dots get the
	 * active color.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	/**
	 * True from the first hit cell until up, and only then is a line drawn to the finger.
	 */
	private boolean inProgress = false;
	/**
	 * -1 means no touch yet; onDraw checks touchX >= 0 before drawing the trailing line.
	 */
	private float touchX = -1;
	private float touchY = -1;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public PbLockPatternView(Context context) {
		this(context, null);
	}

	public PbLockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/** 图形转成字符串保存: 每个点记为 行*3+列 的一位数字, 例如 "0124" */
	public static String patternToString(List<PatternCell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (PatternCell cell : pattern) {
			// One digit 0..8 per cell. Example: (0,0), (1,1), (2,2) gives "048"; an empty list
			// gives "".
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		// The display mode is reset as well, so Wrong stays on screen until the next clear.
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	private float cellWidth() {
		// Example: width 300 with 15 px padding on each side gives 270 / 3 = 90 per cell, and
		// centerX(1) = 15 + 90 + 45 = 150.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	/** 触点落在某个点的圆内(半径为格子的三分之一)时返回该点 */
	private PatternCell hitCell(float x, float y) {
		// Example: 90x120 cells give a radius of 30, so a touch must land within 30 px of a dot's
		// center.
		float radius = Math.min(cellWidth(), cellHeight()) / 3;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return PatternCell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(PatternCell cell) {
		drawn[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (listener != null) {
			listener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			// Returning false leaves the gesture unconsumed while input is off.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new down wipes the earlier pattern, including a Wrong display.
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			// A down between dots still returns true, so moves keep arriving and the pattern
			// starts at the first dot reached.
			PatternCell first = hitCell(x, y);
			if (first != null) {
				inProgress = true;
				if (listener != null) {
					listener.onPatternStart();
				}
				addCell(first);
			}
			touchX = x;
			touchY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			PatternCell cell = hitCell(x, y);
			// Only dots the finger actually hits are added; a dot skipped over between two hits is
			// not filled in.
			if (cell != null && !drawn[cell.getRow()][cell.getColumn()]) {
				if (!inProgress) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
				}
				addCell(cell);
			}
			touchX = x;
			touchY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// An up with no cells reports nothing.
			if (!pattern.isEmpty()) {
				// The pattern is kept, so it stays drawn for the listener's verdict.
				inProgress = false;
				if (listener != null) {
					listener.onPatternDetected(pattern);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stroke widths scale with the radius. Example: radius 30 gives a 3.75 px ring and a 7.5
		// px line.
		float radius = Math.min(cellWidth(), cellHeight()) / 3;
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
		dotPaint.setStrokeWidth(radius / 8);
		pathPaint.setStrokeWidth(radius / 4);
		pathPaint.setColor(color);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				dotPaint.setColor(drawn[i][j] ? color : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius, dotPaint);
			}
		}
		if (pattern.isEmpty()) {
			return;
		}
		path.reset();
		for (int k = 0; k < pattern.size(); k++) {
			PatternCell cell = pattern.get(k);
			float cx = centerX(cell.getColumn());
			float cy = centerY(cell.getRow());
			if (k == 0) {
				path.moveTo(cx, cy);
			} else {
				path.lineTo(cx, cy);
			}
		}
		// The trailing segment to the finger is drawn only while in progress; after an up the path
		// ends at the last cell.
		if (inProgress && touchX >= 0) {
			path.lineTo(touchX, touchY);
		}
		canvas.drawPath(path, pathPaint);
	}
}
