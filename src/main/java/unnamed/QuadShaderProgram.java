/*
 * build compiles the fixed vertex shader and the given fragment shader and links them into
 * programId. It then records every declared uniform and attribute location by parsing both
 * sources. Callers such as CorrelationFilter and MeshBuffers.drawQuad look locations up by name.
 * build and destroy both need a current GL context.
 */
package unnamed;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * A full-screen program for MeshBuffers.drawQuad: a fixed vertex shader that passes the grid's
 * clip-space positions (attribute aPosition) through, and the fragment source given.
 */
public final class QuadShaderProgram {

  private static final String VERTEX_SOURCE =
      "#version 100\n" +
          "attribute vec2 aPosition;\n" +
          "void main(void) {\n" +
          "    gl_Position = vec4(aPosition, 0.0, 1.0);\n}";

  private String label;
  private String fragmentSource;
  public int programId;
  /**
   * Location of every uniform and attribute declared in the two sources, by name; filled by
   * build.
   */
  public Map<String, Integer> locations = new HashMap<>();

  public QuadShaderProgram (String label, String fragmentSource) {
    this.label = label;
    this.fragmentSource = fragmentSource;
  }

  /**
   * Needs a current GL context. A compile or link failure throws, with the label and the GL log
   * as its message.
   */
  public final void build () {
    int vertexId = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SOURCE);
    int fragmentId = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    programId = GLES20.glCreateProgram();
    GLES20.glAttachShader(programId, vertexId);
    GLES20.glAttachShader(programId, fragmentId);
    GLES20.glLinkProgram(programId);
    // The log is read before the shaders are flagged for deletion, and kept for the exception in
    // case the link failed.
    String message = GLES20.glGetProgramInfoLog(programId);
    // Flagged only; GL frees them with the program.
    GLES20.glDeleteShader(vertexId);
    GLES20.glDeleteShader(fragmentId);
    int[] status = new int[1];
    GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
    // The program is deleted before throwing, so a failed build leaves no program behind.
    if (status[0] == 0) {
      GLES20.glDeleteProgram(programId);
      throw new RuntimeException(label + ": " + message);
    }
    // Names resolve only after a successful link; a declared name the linker dropped maps to -1,
    // as GL reports it.
    findLocations(VERTEX_SOURCE);
    findLocations(fragmentSource);
  }

  public final void destroy () {
    GLES20.glDeleteProgram(programId);
  }

  private int compile (int type, String source) {
    int id = GLES20.glCreateShader(type);
    GLES20.glShaderSource(id, source);
    GLES20.glCompileShader(id);
    int[] status = new int[1];
    GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, status, 0);
    // The message starts with the label, e.g. CorrelationFilter passes mesh.getLabel(), so its
    // errors read "MeshBuffers: " followed by the GL log.
    if (status[0] == 0) {
      String message = GLES20.glGetShaderInfoLog(id);
      GLES20.glDeleteShader(id);
      throw new RuntimeException(label + ": " + message);
    }
    return id;
  }

  /**
   * Looks up each "uniform <type> <name>;" and "attribute <type> <name>;" declaration by its last
   * word, e.g. "uniform vec2 uSize;" gives uSize. Only the last line before each ';' is read, so
   * a declaration must sit on one line.
   */
  private void findLocations (String source) {
    // E.g. the piece "#version 100\nattribute vec2 aPosition" gives the line "attribute vec2
    // aPosition" and the name aPosition; the trailing "\n}" piece matches neither keyword.
    for (String statement : source.split(";")) {
      String line = statement.substring(statement.lastIndexOf('\n') + 1);
      String[] words = line.trim().split("\\s+");
      String name = words[words.length - 1];
      // Only the first and last words count, so a qualifier such as highp between them does not
      // change the result.
      if (words[0].equals("uniform")) {
        locations.put(name, GLES20.glGetUniformLocation(programId, name));
      } else if (words[0].equals("attribute")) {
        locations.put(name, GLES20.glGetAttribLocation(programId, name));
      }
    }
  }

}
