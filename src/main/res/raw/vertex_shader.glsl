#version 300 es
// Placeholder vertex shader of a wallpaper glass effect: passes the full-screen quad through the
// MVP matrix.
in vec2 aPosition;
in vec2 aTextureCoordinates;
uniform mat4 uMVPMatrix;
out vec2 vTextureCoordinates;
void main() {
    vTextureCoordinates = aTextureCoordinates;
    gl_Position = uMVPMatrix * vec4(aPosition, 0.0, 1.0);
}
