attribute vec3 a_position;
uniform mat4 u_modelview;
uniform mat4 u_projection;
varying vec2 v_pos;

void main() {
    v_pos = a_position.xy;
    gl_Position = u_projection * u_modelview * vec4(a_position, 1.0);
}
