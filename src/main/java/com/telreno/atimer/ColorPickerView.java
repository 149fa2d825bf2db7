/*
 * Draws a hue strip, a shade square and two preview boxes, and turns touches on them into color
 * changes and pick callbacks. The constructor sizes the layout from screen height, fills the hue
 * table and builds the shade palette for the starting hue. Touching the strip changes the hue and
 * rebuilds that palette, touching the square samples it, and tapping a box sends a color to the
 * listener with an empty key. In text mode touches edit previousColor, otherwise selectedColor.
 */
package com.telreno.atimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

final class ColorPickerView extends View {
  
  private Paint  paint;
  
  /**
   * Hue value (0-360).
   */
  private float  hue = 0.0f;
  
  /**
   * Last touch position in the square, in view pixels; while both are 0 no selector circle is
   * drawn.
   */
  private int    selectorX = 0;
  
  private int    selectorY = 0;
  
  private boolean textMode = false;
  
  /**
   * Six ramps of 43 entries (steps of 6 from 0 to 252) fill all 258 slots, running red to magenta,
   * blue, cyan, green, yellow and back toward red.
   */
  private final int[]      hueColors = new int[0x102];
  
  /**
   * 256 rows of 256 colors for the current hue, stored row by row so that row i, column j sits at
   * i * 256 + j.
   */
  private int[]  squareColors = new int[0x100 * 0x100];
  
  private ColorPickListener listener;
  
  /**
   * Side of the shade square and length of the hue strip in pixels; the constructor sets
   * stripHeight, margin and labelTextSize together with it.
   */
  private int gradientLength = 0x100;
  
  private int stripHeight = 40;
  
  private int margin = 15;
  
  private int labelTextSize = 12;
  
  private int previousColor;
  
  private int defaultColor;
  
  private int selectedColor;
  
