// Stand-in for MPAndroidChart 2.x's PieChart (com.github.mikephil.charting.charts), only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

/**
 * A pie of the data's values: each slice's angle is its share of the total, painted in the data set's colours in
 * turn from 12 o'clock clockwise, with its label (the x value at the entry's x index) and its formatted value written
 * on it. Optional: a hole with a translucent ring around it, the description below right, the legend below.
 */
public class PieChart extends View {
    private static final float HOLE_RADIUS_PERCENT = 50f;

    private PieData data;
    private String description = "";
    private boolean drawHole = true;
    private float transparentCircleRadius = 55f;
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, this stub draws nothing, whereas MPAndroidChart writes its no-data
        // text in the middle of the view.
        if (data == null || data.getDataSet() == null)
            return;
        List<Entry> entries = data.getDataSet().getEntries();
        List<String> labels = data.getXVals();
        float total = 0;
        for (Entry e : entries)
            total += e.getVal();
        if (total <= 0)
            return;

        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(data.getValueTextSize() * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = textPaint.getFontSpacing();

        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        if (legend.isEnabled())
            bottom -= entries.size() * lineHeight;
        if (description != null && description.length() > 0)
            bottom -= lineHeight;
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0)
            return;
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Slices
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / total;
            slicePaint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        if (drawHole) {
            slicePaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * HOLE_RADIUS_PERCENT / 100f, slicePaint);
        }

        // Label and value on each slice, half way across the ring
        float textRadius = drawHole ? radius * (1f + HOLE_RADIUS_PERCENT / 100f) / 2f : radius * 0.65f;
        textPaint.setColor(data.getValueTextColor());
        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = 360f * e.getVal() / total;
            if (sweep > 0) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (textRadius * Math.cos(mid));
                float y = cy + (float) (textRadius * Math.sin(mid));
                if (labels != null && e.getXIndex() >= 0 && e.getXIndex() < labels.size()) {
                    canvas.drawText(labels.get(e.getXIndex()), x, y, textPaint);
                    y += lineHeight;
                }
                canvas.drawText(data.getFormattedValue(e.getVal()), x, y, textPaint);
            }
            angle += sweep;
        }

        float y = cy + radius;
        if (description != null && description.length() > 0) {
            y += lineHeight;
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, y, textPaint);
        }

        if (legend.isEnabled()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float box = textPaint.getTextSize();
            for (int i = 0; i < entries.size(); i++) {
                y += lineHeight;
                slicePaint.setColor(data.getDataSet().getColor(i));
                canvas.drawRect(left, y - box, left + box, y, slicePaint);
                int xIndex = entries.get(i).getXIndex();
                if (labels != null && xIndex >= 0 && xIndex < labels.size())
                    canvas.drawText(labels.get(xIndex), left + box * 1.5f, y, textPaint);
            }
        }
    }
}
