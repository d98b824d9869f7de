/*
 * A TextView that can draw a horizontal line through the middle of each laid-out text line. The
 * constructor reads the show state, color and width from XML attributes, defaulting to hidden,
 * black and 1 dp. The setters change these values at runtime, and onDraw paints the lines before
 * the normal text drawing. None of the setters calls invalidate(), so a change only appears when
 * the view next redraws. MealType3NomalAdapter calls setText after the setters, and that triggers
 * the redraw.
 */
package com.jalridor.pos_terminal.callingmachine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalridor.pos_terminal.R;

/**
 * Description:自定义TextView（带删除线文本）
 */
public class DeleteLineTextView extends AppCompatTextView {

    /**
     * Values of showDeleteLine.
     */
    public static final int SHOW = 0;
    /**
     * SHOW and HIDE are the int values the showDeleteLine attribute maps to; onDraw treats every
     * value except SHOW as hidden.
     */
    public static final int HIDE = 1;

    /**
     * 删除线显示状态
     */
    int showDeleteLine;
    public static final String TAG = "DeleteLineTextView";

    /**
     * 删除线宽度
     */
    int deleteLineWidth;

    /**
     * 删除线颜色
     */
    int deleteLineColor;

    //画笔
    Paint linePaint;

    //删除线宽度
    int strokeWidth;

    public DeleteLineTextView(Context context) {
        this(context, null);
    }

    public DeleteLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeleteLineTextView);//获取自定义属性和默认值
        typedArray.getIndexCount();
        // An XML value other than 0 or 1 still counts as hidden, because onDraw only tests for
        // equality with SHOW.
        showDeleteLine = typedArray.getInt(R.styleable.DeleteLineTextView_showDeleteLine, HIDE);
        deleteLineColor = typedArray.getColor(R.styleable.DeleteLineTextView_deleteLineColor, Color.BLACK);
        // getDimension already gives pixels; the default is 1 dp.
        deleteLineWidth = (int) typedArray.getDimension(R.styleable.DeleteLineTextView_deleteLineWidth, dip2px(context, 1));
        typedArray.recycle();

        Log.e(TAG, "deleteLineWidth:" + deleteLineWidth);

        // onDraw reads strokeWidth, not deleteLineWidth, and setDeleteLineWidth updates only
        // strokeWidth, so deleteLineWidth keeps the width read from XML.
        strokeWidth = deleteLineWidth;

        // A single Paint is created here and reconfigured on every draw, so setter changes to
        // color and width take effect on the next frame.
        linePaint = new Paint();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (showDeleteLine == SHOW) {
            linePaint.setAntiAlias(true);
            linePaint.setColor(deleteLineColor);
            linePaint.setStrokeWidth(strokeWidth);

            int count = getLineCount();
            // A line count of 0, as with empty text or before layout, skips drawing and so avoids
            // dividing by zero in the half-line-height calculation.
            if (count != 0) {

                Layout layout = getLayout();
                int height = getHeight();
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                int paddingLeft = getPaddingLeft();

                // 每一行高度的一半
                int lineHeight = (height - (paddingBottom + paddingTop)) / (count * 2);

                // 循环画线
                for (int i = 0; i < getLineCount(); i++) {
                    float lineWidth = layout.getLineWidth(i);
                    // getLineLeft gives where the glyphs of that line start, so centered or
                    // right-aligned text gets a line only under its own characters.
                    float lineStart = layout.getLineLeft(i);

                    // The content height is split evenly across lines and each line is drawn at an
                    // odd multiple of half a line height, using integer division. Example: height
                    // 100, padding 10 top and 10 bottom, 2 lines gives 80/4 = 20, so the lines are
                    // drawn at y = 30 and y = 70.
                    canvas.drawLine(paddingLeft + lineStart, paddingTop + lineHeight * (2 * i + 1), paddingLeft + lineStart + lineWidth, paddingTop + lineHeight * (2 * i + 1), linePaint);
                }
            }
        }
        // super.onDraw runs after the lines are painted, so the text is drawn on top of them.
        super.onDraw(canvas);
    }

    /**
     * 设置删除线显示状态
     *
     * @param showDeleteLine 删除线显示状态
     */
    public void setShowDeleteLine(boolean showDeleteLine) {
        if (showDeleteLine){
            this.showDeleteLine =  SHOW;
        }else {
            this.showDeleteLine =  HIDE;
        }
    }

    /**
     * 设置删除线颜色
     *
     * @param deleteLineColor 删除线颜色
     */
    public void setDeleteLineColor(int deleteLineColor) {
        this.deleteLineColor = deleteLineColor;
    }

    /**
     * 设置删除线宽度
     *
     * @param deleteLineWidth 删除线宽度
     */
    public void setDeleteLineWidth(Context context, int deleteLineWidth) {
        // The argument is in dp and is converted here; for example, 6 dp at density 1.5 gives 9.5
        // rounded to 9 px after the int cast.
        this.strokeWidth = dip2px(context, deleteLineWidth);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 1 dp at density 1.5 gives 1.5 + 0.5 = 2.0, which is 2 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
