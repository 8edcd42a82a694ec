/*
 * Paints a start screen and animates a row of dots. run, on its own thread, advances step and
 * repaints every 200 ms until finish sets finished. paint stacks the logo and the news image
 * downward from a quarter of the height, each followed by an 8-pixel gap. Beneath them it
 * highlights the dot at step modulo DOTS.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start screen: the logo, the news image below it and a row of dots that runs while the home
 * page loads.
 */
public final class SplashScreen extends Component implements Runnable {
  private static final int DOTS = 5;

  private Image logo;
  private Image news;
  private int step = 0;
  private boolean finished = false;

  public SplashScreen() {
    super();
  }

  public final void setLogo(final Image logo) {
    this.logo = logo;
  }

  public final void setNewsImage(final Image news) {
    this.news = news;
  }

  public final void run() {
    while(!finished) {
      step++;
      repaint();
      try {
        Thread.sleep(200);
      } catch(InterruptedException e) {
        return;
      }
    }
  }

  /**
   * Stops the animation.
   */
  public final void finish() {
    finished = true;
  }

  public final void paint(final Graphics g) {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);
    int y = height / 4;
    if(logo != null) {
      g.drawImage(logo, width / 2, y, Graphics.TOP | Graphics.HCENTER);
      y += logo.getHeight() + 8;
    }
    if(news != null) {
      g.drawImage(news, width / 2, y, Graphics.TOP | Graphics.HCENTER);
      y += news.getHeight() + 8;
    }
    // Dots are 8 pixels wide on a 12-pixel pitch. Example: a width of 240 gives x = (240 - 60) / 2
    // = 90.
    final int x = (width - DOTS * 12) / 2;
    for(int i = 0; i < DOTS; i++) {
      g.setColor(i == step % DOTS ? foreground : AppContext.getTheme().getColor("row.border.color"));
      g.fillArc(x + i * 12, y + 8, 8, 8, 0, 360);
    }
  }
}
