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
    vec3 d = normalize(v_direction);
    float lon = atan(d.x, -d.z);
    float lat = asin(clamp(d.y, -1.0, 1.0));
    vec2 local = vec2(0.5 + lon / 6.2831853, 0.5 - lat / 3.1415927);
    if (local.x < 0.0 || local.x > 1.0 || local.y < 0.0 || local.y > 1.0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
    } else {
        gl_FragColor = vec4(texture2D(u_video, local * u_rect.xy + u_rect.zw).rgb * u_dim, 1.0);
    }
}
