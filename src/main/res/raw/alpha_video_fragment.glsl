#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
// The video holds the colour in its left half and the alpha (as grey) in its right half.
void main() {
    vec2 colorCoord = vec2(vTextureCoord.x * 0.5, vTextureCoord.y);
    vec2 alphaCoord = vec2(vTextureCoord.x * 0.5 + 0.5, vTextureCoord.y);
    vec4 color = texture2D(sTexture, colorCoord);
    float alpha = texture2D(sTexture, alphaCoord).r;
    gl_FragColor = vec4(color.rgb * alpha, alpha);
}
