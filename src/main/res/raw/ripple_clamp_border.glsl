#version 300 es
precision mediump float;
// Placeholder fragment shader of a wallpaper glass effect: draws the texture unchanged.
in vec2 vTextureCoordinates;
uniform sampler2D uTexture;
out vec4 fragColor;
void main() {
    fragColor = texture(uTexture, vTextureCoordinates);
}
