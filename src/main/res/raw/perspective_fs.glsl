#extension GL_OES_EGL_image_external : require
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform samplerExternalOES u_video;
uniform vec4 u_rect;
uniform float u_dim;
varying vec3 v_direction;

void main() {
    vec3 d = v_direction;
    vec2 local = vec2(-1.0, -1.0);
    if (d.z < -0.0001) {
        vec2 p = d.xy / -d.z;
        local = vec2(0.5 + 0.5 * p.x, 0.5 - 0.5 * p.y / 0.5625);
    }
    if (local.x < 0.0 || local.x > 1.0 || local.y < 0.0 || local.y > 1.0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
    } else {
        gl_FragColor = vec4(texture2D(u_video, local * u_rect.xy + u_rect.zw).rgb * u_dim, 1.0);
    }
}
