attribute vec3 a_position;
attribute vec2 a_texcoord;
uniform mat4 u_modelview;
uniform mat4 u_projection;
varying vec2 v_texcoord;

void main() {
    v_texcoord = a_texcoord;
    gl_Position = u_projection * u_modelview * vec4(a_position, 1.0);
}
