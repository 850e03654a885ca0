#version 150

#moj_import <fog.glsl>

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in float vertexDistance;
in vec4 tintColor;
in vec4 shadeColor;
in vec4 lightMapColor;
in vec2 texCoord0;
flat in vec3 appearanceHsl;
flat in vec2 appearanceBrightnessContrast;

out vec4 fragColor;

vec3 rgbToHsv(vec3 c) {
    float maxValue = max(c.r, max(c.g, c.b));
    float minValue = min(c.r, min(c.g, c.b));
    float delta = maxValue - minValue;
    float hue = 0.0;
    if (delta > 1.0E-7) {
        if (maxValue == c.r) {
            hue = mod((c.g - c.b) / delta, 6.0);
        } else if (maxValue == c.g) {
            hue = (c.b - c.r) / delta + 2.0;
        } else {
            hue = (c.r - c.g) / delta + 4.0;
        }
        hue = fract(hue / 6.0);
    }
    float saturation = maxValue <= 1.0E-7 ? 0.0 : delta / maxValue;
    return vec3(hue, saturation, maxValue);
}

vec3 hsvToRgb(vec3 c) {
    vec3 p = abs(fract(c.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0);
    return c.z * mix(vec3(1.0), clamp(p - 1.0, 0.0, 1.0), c.y);
}

// Hue rotation in degrees, saturation in percent (100 keeps it; above 100 moves toward full),
// lightness toward black or white, then brightness offset and contrast about mid-grey.
vec3 applyAppearance(vec3 color) {
    vec3 hsv = rgbToHsv(clamp(color, 0.0, 1.0));
    hsv.x = fract(hsv.x + clamp(appearanceHsl.x, 0.0, 360.0) / 360.0);
    float saturation = clamp(appearanceHsl.y, 0.0, 500.0);
    if (saturation <= 100.0) {
        hsv.y *= saturation / 100.0;
    } else if (hsv.y > 0.0001) {
        hsv.y += (1.0 - hsv.y) * ((saturation - 100.0) / 400.0);
    }
    vec3 rgb = hsvToRgb(hsv);
    float lightness = clamp(appearanceHsl.z, -100.0, 100.0) / 100.0;
    if (lightness < 0.0) {
        rgb *= 1.0 + lightness;
    } else {
        rgb += (1.0 - rgb) * lightness;
    }
    float contrast = pow(4.0, clamp(appearanceBrightnessContrast.y, -100.0, 100.0) / 100.0);
    float brightness = clamp(appearanceBrightnessContrast.x, -100.0, 100.0) / 100.0;
    return clamp((rgb - 0.5) * contrast + 0.5 + brightness, 0.0, 1.0);
}

void main() {
    vec4 base = texture(Sampler0, texCoord0) * tintColor;
    if (base.a < 0.1) {
        discard;
    }
    vec4 color = vec4(applyAppearance(base.rgb), base.a) * shadeColor * lightMapColor * ColorModulator;
    fragColor = linear_fog(color, vertexDistance, FogStart, FogEnd, FogColor);
}
