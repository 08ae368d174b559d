attribute vec3 a_position;
uniform mat4 u_modelview;
uniform mat4 u_projection;
varying vec3 v_direction;

void main() {
    vec3 ray = vec3(a_position.x / u_projection[0][0], a_position.y / u_projection[1][1], -1.0);
    v_direction = vec3(dot(u_modelview[0].xyz, ray), dot(u_modelview[1].xyz, ray), dot(u_modelview[2].xyz, ray));
    gl_Position = vec4(a_position.xy, 0.999, 1.0);
}
