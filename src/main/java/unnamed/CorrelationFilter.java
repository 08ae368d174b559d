/*
 * setup creates the framebuffer and compiles the shader. drawCorrelation binds input 0 to unit 0
 * and input 1 to unit 1, renders the full-screen grid into outputs[0] and restores the previous
 * framebuffer. release deletes both the framebuffer and the program. Both inputs and the output
 * must be connected before drawing.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * Compares input 0 with input 1 shifted by a viewpoint offset, pixel by pixel, into outputs[0]:
 * white where the two agree, darker the more they differ. Summed over the frame, the result peaks
 * at the offset that best lines the two eye images up.
 */
public final class CorrelationFilter extends FrameFilter {

  private QuadShaderProgram program;

  public CorrelationFilter (MeshBuffers mesh) {
    super(mesh);
    // Output pixels map to texture coordinates through gl_FragCoord over uSize, and uOffset over
    // uSize turns a pixel shift into texture units. d is the mean absolute channel difference,
    // e.g. pure red against black gives d = 1/3 and an output of about 0.67; identical pixels give
    // 1.
    program = new QuadShaderProgram(mesh.getLabel(),
        "#version 100\n" +
            "precision highp float;\n" +
            "uniform sampler2D uFirst;\n" +
            "uniform sampler2D uSecond;\n" +
            "uniform vec2 uOffset;\n" +
            "uniform vec2 uSize;\n" +
            "void main(void) {\n" +
            "    vec2 v = gl_FragCoord.xy/uSize;\n" +
            "    vec3 a = texture2D(uFirst,v).rgb;\n" +
            "    vec3 b = texture2D(uSecond,v+uOffset/uSize).rgb;\n" +
            "    float d = (abs(a.r-b.r)+abs(a.g-b.g)+abs(a.b-b.b))/3.0;\n" +
            "    gl_FragColor = vec4(vec3(1.0-d),1.0);\n}");
  }

  @Override
  public final void setup () {
    super.setup();
    program.build();
  }

  /**
   * viewpoint is the (x, y) shift of input 1 in output pixels, e.g. (3, 0) compares each pixel of
   * input 0 with the one three pixels to its right in input 1.
   */
  public final void drawCorrelation (float[] viewpoint) {
    beginPass();
    int[] sz = outputs[0].getSize();
    GLES20.glViewport(0, 0, sz[0], sz[1]);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glUseProgram(program.programId);
    // uSize is the output size, so both inputs are sampled at matching relative positions even if
    // their sizes differ from the output.
    GLES20.glUniform2fv(program.locations.get("uSize").intValue(), 1, new float[] {sz[0], sz[1]}, 0);
    // viewpoint must hold at least two floats; only the first two are read.
    GLES20.glUniform2fv(program.locations.get("uOffset").intValue(), 1, viewpoint, 0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputs[0].id);
    GLES20.glUniform1i(program.locations.get("uFirst").intValue(), 0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputs[1].id);
    GLES20.glUniform1i(program.locations.get("uSecond").intValue(), 1);
    mesh.drawQuad(program);
    // Units 1 and 0 are unbound in turn and unit 0 is left active, so later code finds the default
    // texture state.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    endPass();
  }

  @Override
  public final void release () {
    super.release();
    program.destroy();
  }

}