  ColorPickerView( Context         context,
                   ColorPickListener listener, int previous,
                   int selected, 
                   int dflt, boolean textMode) {
    super(context);
    this.listener       = listener;
    defaultColor        = dflt;
    this.textMode       = textMode;
    DisplayMetrics displayMetrics =
         new  DisplayMetrics();
    WindowManager  windowManager  =
         (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
         final int screenHeight = displayMetrics.heightPixels;
    // Screens below 480 pixels high get a 150-pixel square, those from 480 to 799 get 256, and
    // taller ones get 350.
    if(screenHeight < 0x1E0){
      gradientLength= 0x96;
      stripHeight  = 20;
      margin = 10;
      labelTextSize  = 12;
    } else if(screenHeight >= 0x1E0 && screenHeight < 0x320) {
      gradientLength= 0x100;
      stripHeight  = 40;
      margin = 15;
      labelTextSize  = 12;
    } else {
      gradientLength= 0x15E;
      stripHeight  = 50;
      margin = 30;
      labelTextSize  = 14;
    }
    
    // Only the hue of the starting color is kept; its saturation and value do not place the
    // selector.
    float [] hsv = new float[3];
    Color.colorToHSV(selected, hsv);
    hue               = hsv[0];
    // Runs before hueColors is filled, so rebuildSquarePalette derives the hue color itself
    // instead of reading the table.
    rebuildSquarePalette();
    selectedColor     = selected;
    previousColor     = previous;
    float  val        = 0;
    int    cont       = 0;
    while (val < 0x100) {
      hueColors[cont] = Color.rgb(0xFF, 0, (int) val);
      cont++;
      val += 6;
    }
    val = 0;
    while (val < 0x100) {
      hueColors[cont] = Color.rgb(0xFF - (int) val, 0, 0xFF);
      cont++;
      val += 6;
    }
    val = 0;
    while (val < 0x100) {
      hueColors[cont] = Color.rgb(0, (int) val, 0xFF);
      cont++;
      val += 6;
    }
    val = 0;
    while (val < 0x100) {
      hueColors[cont] = Color.rgb(0, 0xFF, 0xFF - (int) val);
      cont++;
      val += 6;
    }
    val = 0;
    while (val < 0x100) {
      hueColors[cont] = Color.rgb((int) val, 0xFF, 0);
      cont++;
      val += 6;
    }
    val = 0;
    while (val < 0x100) {
      hueColors[cont] = Color.rgb(0xFF, 0xFF - (int) val, 0);
      cont++;
      val += 6;
    }
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(labelTextSize);
  }
  
  /**
   * hueIndex maps hue 0..360 onto 255..0, and the six loops count the same 43-step ramps as
   * hueColors until they reach that index; a break leaves val below 256, so the later loops are
   * skipped. For example, hue 0 gives index 255, which is 40 steps into the sixth ramp, so the
   * base color is rgb(255, 15, 0).
   */
  private void rebuildSquarePalette() {
    int   hueIndex   = 0xFF - (int) ((hue * 0xFF) / 360);
    int   hueColor   = Color.RED;
    float val        = 0;
    int   cont2      = 0;
    while (val < 0x100) {
      if(cont2 == hueIndex) {
        hueColor = Color.rgb(0xFF, 0, (int) val);
        break;
      }
      cont2++;
      val += 6;
    }
    if(val >= 0x100) {
      val = 0;
      while (val < 0x100) {
        if(cont2 == hueIndex) {
          hueColor = Color.rgb(0xFF - (int) val, 0, 0xFF);
          break;
        }
        cont2++;
        val += 6;
      }
    }
    if(val >= 0x100) {
      val = 0;
      while (val < 0x100) {
        if(cont2 == hueIndex) {
          hueColor = Color.rgb(0, (int) val, 0xFF);
          break;
        }
        cont2++;
        val += 6;
      }
    }
    if(val >= 0x100) {
      val = 0;
      while (val < 0x100) {
        if(cont2 == hueIndex) {
          hueColor = Color.rgb(0, 0xFF, 0xFF - (int) val);
          break;
        }
        cont2++;
        val += 6;
      }
    }
    if(val >= 0x100) {
      val = 0;
      while (val < 0x100) {
        if(cont2 == hueIndex) {
          hueColor = Color.rgb((int) val, 0xFF, 0);
          break;
        }
        cont2++;
        val += 6;
      }
    }
    if(val >= 0x100) {
      val = 0;
      while (val < 0x100) {
        if(cont2 == hueIndex) {
          hueColor = Color.rgb(0xFF, 0xFF - (int) val, 0);
          break;
        }
        cont2++;
        val += 6;
      }
    }
    // Row 0 fades from white at column 0 to the hue color at column 255, and each later row scales
    // row 0 by (255 - i) / 255, so row 255 is black. With a base of rgb(255, 0, 0), column 128 of
    // row 0 is rgb(255, 127, 127).
    int [] firstRow    =  new int[0x100];
    int       cont    =  0;
    for(int i = 0; i < 0x100; i++) 
      for(int j = 0; j < 0x100; j++) {
        if(i == 0) {
          squareColors[cont] = Color.rgb(
                   0xFF - (((0xFF - Color.red(hueColor))
                           * j) / 0xFF),
                   0xFF - (((0xFF - Color.green(hueColor))
                           * j) / 0xFF),
                   0xFF - (((0xFF - Color.blue(hueColor))
                           * j) / 0xFF));
          firstRow[j]  = squareColors[cont];
        } else
          squareColors[cont] = Color.rgb(
                    ((0xFF - i) * Color.red(firstRow[j])) / 0xFF,
                    ((0xFF - i) * Color.green(firstRow[j])) / 0xFF,
                    ((0xFF - i) * Color.blue(firstRow[j])) / 0xFF);
        cont++;
      }
  }
  
  @Override
  protected final void onDraw(Canvas canvas) {
    // Marker position on the strip, the inverse of the mapping in onTouchEvent: hue 0 sits at the
    // right end and hue 360 at the left.
    int    hueIndex = (gradientLength - 1) - (int) ((hue * (gradientLength - 1))/360);
    for (int i = 0; i < gradientLength; i++) {
      if(hueIndex != i) {
        // Each one-pixel column samples the 256-entry hue table, so a shorter strip skips entries
        // and a longer one repeats them.
        paint.setColor(hueColors[(i * 0x100) / gradientLength]);
        paint.setStrokeWidth(1);
      } else {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
      }
      canvas.drawLine(i + 10, 0, 
                      i + 10, stripHeight, paint);
    }
    // Each column is drawn as a vertical gradient from its row-0 color to black, which matches the
    // row scaling in squareColors without reading every row.
    for (int i = 0; i < gradientLength; i++) {
      int [] shades   ={ squareColors[(i * 0x100) / gradientLength], Color.BLACK };
      LinearGradient gradient = new LinearGradient( 0,
                                                    stripHeight + margin,
                                                    0, 
                                                    stripHeight + margin + gradientLength,
                                                    shades, null,
                                                    Shader.TileMode.REPEAT );
      paint.setShader(gradient);
      canvas.drawLine(i + 10, stripHeight + margin, 
                      i + 10, stripHeight + margin + gradientLength , paint);
    }
    // Cleared so the gradient shader does not override the plain colors of the circle and boxes
    // below.
    paint.setShader(null);
    if((selectorX != 0) && (selectorY != 0)) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.BLACK);
      canvas.drawCircle(selectorX, selectorY, 10, paint);
    }
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(selectedColor);
    // Left box is filled with selectedColor and labelled in previousColor, so in text mode it
    // previews the edited text color on the current background.
    canvas.drawRect( 10, stripHeight + margin + gradientLength + margin,
                     gradientLength / 2 + 10,
                     stripHeight + margin + gradientLength + margin
                     + stripHeight, paint );
    paint.setColor(previousColor);
    canvas.drawText( getResources().getString(R.string.this_color),
                     gradientLength / 4 + 10, 
                     stripHeight + margin + gradientLength + margin
                     + stripHeight / 2 + labelTextSize / 2, paint );
    paint.setStyle(Paint.Style.FILL);
    // Right box shows the default color: in text mode as the label color over selectedColor,
    // otherwise as the fill under a label in previousColor.
    if(textMode == true)
      paint.setColor(selectedColor);
    else
      paint.setColor(defaultColor);
    canvas.drawRect( gradientLength / 2 + 10,
                     stripHeight + margin + gradientLength + margin,
                     gradientLength + 10, stripHeight
                     + margin + gradientLength + margin
                     + stripHeight, paint );
    if(textMode == true)
      paint.setColor(defaultColor);
    else
      paint.setColor(previousColor);
    canvas.drawText( getResources().getString(R.string.def_color),
                     gradientLength / 2 + 10 
                     + gradientLength / 4,
                     stripHeight + margin + gradientLength + margin
                     + stripHeight / 2 + labelTextSize / 2, paint );
  }
  
  @Override
  protected final void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {
    // The measure specs are ignored. Width is the square plus 10 pixels on each side, and height
    // stacks strip, square and boxes with three margins; at the middle size that is 276 by 381
    // pixels.
    setMeasuredDimension( gradientLength + 20,
                          stripHeight + margin + gradientLength + margin
                          + stripHeight + margin );
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Only down and move events act, but true is returned for every event so the moves that follow
    // a down keep arriving.
    final int action  = event.getAction();
    if(   action == MotionEvent.ACTION_DOWN
       || action == MotionEvent.ACTION_MOVE ) {
      float x         = event.getX();
      float y         = event.getY();
      if(   x >= 10
         && x <= gradientLength + 10
         && y >= 0 && y <= stripHeight) {
        // x = 10 gives hue 360 and the right end gives 0; with gradientLength 256 and x = 137.5,
        // (255 - 127.5) * 360 / 255 = 180.
        hue           = (((gradientLength - 1 - (x - 10))
                                           * 360) / (gradientLength - 1));
        rebuildSquarePalette();
        // After a hue change the color under the existing selector is read again, so the edited
        // color follows the new hue.
        int      cont = (selectorX - 10) * 0x100 / gradientLength
                      + (((selectorY - (stripHeight + margin)) * 0x100 / gradientLength - 1)
                         * 0x100);
        if(cont > 0 && cont < squareColors.length)
          if(textMode == true)
             previousColor = squareColors[cont];
          else
             selectedColor  = squareColors[cont];
        invalidate();
      }
      if(   x >= 10
         && x <= gradientLength + 10
         && y >= stripHeight + margin
         && y <= stripHeight + margin + gradientLength ) {
        // With gradientLength 256, stripHeight 40 and margin 15, a touch at (138, 183) gives
        // squareX 128 and squareY 128, so cont = 128 + (128 - 1) * 256 = 32640.
        selectorX                   = (int) x;
        selectorY                   = (int) y;
        int      squareX            = selectorX - 10;
        int      squareY            = selectorY - (stripHeight + margin);
        int      cont               = squareX * 0x100 / gradientLength
                                      + ((squareY * 0x100 / gradientLength - 1) * 0x100);
        if(cont >= 0 && cont < squareColors.length) {
          if(textMode == true)
            previousColor           = squareColors[cont];
          else
            selectedColor           = squareColors[cont];
          invalidate();
        }
      }
      if(   x > 10
         && x < gradientLength / 2 + 10
         && y >= stripHeight + margin + gradientLength + margin
         && y <= stripHeight + margin + gradientLength + margin
         + stripHeight) {
        // Only a down event counts as a pick, so dragging across the box does not fire it again;
        // the listener fills in the empty key.
        if(action == MotionEvent.ACTION_DOWN) {
          if(textMode == true)
            listener.onColorPicked("", previousColor);
          else
            listener.onColorPicked("", selectedColor);
        }
      }
      if(   x >= gradientLength / 2 + 10
         && x <= gradientLength + 10
         &&y >= stripHeight + margin + gradientLength + margin
         && y <= stripHeight + margin + gradientLength + margin
         + stripHeight) {
        if(action == MotionEvent.ACTION_DOWN)
           listener.onColorPicked("", defaultColor);
      }
    }
    return true;
  }
 
}
