/*
 * Draws a flight-style attitude display as a custom View: a sky and ground horizon with a pitch
 * ladder that rotates with roll and shifts with pitch, a fixed yellow aircraft symbol, and
 * scrolling number tapes for heading across the top, speed on the left and altitude on the right,
 * each with a black readout box. Callers push values through setAttitude, which stores them in the
 * public fields and schedules onDraw. setConnected switches between live colors and flat gray
 * ones. onMeasure keeps the view at a 4:3 shape, sized from the measured space in portrait and
 * from the screen height in landscape.
 */
package com.nordania.android.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;

@SuppressLint("DrawAllocation")
public class AttitudeIndicator extends View {
    /**
     * onDraw treats roll, pitch and heading as radians and converts them to degrees. Writing these
     * public fields directly does not schedule a redraw, unlike setAttitude.
     */
    public float roll = 0;
    public float pitch = 0;
    public float heading = 0;
    /**
     * Speed and altitude are shown rounded to whole numbers in the side readouts.
     */
    public float speed = 0;
    public float altitude = 0;
    public boolean connected = false;
    /**
     * While disconnected, each of these is used for both ends of its gradient, so sky and ground
     * become flat gray fills.
     */
    public int disconnectedSkyColor = Color.rgb(219,219,219);
    public int disconnectedGroundColor = Color.rgb(176,176,176);

    public AttitudeIndicator(Context context) {
        super(context);
    }

    public AttitudeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttitudeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When connected, the sky fades from this light blue at the top of the view to pure blue at
     * the horizon. The ground getters give the matching brown-to-orange pair.
     */
    private int getSkyTopColor(){
        return connected ? Color.rgb(0, 191, 255) : disconnectedSkyColor;
    }

    private int getSkyBottomColor(){
        return connected ? Color.rgb(0, 0, 255) : disconnectedSkyColor;
    }

    private int getGroundTopColor(){
        return connected ? Color.rgb(110, 60, 20) : disconnectedGroundColor;
    }

    private int getGroundBottomColor(){
        return connected ? Color.rgb(220, 100, 10) : disconnectedGroundColor;
    }

    // at 45 deg pitch
    public final double pitchToPixels(double pitch){

        // Pitch is clamped to plus or minus π/4 before scaling by 758 px per radian. So 0.1 rad
        // gives 75.8 px, and any pitch beyond 45° gives about 595.3 px.
        double max_angle = Math.PI / 4; // 45 deg
        if(pitch > max_angle)
            pitch = max_angle;
        else if(pitch < -max_angle)
            pitch = -max_angle;

        return  pitch * 758;
    }

