precision mediump float;
uniform float u_progress;
uniform float u_buffered;
varying vec2 v_pos;

void main() {
    float f = 0.5 * (v_pos.x + 1.0);
    vec3 c = vec3(0.25, 0.25, 0.25);
    if (f < u_progress) {
        c = vec3(0.2, 0.8, 1.0);
    } else if (f < u_buffered) {
        c = vec3(0.6, 0.6, 0.6);
    }
    gl_FragColor = vec4(c, 1.0);
}
