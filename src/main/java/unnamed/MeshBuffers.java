/*
 * The constructor fills both direct buffers in native byte order, row by row from the bottom, and
 * leaves each buffer's position at its end. drawQuad then draws from the GL buffers named in
 * bufferIds. columns and rows must not change after construction, because the buffer contents and
 * drawQuad's index count are both derived from them.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A grid of columns x rows points covering clip space from -1 to 1, as two floats per point and
 * two triangles of int indices per cell. PlayGlInitRunnable uploads vertices and indices into
 * bufferIds[0] and bufferIds[1]; drawQuad then draws the whole grid.
 */
public final class MeshBuffers implements Labeled {

  public int[] bufferIds = new int[2];
  public int columns = 10;
  public int rows = 10;
  public FloatBuffer vertices;
  public IntBuffer indices;
  private LabelCallback callback;

  public MeshBuffers () {
    vertices = ByteBuffer.allocateDirect(2 * columns * rows * Float.BYTES)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();
    for (int row = 0; row < rows; ++row) {
      for (int column = 0; column < columns; ++column) {
        // Column c maps to -1 + 2c/(columns-1), so with 10 columns the x values step by 2/9 from
        // -1 to 1.
        vertices.put(-1.0f + 2.0f * column / (columns - 1));
        vertices.put(-1.0f + 2.0f * row / (rows - 1));
      }
    }
    // 9 by 9 cells with two triangles each give 486 indices.
    indices = ByteBuffer.allocateDirect(6 * (columns - 1) * (rows - 1) * Integer.BYTES)
        .order(ByteOrder.nativeOrder()).asIntBuffer();
    for (int row = 0; row < rows - 1; ++row) {
      for (int column = 0; column < columns - 1; ++column) {
        // Vertex index of the cell's lower-left point; e.g. row 1, column 2 with 10 columns gives
        // 12, and the cell's triangles are (12, 13, 22) and (13, 23, 22).
        int corner = row * columns + column;
        indices.put(corner).put(corner + 1).put(corner + columns);
        indices.put(corner + 1).put(corner + columns + 1).put(corner + columns);
      }
    }
  }

  /**
   * The program must be in use already; its aPosition attribute gets the grid.
   */
  public final void drawQuad (QuadShaderProgram program) {
    // build must have run, and the program must declare aPosition, or the null location throws
    // NullPointerException.
    int position = program.locations.get("aPosition").intValue();
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
    GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 2 * Float.BYTES, 0);
    GLES20.glEnableVertexAttribArray(position);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIds[1]);
    // 4-byte indices, as uploaded.
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6 * (columns - 1) * (rows - 1),
        GLES20.GL_UNSIGNED_INT, 0);
    GLES20.glDisableVertexAttribArray(position);
    // Both buffer bindings are cleared, so later draws do not read from these buffers by accident.
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
  }

  @Override
  public final String getLabel () {
    return "MeshBuffers";
  }

  @Override
  public final void setCallback (LabelCallback callback) {
    this.callback = callback;
  }

}
