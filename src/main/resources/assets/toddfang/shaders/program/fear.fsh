#version 150
// The toddfang:fear pass: draws the swap target back onto the screen with the looks ToddFear
// sets. Every uniform at 0 leaves the image unchanged.
uniform sampler2D DiffuseSampler;
uniform float Chase, Flesh, Embers, Bleed, BleedHit, Beat, Transform, ToddTime;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    // transform: the view ripples, moving with time
    vec2 uv = texCoord + Transform * 0.012 * vec2(sin(texCoord.y * 30.0 + ToddTime * 5.0),
            cos(texCoord.x * 30.0 + ToddTime * 4.0));
    vec4 tex = texture(DiffuseSampler, uv);
    vec3 col = tex.rgb;
    float lum = dot(col, vec3(0.299, 0.587, 0.114));
    // 0 at the centre, about 0.71 in the corners
    float r = length(texCoord - 0.5);
    // each heartbeat swells the edges a little
    float pulse = 1.0 + 0.5 * Beat;

    // flesh: toward raw red
    col = mix(col, vec3(lum * 1.3, lum * 0.3, lum * 0.25), 0.7 * Flesh);
    // embers: toward a warm orange glow that flickers
    float flicker = 0.85 + 0.15 * sin(ToddTime * 9.0 + texCoord.y * 12.0);
    col = mix(col, col * vec3(1.2, 0.7, 0.35) + vec3(0.35, 0.12, 0.0) * flicker, 0.7 * Embers);
    // chase: the edges darken and close in as it grows
    col *= 1.0 - clamp(1.5 * Chase * pulse * smoothstep(0.6 - 0.35 * Chase, 0.8, r), 0.0, 1.0);
    // bleed: red edges; a hit while bleeding flashes them
    float red = clamp((Bleed * pulse + BleedHit) * smoothstep(0.35, 0.75, r), 0.0, 1.0);
    col = mix(col, vec3(0.5, 0.0, 0.02), 0.75 * red);
    // transform: darker overall
    col *= 1.0 - 0.5 * Transform;

    fragColor = vec4(col, tex.a);
}
