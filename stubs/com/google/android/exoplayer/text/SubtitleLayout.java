// Stand-in for ExoPlayer r1's SubtitleLayout: a view drawing the current cues' lines centred at its bottom, in the caption style.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class SubtitleLayout extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float fractionalTextSize = 0.0533f;
    // In pixels; 0 while the size is a fraction of the view's height.
    private float fixedTextSize;

    public SubtitleLayout(Context context) {
        super(context);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : cues;
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        fixedTextSize = 0;
        invalidate();
    }

    public void setFixedTextSize(int unit, float size) {
        fixedTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = fixedTextSize > 0 ? fixedTextSize : fractionalTextSize * getHeight();
        if (size <= 0)
            return;
        paint.setTextSize(size);
        paint.setTypeface(style.typeface);
        float pad = size / 4;
        float y = getHeight() - pad * 2;
        for (int i = cues.size() - 1; i >= 0; i--) {
            if (cues.get(i).text == null)
                continue;
            // Breaks only at newlines, so a long line runs past the view's edges, while ExoPlayer
            // wraps cue text to the view's width.
            String[] lines = cues.get(i).text.toString().split("\n");
            for (int j = lines.length - 1; j >= 0; j--) {
                float width = paint.measureText(lines[j]);
                float x = (getWidth() - width) / 2;
                fill(canvas, style.windowColor, x - pad * 2, y - size - pad, x + width + pad * 2, y + pad * 2);
                fill(canvas, style.backgroundColor, x - pad, y - size, x + width + pad, y + pad);
                // Every edge type other than none is drawn as an outline stroke here, while
                // ExoPlayer draws drop shadow, raised and depressed edges as shadows.
                if (style.edgeType != CaptionStyleCompat.EDGE_TYPE_NONE) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(size / 8);
                    paint.setColor(style.edgeColor);
                    canvas.drawText(lines[j], x, y, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                paint.setColor(style.foregroundColor);
                canvas.drawText(lines[j], x, y, paint);
                y -= size + pad * 2;
            }
        }
    }

    private void fill(Canvas canvas, int color, float left, float top, float right, float bottom) {
        if (Color.alpha(color) > 0) {
            paint.setColor(color);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
