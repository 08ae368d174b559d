precision mediump float;
uniform float u_progress;
uniform vec4 u_color;
uniform vec4 u_track;
uniform float u_loading;
varying vec2 v_pos;

void main() {
    float r = length(v_pos);
    if (r > 1.0 || r < 0.6) {
        discard;
    }
    float angle = atan(v_pos.x, v_pos.y);
    if (angle < 0.0) {
        angle += 6.2831853;
    }
    float filled = max(u_progress, u_loading);
    vec4 c = (angle / 6.2831853 < filled) ? u_color : u_track;
    gl_FragColor = vec4(c.rgb * c.a, c.a);
}
