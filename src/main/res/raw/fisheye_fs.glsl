#extension GL_OES_EGL_image_external : require
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform samplerExternalOES u_video;
uniform vec4 u_rect;
uniform float u_aspect;
uniform float u_dim;
varying vec3 v_direction;

void main() {
    vec3 d = normalize(v_direction);
    float theta = acos(clamp(-d.z, -1.0, 1.0));
    float len = length(d.xy);
    vec2 radial = len > 0.00001 ? d.xy / len : vec2(0.0, 0.0);
    float r = theta / 3.1415927;
    float regionAspect = max(u_aspect * u_rect.x / max(u_rect.y, 0.0001), 0.0001);
    vec2 local = vec2(0.5 + r * radial.x / regionAspect, 0.5 - r * radial.y);
    if (theta > 1.5707964) {
        local = vec2(-1.0, -1.0);
    }
    if (local.x < 0.0 || local.x > 1.0 || local.y < 0.0 || local.y > 1.0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
    } else {
        gl_FragColor = vec4(texture2D(u_video, local * u_rect.xy + u_rect.zw).rgb * u_dim, 1.0);
    }
}
