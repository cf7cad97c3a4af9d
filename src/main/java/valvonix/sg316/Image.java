/*
 * Pairs a libGDX Pixmap held in memory with a Texture built from it on demand, plus its size and
 * the time it was last used. The static factories create or decode a pixmap and record its size;
 * rotate builds mirrored or rotated copies pixel by pixel. getTexture uploads the pixmap on first
 * use and adds the image to Canvas.vecImage; clean frees the pixmap and queues the texture on
 * Canvas.vecTexture, close keeps only a texture, and dispose frees only the texture.
 * ImageCenter.imgClean is left alone by clean, close and dispose.
 */
package valvonix.sg316;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public final class Image {
   public Pixmap pixmap;
   public Texture texture;
   public long lastUsedTime;
   public int width;
   public int height;

   /**
    * Copies the w by h block at (x, y) of the source to the origin of a new RGBA8888 image;
    * transform is not used, and a failure is logged and gives null.
    */
   public static Image copyRegion(Image source, int x, int y, int w, int h, int transform) {
      try {
         Image image = new Image();
         image.pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
         image.readSize();
         // Blending None writes source pixels, alpha included, instead of mixing them with the
         // destination.
         GoiRong_GdxUtils.copyPixmapRegion(image.pixmap, source.pixmap, 0, 0, x, y, w, h, Pixmap.Blending.None);
         return image;
      } catch (Exception e) {
         Utils.printlnException(e);
         return null;
      }
   }

   /**
    * Decodes length bytes of encoded image data starting at offset; bad data is logged and gives
    * null.
    */
   public static Image fromBytes(byte[] data, int offset, int length) {
      try {
         Image image = new Image();
         image.pixmap = new Pixmap(data, offset, length);
         image.readSize();
         return image;
      } catch (Exception e) {
         Utils.printlnException(e);
         return null;
      }
   }

   public static Image createBlank(int w, int h) {
      try {
         Image image = new Image();
         image.pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
         image.readSize();
         return image;
      } catch (Exception e) {
         Utils.printlnException(e);
         return null;
      }
   }

   public final void clean() {
      try {
         if (this.equals(ImageCenter.imgClean)) {
            return;
         }

         if (this.pixmap != null) {
            this.pixmap.dispose();
            this.pixmap = null;
         }

         // The texture is handed to Canvas.vecTexture rather than disposed here; any failure in
         // this method is ignored.
         if (this.texture != null) {
            Canvas.vecTexture.addElement(this.texture);
            this.texture = null;
         }
      } catch (Exception e) {
      }

   }

   private void readSize() {
      this.width = this.pixmap.getWidth();
      this.height = this.pixmap.getHeight();
   }

   /**
    * Same copy as copyRegion, but a failure returns null without logging.
    */
   public static Image copyRegionSafe(Image source, int x, int y, int w, int h, int transform) {
      try {
         Image image = new Image();
         image.pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
         GoiRong_GdxUtils.copyPixmapRegion(image.pixmap, source.pixmap, 0, 0, x, y, w, h, Pixmap.Blending.None);
         image.readSize();
         return image;
      } catch (Exception e) {
         return null;
      }
   }

   public final Texture getTexture() {
      try {
         if (texture == null) {
            texture = new Texture(pixmap);
            // The image is registered only when this call creates the texture; a texture made by
            // close is not added.
            Canvas.vecImage.add(this);
         }

         // Every call refreshes lastUsedTime with the current wall-clock time.
         this.lastUsedTime = System.currentTimeMillis();
         return this.texture;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Makes sure a texture exists, then frees the pixmap so only the texture remains; later
    * getTexture calls reuse that texture.
    */
   public final void close() {
      try {
         if (this.equals(ImageCenter.imgClean) || this.pixmap == null) {
            return;
         }

         if (this.texture == null) {
            this.texture = new Texture(this.pixmap);
         }

         this.pixmap.dispose();
         this.pixmap = null;
      } catch (Exception e) {
         Utils.printlnException(e);
      }

   }

   /**
    * Frees the texture but keeps the pixmap so getTexture can rebuild it; returns true only when a
    * pixmap exists, and an error from a missing texture is ignored.
    */
   public final boolean dispose() {
      if (this.equals(ImageCenter.imgClean)) {
         return false;
      }

      if (this.pixmap == null) {
         return false;
      } else{
         try {
            this.texture.dispose();
         } catch (Exception e) {
         }

         this.texture = null;
         return true;

      }

   }

   // Returns a mirrored or rotated copy of the source according to the angle code; x and y are not used
   public static Image rotate(Image source, int x, int y, int w, int h, int angle) {
      int destY = 0;
      int destX = 0;
      Image result = null;
      // Code 0 copies the top-left w by h block unchanged.
      if (angle == 0) {
         result = createBlank(w, h);
         GoiRong_GdxUtils.copyPixmapRegion(result.pixmap, source.pixmap, 0, 0, 0, 0, w, h, Pixmap.Blending.None);
         return result;
      } else {
         int row;
         // -360 mirrors left to right: destination (x, y) takes source (w-1-x, y).
         if (angle == -360) {
            result = createBlank(w, h);

            for(row = 0; row < h; ++row) {
               for(int col = w - 1; col >= 0; --col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + col, 0 + row));
                  ++destX;
               }

               // destX restarts and destY advances after each row, so the destination fills row by
               // row.
               destX = 0;
               ++destY;
            }
         } else if (angle == -180) {
            result = createBlank(w, h);

            for(row = 0; row < h; ++row) {
               for(int col = 0; col < w; ++col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + col, 0 + h - 1 - row));
                  ++destX;
               }

               destX = 0;
               ++destY;
            }
         } else if (angle == 180) {
            result = createBlank(w, h);

            for(row = 0; row < h; ++row) {
               for(int col = 0; col < w; ++col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + w - 1 - col, 0 + h - 1 - row));
                  ++destX;
               }

               destX = 0;
               ++destY;
            }
         } else if (angle == 270) {
            result = createBlank(h, w);

            for(row = 0; row < w; ++row) {
               for(int col = 0; col < h; ++col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + w - 1 - row, 0 + col));
                  ++destX;
               }

               destX = 0;
               ++destY;
            }
         } else if (angle == -270) {
            result = createBlank(h, w);

            for(row = 0; row < w; ++row) {
               for(int col = 0; col < h; ++col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + w - 1 - row, 0 + h - 1 - col));
                  ++destX;
               }

               destX = 0;
               ++destY;
            }
         } else if (angle == 90) {
            result = createBlank(h, w);

            for(row = 0; row < w; ++row) {
               for(int col = 0; col < h; ++col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + row, 0 + h - 1 - col));
                  ++destX;
               }

               destX = 0;
               ++destY;
            }
         } else if (angle == -270) {
            result = createBlank(h, w);

            for(row = 0; row < w; ++row) {
               for(int col = 0; col < h; ++col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + row, 0 + h - 1 - col));
                  ++destX;
               }

               destX = 0;
               ++destY;
            }
         } else if (angle == -90) {
            result = createBlank(h, w);
             for(row = 0; row < w; ++row) {
               for(int col = 0; col < h; ++col) {
                  GoiRong_GdxUtils.setPixel(result, destX, destY, source.pixmap.getPixel(0 + row, 0 + col));
                  ++destX;
               }

               destX = 0;
               ++destY;
            }
         }

          // Any angle code not handled above returns null.
          return result;
       }

   }
}
