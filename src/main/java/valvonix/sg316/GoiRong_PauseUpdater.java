/*
 * Repeatedly advances the canvas state without painting while the canvas reports the game paused,
 * and logs any exception that ends the loop.
 */
package valvonix.sg316;

final class GoiRong_PauseUpdater implements Runnable {
   final Canvas canvas;

   GoiRong_PauseUpdater(Canvas canvas) {
      this.canvas = canvas;
   }

   @Override
   public final void run() {
      try {
         
         while(Canvas.isPauseGame(this.canvas)) {
            Canvas.updateWithoutPaint(this.canvas, false);
         }
      } catch (Exception e) {
         Utils.printlnException(e);
      }

   }

}
