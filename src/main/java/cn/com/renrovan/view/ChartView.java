/*
 * Draws a price chart by hand: horizontal grid lines with the yLabels values on the left, day
 * labels along the bottom, and two polylines, one for each diesel price array. The constructor
 * takes everything as strings and onDraw parses them on every draw. All drawing shares one Paint,
 * so each step sets the color and stroke it needs. The y scale runs from the first yLabel at the
 * bottom to the last at the top, and index 0 of the days and prices arrays sits at the right edge.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.com.renrovan.DataServer;

import java.util.List;

/**
 * Line chart of the 0# and -10# diesel prices over the last days (today at the right).
 */
public class ChartView extends View {
    private String[] yLabels, prices0, prices10;
    /**
     * Read once when the view is built and used both for the bottom labels and to cap how many
     * prices each line plots.
     */
    private List<String> days = DataServer.getOldWeekDays();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public ChartView(Context context, String[] yLabels, String[] prices0, String[] prices10) {
        super(context);
        this.yLabels = yLabels;
        this.prices0 = prices0;
        this.prices10 = prices10;
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Margins in dp, scaled by density: 45 on the left for the price labels, 30 on top for the
        // legends, 25 at the bottom for the day labels.
        float left = 45 * density, top = 30 * density, right = getWidth() - 15 * density, bottom = getHeight() - 25 * density;
        // yLabels must be numeric and ascending; the first is taken as the chart's lowest value
        // and the last as its highest.
        float min = Float.parseFloat(yLabels[0]), max = Float.parseFloat(yLabels[yLabels.length - 1]);
        paint.setTextSize(11 * density);
        paint.setStrokeWidth(1);
        for (int i = 0; i < yLabels.length; i++) {
            // Spreads the labels evenly from bottom to top. With 5 labels, label 2 sits at half
            // the plot height.
            float y = bottom - (bottom - top) * i / (yLabels.length - 1);
            paint.setColor(Color.parseColor("#d0d0d0"));
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(Color.parseColor("#999999"));
            canvas.drawText(yLabels[i], 5 * density, y + 4 * density, paint);
        }
        // With 7 days and a plot 600 px wide, the step is 100 px between days.
        float step = (right - left) / (days.size() - 1);
        for (int i = 0; i < days.size(); i++) {
            // Index 0 is drawn at the right edge and later days step leftward. The labels keep the
            // grey left by the last y-label, and the 14 dp shift roughly centres them.
            canvas.drawText(days.get(i), left + step * (days.size() - 1 - i) - 14 * density, getHeight() - 8 * density, paint);
        }
        drawLine(canvas, prices0, Color.parseColor("#ff7200"), "0#柴油", left, top, bottom, step, min, max);
        // Same plot area; only the legend is moved 80 dp right so the two names do not overlap.
        drawLine(canvas, prices10, Color.parseColor("#3d8fd9"), "-10#柴油", left + 80 * density, top, bottom, step, min, max);
    }

    private void drawLine(Canvas canvas, String[] prices, int color, String name, float legendX, float top, float bottom,
                          float step, float min, float max) {
        // Recomputed here with the same 45 dp margin as onDraw, so points line up with the day
        // labels.
        float left = 45 * density;
        paint.setColor(color);
        canvas.drawText(name, legendX, top - 12 * density, paint);
        paint.setStrokeWidth(2 * density);
        float lastX = 0, lastY = 0;
        // Stops at whichever of prices or days is shorter; any extra prices are not drawn.
        for (int i = 0; i < prices.length && i < days.size(); i++) {
            float x = left + step * (days.size() - 1 - i);
            // Linear in the yLabels range: with min 6, max 8 and price 7, the point falls halfway
            // between bottom and top.
            float y = bottom - (bottom - top) * (Float.parseFloat(prices[i]) - min) / (max - min);
            canvas.drawCircle(x, y, 3 * density, paint);
            // The first point has no predecessor, so segments start from the second point.
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;
        }
        // Restores the thin stroke that the grid and text expect, because the Paint is shared.
        paint.setStrokeWidth(1);
    }
}
