// Bubble 3D clock (tiny/bubble/ShaderView): the clock glyphs of uMainTx filled with the pastel hue uHue (0..1).
uniform shader uMainTx;
uniform float uHue;

half4 main(float2 coord) {
    half4 glyph = uMainTx.eval(coord);
    float3 k = float3(1.0, 2.0 / 3.0, 1.0 / 3.0);
    float3 p = abs(fract(float3(uHue) + k) * 6.0 - 3.0);
    half3 tint = half3(0.93 * mix(float3(1.0), clamp(p - 1.0, 0.0, 1.0), 0.35));
    return half4(tint * glyph.a, glyph.a);
}
