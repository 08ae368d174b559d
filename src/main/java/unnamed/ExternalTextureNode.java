/*
 * Renders an external OES texture into the filter's first output texture, cropping and scaling it
 * with a four-value transform. The constructor only prepares the shader source. setup must run
 * before draw to build the program, draw can then be called repeatedly, and release frees both the
 * base filter state and the program.
 */
package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public final class ExternalTextureNode extends FrameFilter {

  public static final int NO_INPUTS = 0;
  public static final int NO_OUTPUTS = 1;

  private int textureId;
  private QuadShaderProgram program;

  public ExternalTextureNode (Labeled mesh, int textureId) {
    super(mesh);
    this.textureId = textureId;
    if (program == null) {
      // Each fragment divides its pixel position by uSize, giving 0..1 across the output, and
      // samples at (x·t.x + t.z, y·t.y + t.w). For example, transform {0.5, 1, 0.5, 0} samples the
      // right half of the source.
      program = new QuadShaderProgram(mesh.getLabel(),
          "#version 100\n" +
              "#extension GL_OES_EGL_image_external : require\n" +
              "precision highp float;\n" +
              "uniform samplerExternalOES uImage;\n" +
              "uniform vec4 uTransform;\n" +
              "uniform vec2 uSize;\n" +
              "void main(void) {  \n" +
              "    vec2 v = gl_FragCoord.xy/uSize;\n" +
              "    vec2 x = vec2(uTransform.x*v.x+uTransform.z,uTransform.y*v.y+uTransform.w);\n" +
              "    gl_FragColor = texture2D(uImage,x);\n}");
    }
  }

  @Override
  public final void setup () {
    super.setup();
    program.build();
  }

  public final void draw (float[] transform) {
    beginPass();
    int[] sz = outputs[0].getSize();
    // The viewport and uSize both come from the output size, so the normalized coordinates span
    // exactly the target texture.
    GLES20.glViewport(0, 0, sz[0], sz[1]);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glUseProgram(program.programId);
    GLES20.glUniform2fv(program.locations.get("uSize").intValue(), 1, new float[]{sz[0], sz[1]}, 0);
    GLES20.glUniform4fv(program.locations.get("uTransform").intValue(), 1, transform, 0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    // Sampler uImage reads texture unit 0, which is the unit just activated and bound to
    // textureId.
    GLES20.glUniform1i(program.locations.get("uImage").intValue(), 0);
    mesh.drawQuad(program);
    endPass();
  }

  @Override
  public final void release () {
    super.release();
    program.destroy();
  }

}
