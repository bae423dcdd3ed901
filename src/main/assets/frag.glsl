precision mediump float;

// 99: draw the line art; 0: look each pixel's region label up in the 256 x 256 colours texture
uniform int u_mode;
uniform sampler2D u_textureBase;
uniform sampler2D u_textureGroups;
uniform sampler2D u_textureColors;
varying vec2 v_texCoord;

void main() {
    if (u_mode == 99) {
        gl_FragColor = texture2D(u_textureBase, v_texCoord);
    } else {
        vec4 group = texture2D(u_textureGroups, v_texCoord);
        float high = floor(group.g * 255.0 + 0.5);
        float low = floor(group.b * 255.0 + 0.5);
        if (high + low == 0.0) {
            gl_FragColor = vec4(1.0);
        } else {
            gl_FragColor = texture2D(u_textureColors, vec2((low + 0.5) / 256.0, (high + 0.5) / 256.0));
        }
    }
}
