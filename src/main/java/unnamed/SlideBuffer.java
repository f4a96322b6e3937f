/*
 * Off-screen image into which a screen is drawn, which then slides in over the previous image.
 * begin, chosen by direction, must be called before the new frame is drawn into graphics; each
 * paint then draws both images and halves the distance to targetX until the step is zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideBuffer
{
  public int width;
  public int height;
  public Image current;
  public Image previous;
  public Graphics graphics;
  public byte transitionMode;
  public int x;
  public int y;
  public int targetX;
  public byte direction;
  
  public SlideBuffer() {}
  
  public SlideBuffer(int width, int height)
  {
    this.width = width;
    this.height = height;
    this.current = Image.createImage(width, height);
    this.graphics = this.current.getGraphics();
  }
  
  public final void paint(Graphics target)
  {
    if (this.current == null) {
      return;
    }
    target.drawImage(this.current, this.x, this.y, 0);
    int step;
    switch (this.transitionMode)
    {
    case 0: 
      break;
    case 1: 
      target.drawImage(this.previous, this.x - this.width, this.y, 0);
      // With width 240 and targetX 0, x runs 240, 120, 60, 30, 15, 7, 3, 1, 0, because >> 1 rounds
      // negative steps down; then the slide ends and the old image is dropped.
      if ((step = this.targetX - this.x >> 1) == 0)
      {
        this.x = this.targetX;
        this.transitionMode = 0;
        onFinish();
        return;
      }
      this.x += step;
      break;
    case 2: 
      target.drawImage(this.previous, this.x + this.width, this.y, 0);
      if ((step = this.targetX - this.x >> 1) == 0)
      {
        this.x = this.targetX;
        this.transitionMode = 0;
        onFinish();
        return;
      }
      this.x += step;
      break;
    }
  }
  
  public final void begin()
  {
    this.transitionMode = this.direction;
    switch (this.transitionMode)
    {
    // Mode 0 keeps the same image and only resets the position.
    case 0: 
      this.x = 0;
      this.y = 0;
      return;
    case 1: 
      this.x = this.width;
      break;
    case 2: 
      this.x = (-this.width);
    }
    this.previous = this.current;
    this.current = Image.createImage(this.width, this.height);
    this.graphics = this.current.getGraphics();
  }
  
  private void onFinish()
  {
    this.previous = null;
    System.gc();
  }
}