    /**
     * Stores all five values, then calls postInvalidate, which may be called off the UI thread;
     * onDraw then runs later with the new values.
     */
    public void setAttitude(float roll, float pitch, float heading, float speed, float altitude){
        this.roll = roll;
        this.pitch = pitch;
        this.heading = heading;
        this.speed = speed;
        this.altitude = altitude;
        postInvalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int center_h = width / 2;//horizantal
        int center_v = height / 2;//vertical

        //border width
        int border = 4;

        // The aircraft width is about 43% of the view width, and ladder and wing widths derive
        // from it. Big rungs span all of it, medium rungs two thirds and small rungs one third.
        int w_plane = (int)(width*0.42857142857142855);

        //Big border Lines
        int big_border_lines_width = w_plane;

        //Small border Lines
        int small_border_lines_width = w_plane / 3;

        //Set Matrix Operation
        canvas.save();
        // Together with the rotate and the second translate, this rotates all horizon drawing
        // about the view center; the minus-center terms undo this first shift so the code below
        // can use plain view coordinates.
        canvas.translate(center_h, center_v);

        //Rotation
        float deg = (float) (-roll * 180 / Math.PI);
        canvas.rotate(deg);
        // The sin and cos terms cancel the rotation, so the pitch shift is always straight down
        // the screen by pitchToPixels(pitch), whatever the roll. A pitch of 0.1 rad moves the
        // horizon 75.8 px down.
        canvas.translate((float)(Math.sin(-roll)*pitchToPixels(pitch)-center_h),(float)(Math.cos(-roll)*pitchToPixels(pitch)-center_v));

        /***
         draw Sky
         */
        Paint skyPaint = new Paint();
        skyPaint.setColor(getSkyTopColor());
        skyPaint.setAntiAlias(true);
        // This solid sky rectangle and the solid ground one below reach far past the view, so no
        // gap shows when the horizon is rotated and shifted. Their colors equal the outer ends of
        // the gradients, so no seam shows either.
        RectF skyRecF = new RectF(-2*width, -3*height, 2*width, 2);
        canvas.drawRect(skyRecF, skyPaint);

        // draw Sky Gradient
        Shader skyshader = new LinearGradient(0, 0, 0, center_v, getSkyTopColor(), getSkyBottomColor(), Shader.TileMode.CLAMP);
        Paint skyGradientPaint = new Paint();
        skyGradientPaint.setShader(skyshader);
        skyGradientPaint.setAntiAlias(true);
        skyRecF = new RectF(-2*width, 0, 2*width, center_v);
        canvas.drawRect(skyRecF, skyGradientPaint);

        /***
         draw Ground
         */
        Paint groundPaint = new Paint();
        groundPaint.setColor(getGroundBottomColor());
        groundPaint.setAntiAlias(true);
        RectF groundRecF = new RectF(-width, height-2, 2*width, 3*height);
        canvas.drawRect(groundRecF, groundPaint);

        // draw Ground Gradient
        Shader groundShader = new LinearGradient(0, center_v, 0, height, getGroundTopColor(), getGroundBottomColor(), Shader.TileMode.CLAMP);
        Paint groundGradPaint = new Paint();
        groundGradPaint.setShader(groundShader);
        groundGradPaint.setAntiAlias(true);
        groundRecF = new RectF(-2*width, center_v, 2*width, height);
        canvas.drawRect(groundRecF, groundGradPaint);

        /***
         *  Draw Ground Lines
         */

        Paint groundLinePaint = new Paint();
        groundLinePaint.setColor(Color.WHITE);
        groundLinePaint.setStrokeWidth(3);
        groundLinePaint.setAntiAlias(true);

        // Rungs are spaced height/22 apart, e.g. 20 px on a 440 px tall view, with eight rungs
        // above and eight below the horizon. The big rungs at four and eight steps carry the 10
        // and 20 labels, medium ones sit at two and six, and small ones at odd steps.
        int pich_pixels = height / 22;

        //Big Line
        canvas.drawLine(center_h - big_border_lines_width/2, center_v - pich_pixels * 8,
                center_h + big_border_lines_width/2, center_v - pich_pixels * 8, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v - pich_pixels * 7,
                center_h + small_border_lines_width/2, center_v - pich_pixels * 7, groundLinePaint);
        //Medium Line
        canvas.drawLine(center_h - (w_plane)/3, center_v - pich_pixels * 6,
                center_h + (w_plane)/3, center_v - pich_pixels * 6, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v - pich_pixels * 5,
                center_h + small_border_lines_width/2, center_v - pich_pixels * 5, groundLinePaint);
        //Big Line
        canvas.drawLine(center_h - big_border_lines_width/2, center_v - pich_pixels * 4,
                center_h + big_border_lines_width/2, center_v - pich_pixels * 4, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v - pich_pixels * 3,
                center_h + small_border_lines_width/2, center_v - pich_pixels * 3, groundLinePaint);
        //Medium Line
        canvas.drawLine(center_h - (w_plane)/3, center_v - pich_pixels * 2,
                center_h + (w_plane)/3, center_v - pich_pixels * 2, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v - pich_pixels,
                center_h + small_border_lines_width/2, center_v - pich_pixels, groundLinePaint);
        //center Big Line
        canvas.drawLine(-width, center_v, 2*width, center_v, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v + pich_pixels,
                center_h + small_border_lines_width/2, center_v + pich_pixels, groundLinePaint);
        //Medium Line
        canvas.drawLine(center_h - (w_plane)/3, center_v + pich_pixels * 2,
                center_h + (w_plane)/3, center_v + pich_pixels * 2, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v + pich_pixels * 3,
                center_h + small_border_lines_width/2, center_v + pich_pixels * 3, groundLinePaint);
        //Big Line
        canvas.drawLine(center_h - big_border_lines_width/2, center_v + pich_pixels * 4,
                center_h + big_border_lines_width/2, center_v + pich_pixels * 4, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v + pich_pixels * 5,
                center_h + small_border_lines_width/2, center_v + pich_pixels * 5, groundLinePaint);
        //Medium Line
        canvas.drawLine(center_h - (w_plane)/3, center_v + pich_pixels * 6,
                center_h + (w_plane)/3, center_v + pich_pixels * 6, groundLinePaint);
        //small Line
        canvas.drawLine(center_h - small_border_lines_width/2, center_v + pich_pixels * 7,
                center_h + small_border_lines_width/2, center_v + pich_pixels * 7, groundLinePaint);
        //Big Line
        canvas.drawLine(center_h - big_border_lines_width/2, center_v + pich_pixels * 8,
                center_h + big_border_lines_width/2, center_v + pich_pixels * 8, groundLinePaint);

        // Ground Lines Text
        Rect textBounds = new Rect();
        // The height of a lowercase a is added to each label's baseline, so the text lines up with
        // its rung instead of sitting wholly above it.
        groundLinePaint.getTextBounds("a",0,1, textBounds);
        groundLinePaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_large));
        // RIGHT alignment makes these labels end 5 px left of the big rungs' left ends.
        groundLinePaint.setTextAlign(Paint.Align.RIGHT);
        groundLinePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        //Big Lines
        canvas.drawText("20", center_h - big_border_lines_width/2 - 5,
                center_v - pich_pixels * 8 + textBounds.height(), groundLinePaint);
        canvas.drawText("10", center_h - big_border_lines_width/2 - 5,
                center_v - pich_pixels * 4 + textBounds.height(), groundLinePaint);
        canvas.drawText("10", center_h - big_border_lines_width/2 - 5,
                center_v + pich_pixels * 4 + textBounds.height(), groundLinePaint);
        canvas.drawText("20", center_h - big_border_lines_width/2 - 5,
                center_v + pich_pixels * 8 + textBounds.height(), groundLinePaint);
        // Draw Left Text
        groundLinePaint.setTextAlign(Paint.Align.LEFT);
        // LEFT alignment makes these labels start 5 px right of the big rungs' right ends,
        // mirroring the first set.
        canvas.drawText("20", center_h + big_border_lines_width/2 + 5,
                center_v - pich_pixels * 8 + textBounds.height(), groundLinePaint);
        canvas.drawText("10", center_h + big_border_lines_width/2 + 5,
                center_v - pich_pixels * 4 + textBounds.height(), groundLinePaint);
        canvas.drawText("10", center_h + big_border_lines_width/2 + 5,
                center_v + pich_pixels * 4 + textBounds.height(), groundLinePaint);
        canvas.drawText("20", center_h + big_border_lines_width/2 + 5,
                center_v + pich_pixels * 8 + textBounds.height(), groundLinePaint);

        // Restore to orignal position
        canvas.restore();

        /***
         *  draw Wings
         */

        Paint wingsPaint = new Paint();
        // This is drawn after restore, so the yellow aircraft symbol stays fixed while the horizon
        // moves under it.
        wingsPaint.setColor(Color.YELLOW);
        wingsPaint.setStrokeWidth(5);
        wingsPaint.setAntiAlias(true);

        // Each wing is flat from half the plane width in to a sixth of it. It then dips by one
        // rung spacing at a twelfth, forming a V whose point is the view center.
        canvas.drawLine(center_h - big_border_lines_width/2, center_v,
               center_h - big_border_lines_width/6, center_v, wingsPaint);
        canvas.drawLine(center_h - big_border_lines_width/6, center_v,
                center_h - big_border_lines_width/12, center_v + pich_pixels, wingsPaint);
        canvas.drawLine(center_h - big_border_lines_width/12, center_v + pich_pixels,
                center_h, center_v, wingsPaint);
        canvas.drawLine(center_h, center_v,
                center_h + big_border_lines_width/12, center_v + pich_pixels, wingsPaint);
        canvas.drawLine(center_h + big_border_lines_width/12, center_v + pich_pixels,
                center_h + big_border_lines_width/6, center_v, wingsPaint);
        canvas.drawLine(center_h + big_border_lines_width/6, center_v,
                center_h + big_border_lines_width/2, center_v, wingsPaint);

        /***
         * Draw Heading
         */


        Paint headingPaint = new Paint();
        headingPaint.setColor(Color.WHITE);
        headingPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_large));
        headingPaint.setStrokeWidth(2);
        headingPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        headingPaint.setAntiAlias(true);

        // Heading is converted to degrees and negative values are wrapped by 360. A value that
        // rounds to 360 is treated as 0, and h is shifted too, so 359.6° gives heading_i 0 and h
        // -0.4.
        double h = heading* 180 / Math.PI;
        if (h < 0) h += 360.0;
        int heading_i = (int)Math.round(h);
        if(heading_i == 360)
        {
            h-= 360;
            heading_i = 0;
        }
        // firstHeading is heading_i rounded down to a multiple of 10, and the tape moves 3 px per
        // degree past it. For example, 47.4° gives firstHeading 40 and numberWidth center_h minus
        // 22.2, truncated to int.
        int firstHeading = heading_i - (heading_i % 10);

        int numberWidth = (int)(center_h - ((h-firstHeading)*30)/10);
        int step = width/10;

        int text_top = getResources().getDimensionPixelSize(R.dimen.attitude_yaw_text_offset);

        //measure constant for text
        textBounds = new Rect();
        headingPaint.getTextBounds("a",0,1, textBounds);
        headingPaint.setTextAlign(Paint.Align.CENTER);

        // draw heading teen number
        for (int i = -3; i < 4; i++){
            int text = i*10 + firstHeading;
            if(text >= 360)
                text -= 360;
            else if(text < 0)
                text += 360;

            String textz;
            if(text < 10)
                textz = new String("00" + text);
            else if(text < 100)
                textz = new String("0" + text);
            else
                textz = Integer.toString(text);

            int xPos = i*step + numberWidth;

            // Opacity falls with distance from the center, using an integer-division ratio of
            // which 90% is taken from 255. A label at the center is fully opaque, one at the left
            // edge gets 25, and the max keeps far labels at 0 rather than negative.
            headingPaint.setAlpha((int)Math.max(255-Math.abs(255*(center_h - xPos)/center_h)*0.9, 0));
            canvas.drawText(textz,  xPos, text_top + textBounds.height()/2, headingPaint);
        }

        /***
         * Draw Speed
         */

        int speed_i = Math.round(speed);
        // Java's remainder keeps the dividend's sign, so for negative speeds firstSpeed rounds
        // toward zero; -7 gives 0.
        int firstSpeed = speed_i - (speed_i % 10);
        // Labels move 3 px per unit past firstSpeed, and because yPos subtracts i*step, larger
        // values sit higher. With speed 23, labels 0 to 60 are drawn, and the 20 label sits 9 px
        // below center.
        int numberHeight = (int)(center_v + ((speed - firstSpeed)*30.0)/10);
        step = height/8;

        int speed_text_left = getResources().getDimensionPixelSize(R.dimen.attitude_speed_text_offset);

        //measure constant for text
        textBounds = new Rect();
        headingPaint.getTextBounds("a",0,1, textBounds);
        headingPaint.setTextAlign(Paint.Align.CENTER);

        // draw speed teen number
        for (int i = -4; i < 5; i++){
            int text = i*10 + firstSpeed;

            // Negative speed labels are skipped, whereas the altitude tape below draws negative
            // values.
            if(text >= 0) {
                String t = Integer.toString(text);
                int yPos = numberHeight - i * step;

                headingPaint.setAlpha((int)Math.max(255-Math.abs(255*(center_v - yPos)/center_v)*0.9, 0));
                canvas.drawText(t, speed_text_left, textBounds.height() / 2 + yPos, headingPaint);
            }
        }

        /***
         * Draw Height
         */

        int height_i = Math.round(altitude);
        // Altitude scrolls at the same 3 px per unit as speed, but its labels are height/10 apart
        // and negative values are drawn.
        int firstHeight = height_i - (height_i % 10);
        numberHeight = (int)(center_v + ((altitude - firstHeight)*30.0)/10);
        step = height/10;

        //measure constant for text
        textBounds = new Rect();
        headingPaint.getTextBounds("a",0,1, textBounds);

        int height_text_offset = getResources().getDimensionPixelSize(R.dimen.attitude_height_text_offset);
        headingPaint.setTextAlign(Paint.Align.CENTER);

        // draw height teen number
        for (int i = -4; i < 5; i++){
            int text = i*10 + firstHeight;
            int text_right = width - height_text_offset;

            String t = Integer.toString(text);
            int yPos = numberHeight - i * step;

            headingPaint.setAlpha((int)Math.max(255-Math.abs(255*(center_v - yPos)/center_v)*0.9, 0));
            canvas.drawText(t, text_right, textBounds.height()/2 + yPos, headingPaint);
        }

        // Draw Heading text background
        headingPaint.setAlpha(255);
        String t;
        // The current heading readout is padded to three digits, the same way as the tape labels.
        if(heading_i < 10)
            t = new String("00" + heading_i);
        else if(heading_i < 100)
            t = new String("0" + heading_i);
        else
            t = Integer.toString(heading_i);


        Paint headingTextBGPaint = new Paint();
        headingTextBGPaint.setColor(Color.BLACK);
        int header_width_offset = getResources().getDimensionPixelSize(R.dimen.attidude_value_bkg_width);
        int header_height = getResources().getDimensionPixelSize(R.dimen.attidude_value_bkg_height);
        // The box starts border+1 px above the top edge, so only its lower corners show rounded.
        // It is drawn after the tape, so it covers the label nearest the center.
        RectF headingRect = new RectF(center_h - header_width_offset / 2, -border-1, center_h + header_width_offset / 2, header_height + border+1);
        canvas.drawRoundRect(headingRect, 6, 6, headingTextBGPaint);

        //draw heading text
        headingTextBGPaint.setColor(Color.WHITE);
        headingTextBGPaint.setTextAlign(Paint.Align.CENTER);
        headingTextBGPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        headingTextBGPaint.setAntiAlias(true);
        headingTextBGPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_large));
        textBounds = new Rect();
        headingTextBGPaint.getTextBounds("a",0,1, textBounds);
        canvas.drawText(t, center_h, textBounds.height()/2+text_top, headingTextBGPaint);

        // Draw Speed Text background
        t = Integer.toString(speed_i);
        Paint speedTextBGPaint = new Paint();
        speedTextBGPaint.setColor(Color.BLACK);
        header_width_offset = getResources().getDimensionPixelSize(R.dimen.attidude_value_bkg_width);
        header_height = getResources().getDimensionPixelSize(R.dimen.attidude_value_bkg_height);
        // The speed box likewise starts left of the view edge and is centered on center_v, where
        // the current speed sits on the tape.
        RectF speedRect = new RectF(-border-1, center_v - header_height / 2, header_width_offset, center_v + header_height / 2);
        canvas.drawRoundRect(speedRect, 6, 6, speedTextBGPaint);

        //draw speed text
        speedTextBGPaint.setColor(Color.WHITE);
        speedTextBGPaint.setTextAlign(Paint.Align.CENTER);
        speedTextBGPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        speedTextBGPaint.setAntiAlias(true);
        speedTextBGPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_large));
        textBounds = new Rect();
        speedTextBGPaint.getTextBounds("a",0,1, textBounds);
        canvas.drawText(t, speed_text_left, textBounds.height()/2+center_v, speedTextBGPaint);

        // Draw height Text background
        t = Integer.toString(height_i);
        Paint heightTextBGPaint = new Paint();
        heightTextBGPaint.setColor(Color.BLACK);
        header_width_offset = getResources().getDimensionPixelSize(R.dimen.attidude_value_bkg_width);
        header_height = getResources().getDimensionPixelSize(R.dimen.attidude_value_bkg_height);
        // The altitude box runs past the right edge, and its text uses the same x as the altitude
        // tape so the readout lines up with the labels.
        RectF heightRect = new RectF(width - header_width_offset, center_v - header_height / 2, width + border+1, center_v + header_height / 2);
        canvas.drawRoundRect(heightRect, 6, 6, heightTextBGPaint);

        //draw height text
        heightTextBGPaint.setColor(Color.WHITE);
        heightTextBGPaint.setTextAlign(Paint.Align.CENTER);
        heightTextBGPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        heightTextBGPaint.setAntiAlias(true);
        heightTextBGPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_large));
        textBounds = new Rect();
        heightTextBGPaint.getTextBounds("a",0,1, textBounds);
        canvas.drawText(t, width - height_text_offset, textBounds.height()/2+center_v, heightTextBGPaint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainActivity.Companion.getInstance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // In portrait, the measured size is cut to a 4:3 width-to-height ratio, so 800 by 900
        // becomes 800 by 600. A size already inside both limits keeps what super.onMeasure set.
        if(displayMetrics.widthPixels < displayMetrics.heightPixels) {
            if (height > 0.75 * width) {
                height = (int) (0.75 * width);
            } else {
                if (width > 1.3333333333333333 * height) {
                    width = (int) (1.3333333333333333 * height);
                } else {
                    return;
                }
            }

            setMeasuredDimension(width, height);
            return;
        }

        // In landscape, the height is the screen height less the status and title bars, the action
        // bar size when the theme defines one, and a further 60 px. For example, 1080 px with 200
        // px of bars gives a view 820 px tall and 1093 px wide.
        Rect rect = new Rect();
        Window window = MainActivity.Companion.getInstance().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;

        TypedValue typedValue = new TypedValue();
        if(MainActivity.Companion.getInstance().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
        {
            titleBarHeight += TypedValue.complexToDimensionPixelSize(typedValue.data,getResources().getDisplayMetrics());
        }

        int viewHeight = displayMetrics.heightPixels - titleBarHeight - 60;

        width = (int)(viewHeight * 1.3333333333333333);
        height = viewHeight;
        setMeasuredDimension(width, height);
    }

    /**
     * Unboxing the Boolean throws NullPointerException on null. Disconnecting zeroes all values
     * through setAttitude, which also redraws; reconnecting requests no redraw here, so the live
     * colors appear at the next redraw.
     */
    public void setConnected(Boolean _connected){
        connected = _connected;
        if(!_connected)
            setAttitude(0,0,0,0,0);
    }

}
