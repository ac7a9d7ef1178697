/*
 * Holds a texture with its layout fractions, turns them into pixel size and position for the
 * current area, and draws a unit quad stretched to that size with premultiplied blending. The
 * usual order is loadTexture on the GL thread, then the fraction setters, then updateSize, then
 * updateOffsets, since bottom alignment needs the pixel height. Wrappers may instead set pixels
 * directly through setSize and setPosition(x, y).
 */
package com.dalsaren.livecinemagraph.wallpaper.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One textured quad. It is laid out in fractions of the scrollable area (size, position, base
 * line or top offset), turned into pixels by updateSize and updateOffsets, and drawn with its
 * colour, alpha and scale at a translation given by the scene.
 */
public class TextureLayer
{
   // Unit square, used both as vertices and as texture coordinates.
   private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4)
         .order(ByteOrder.nativeOrder()).asFloatBuffer()
         .put(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

   /**
    * Null until loadTexture or setTexture. Both draw and updateSize with one zero fraction
    * dereference it.
    */
   protected Texture texture;

   // Position as fractions of the scrollable area: posX is the left edge, posY is added downwards.
   protected float posX, posY;

   // Width and height as fractions of the scrollable area; a layer that moves past them has left.
   protected float limitX, limitY;

   // Pixels, from updateSize and updateOffsets or from a wrapper's setSize and setPosition.
   protected float positionX, positionY;
   protected float sizeX, sizeY;

   /**
    * A plain draw scale about the centre here; ScalableLayer subclasses reuse setScale for speed.
    */
   protected float scale = 1;

   private float widthFraction, heightFraction;
   private float offsetY, baseLine;
   private HorizontalAlign horizontalAlign = HorizontalAlign.ALIGN_LEFT;
   private VerticalAlign verticalAlign = VerticalAlign.ALIGN_TOP;

   /**
    * Starts as opaque white, so the texture shows unchanged.
    */
   private float red = 1, green = 1, blue = 1, alpha = 1;
   private float depth = 1;
   private float speed;

   private Shader shader;
   private float rotation, scrollX, scrollY, pivotX, pivotY, skewX, skewY, brightness;
   private float leftEdge, rightEdge, topEdge, bottomEdge;


   public void loadTexture(GL10 gl, Context context, int resourceId)
   {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Keeps the bitmap at its file's pixel size instead of scaling it for screen density, so
      // Texture's width and height match the file.
      options.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

      int[] ids = new int[1];
      gl.glGenTextures(1, ids, 0);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      // Clamping stops linear filtering from pulling colour in from the opposite edge.
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

      // Set directly, not through setTexture, which a wrapper forwards to its delegate.
      texture = new Texture(ids[0], bitmap.getWidth(), bitmap.getHeight());
      // texImage2D has already copied the pixels into GL, so the bitmap's memory can be freed.
      bitmap.recycle();
   }


   /**
    * Both fractions given, both are used; one given, the other follows the texture's aspect; none,
    * the layer covers the whole area.
    */
   public void updateSize(float width, float height)
   {
      float w = widthFraction * width;
      float h = heightFraction * height;

      if (widthFraction == 0 && heightFraction == 0)
      {
         w = width;
         h = height;
      }
      else if (heightFraction == 0)
      {
         // Example: an area of 1000 × 500, widthFraction 0.25 and a 400 × 200 texture give w = 250
         // and h = 250 × 200 / 400 = 125.
         h = w * texture.height / texture.width;
      }
      else if (widthFraction == 0)
      {
         w = h * texture.width / texture.height;
      }

      // Stored back as fractions, 0.25 and 0.25 in the example: the distances past which a moving
      // layer counts as gone.
      limitX = w / width;
      limitY = h / height;
      setSize(w, h);
   }


   public void updateSize(float width, float height, float depth)
   {
      setDepth(depth);
      updateSize(width, height);
   }


   public void updateOffsets(float width, float height)
   {
      float y = verticalAlign == VerticalAlign.ALIGN_BOTTOM
            ? height * (1 - baseLine) - sizeY
            : height * offsetY;

      setPosition(posX * width, y + posY * height);
   }


   /**
    * Draws the quad translated by x and y, scaled about its centre. Textures are premultiplied, so
    * the colour is too.
    */
   public void draw(GL10 gl, float x, float y)
   {
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
      // Matches the GL_ONE source blend: tint (1, 0.5, 0) at alpha 0.5 gives (0.5, 0.25, 0, 0.5).
      gl.glColor4f(red * alpha, green * alpha, blue * alpha, alpha);

      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      // put left the buffer's position at 8; rewinding makes the pointers read from the first
      // vertex.
      QUAD.position(0);
      gl.glVertexPointer(2, GL10.GL_FLOAT, 0, QUAD);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, QUAD);

      gl.glMatrixMode(GL10.GL_MODELVIEW);
      // Push and pop keep this translation and scale out of later layers; blending and the client
      // states stay enabled.
      gl.glPushMatrix();
      // sizeX 200 at scale 0.5 shifts the quad right by 50 and draws it 100 wide, so its centre
      // stays put.
      gl.glTranslatef(x + positionX + sizeX * (1 - scale) * 0.5f,
            y + positionY + sizeY * (1 - scale) * 0.5f, 0);
      gl.glScalef(sizeX * scale, sizeY * scale, 1);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glPopMatrix();
   }


   public boolean isAnimated()
   {
      return false;
   }


   public void setWidth(float width)
   {
      widthFraction = width;
      // Known before updateSize, so a layout that wraps right after setWidth wraps by this width.
      limitX = width;
   }


   public void setHeight(float height)
   {
      heightFraction = height;
      limitY = height;
   }


   protected float getWrapX()
   {
      return limitX;
   }


   protected float getWrapY()
   {
      return limitY;
   }


   /**
    * A fraction of the area width, applied by updateOffsets. The two-argument overload sets pixels
    * directly, and the next updateOffsets overwrites them.
    */
   public void setPosition(float position)
   {
      posX = position;
   }


   public float getPosition()
   {
      return posX;
   }


   public void setOffsetY(float offsetY)
   {
      this.offsetY = offsetY;
   }


   /**
    * Stands the layer on a base line, baseY above the bottom of the area.
    */
   public void setBaseY(float baseY)
   {
      // Switches the layer to bottom alignment for good: offsetY is ignored until
      // setVerticalAlign(ALIGN_TOP).
      baseLine = baseY;
      verticalAlign = VerticalAlign.ALIGN_BOTTOM;
   }


   public void setHorizontalAlign(HorizontalAlign alignX)
   {
      horizontalAlign = alignX;
   }


   public void setVerticalAlign(VerticalAlign alignY)
   {
      verticalAlign = alignY;
   }


   public void setSize(float width, float height)
   {
      sizeX = width;
      sizeY = height;
   }


   public void setPosition(float x, float y)
   {
      positionX = x;
      positionY = y;
   }


   public void setColor(float red, float green, float blue)
   {
      this.red = red;
      this.green = green;
      this.blue = blue;
   }


   public void setTint(float red, float green, float blue)
   {
      // Same as setColor; draw multiplies the texture colour by this tint.
      setColor(red, green, blue);
   }


   public void setOpacity(float opacity)
   {
      alpha = opacity;
   }


   public void setAlpha(float alpha)
   {
      setOpacity(alpha);
   }


   public void setScale(float scale)
   {
      this.scale = scale;
   }


   public void setDepth(float depth)
   {
      this.depth = depth;
   }


   public float getDepth()
   {
      return depth;
   }


   public void setSpeed(float speed)
   {
      this.speed = speed;
   }


   public void setTexture(Texture texture)
   {
      this.texture = texture;
   }


   public void setShader(Shader shader)
   {
      this.shader = shader;
   }


   public void setRotation(float rotation)
   {
      this.rotation = rotation;
   }


   public void setScrollX(float scrollX)
   {
      this.scrollX = scrollX;
   }


   public void setScrollY(float scrollY)
   {
      this.scrollY = scrollY;
   }


   public void setPivotX(float pivotX)
   {
      this.pivotX = pivotX;
   }


   public void setPivotY(float pivotY)
   {
      this.pivotY = pivotY;
   }


   public void setSkewX(float skewX)
   {
      this.skewX = skewX;
   }


   public void setSkewY(float skewY)
   {
      this.skewY = skewY;
   }


   public void setBrightness(float brightness)
   {
      this.brightness = brightness;
   }


   public void setLeftEdge(float edge)
   {
      leftEdge = edge;
   }


   public void setRightEdge(float edge)
   {
      rightEdge = edge;
   }


   public void setTopEdge(float edge)
   {
      topEdge = edge;
   }


   public void setBottomEdge(float edge)
   {
      bottomEdge = edge;
   }
}
