/*
 * Draws a vertical index strip of "#" plus A–Z and maps touches to letters. The LETTERS are spaced
 * evenly down the view, and the letter at index choose is highlighted. During a touch the finger's
 * y position is turned into an index; each new letter is reported to the listener and shown in an
 * optional hint TextView, which is hidden 500 ms after the finger lifts. setChoose and
 * setChoosePos let the owning list move the highlight as it scrolls.
 */
package com.smart.mdcardealer.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.mdcardealer.R;

public class SideBar extends View {

	// 触摸事件
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index order here drives both the drawing and the touch-to-letter mapping, so the two always
	 * agree.
	 */
	public static String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	/**
	 * Index into LETTERS of the highlighted letter; it starts at "#".
	 */
	private int choose = 0;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// For a 540 px view, a touch at y = 110 gives 110 / 540 * 27 = 5.5, which is cast to 5,
		// meaning "E". Touches outside the view can give indexes that the range check below
		// rejects.
		final int c = (int) (y / getHeight() * LETTERS.length);// 点击y坐标所占总高度的比例*LETTERS的长度就是点击的字母下标

		switch (action) {
		case MotionEvent.ACTION_UP:
			// ColorDrawable(0x00000000) is fully transparent.
			setBackgroundDrawable(new ColorDrawable(0x00000000));// 撒手后设背景为透明
			// The hint stays visible for half a second after the finger is lifted.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mTextDialog != null) {// 隐藏提示文字
						mTextDialog.setVisibility(View.INVISIBLE);
					}
				}
			}, 500);

			break;

		default:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			// The listener fires only when the index changes, so dragging inside one letter's band
			// reports it once.
			if (oldChoose != c) {
				if (c >= 0 && c < LETTERS.length) {// 字母范围
					if (listener != null) {// listener Touching letter被点击
						listener.onTouchingLetterChanged(LETTERS[c]);
					}
					if (mTextDialog != null) { // 设text mDialogText为点击字母，使其显示为可见
						mTextDialog.setText(LETTERS[c]);
						mTextDialog.setVisibility(View.VISIBLE);

					}
					choose = c;// 记录被点击字母的位置，再刷新。
					invalidate();
				}
			}

			break;
		}
		// Consuming every event keeps the whole gesture, including ACTION_UP, coming to this view.
		return true;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int viewHeight = getHeight();
		final int viewWidth = getWidth();
		// Integer division: a 540 px view gives 20 px per letter, and letter i's baseline sits at
		// (i + 1) * 20, the bottom of its band.
		final int singleHeight = viewHeight / LETTERS.length;// 把高度平均分成LETTERS.length份
		canvas.drawColor(Color.argb(0, 0, 0, 0));// 背景在这里看不出来什么
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(this.getContext().getResources()
					.getColor(R.color.c_404040));// 画笔颜色
			paint.setTypeface(Typeface.DEFAULT_BOLD);// 画笔类型加粗
			paint.setAntiAlias(true);// 抗锯齿
			paint.setTextSize(30);// 设画笔字体大小
			if (i == choose) {// 选中的字母用蓝色加粗
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);// bold
			}
			// 字母水平居中
			final float xPos = viewWidth / 2 - paint.measureText(LETTERS[i])
					/ 2;
			final float yPos = (i * singleHeight) + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// The chosen letter turns on fake bold, which the loop never sets back, so the reset
			// keeps it from spreading to the letters drawn after it.
			paint.reset();// 画笔重置

		}
	}

	/**
	 * Takes a character code such as 'D' (68) and compares it with each letter's first char. If
	 * nothing matches, choose is left unchanged, but the view is still redrawn.
	 */
	public void setChoose(int chooseLetter) {
		for (int i = 0; i < LETTERS.length; i++) {
			if (chooseLetter == LETTERS[i].charAt(0)) {
				choose = i;
			}
		}
		invalidate();
	}
	/**
	 * Takes an index into LETTERS directly instead of a character.
	 */
	public void setChoosePos(int chooseLetter) {
		choose = chooseLetter;
		invalidate();
	}
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
