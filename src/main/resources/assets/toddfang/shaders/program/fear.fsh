#version 150
// The toddfang:fear pass, as a pass-through: copies the swap target back onto the screen.
uniform sampler2D DiffuseSampler;
uniform float Chase, Flesh, Embers, Bleed, BleedHit, Beat, Transform, ToddTime;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
