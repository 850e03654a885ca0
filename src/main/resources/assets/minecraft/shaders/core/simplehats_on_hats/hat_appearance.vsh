#version 150

#moj_import <light.glsl>
#moj_import <fog.glsl>

// The entity vertex format. For hats with a colour change the overlay pair (UV1) carries the
// packed hue (bits 0-8), saturation (bits 9-17) and lightness + 100 (bits 18-25), and the high
// byte of each light coordinate (UV2) carries brightness + 100 and contrast + 100; the low bytes
// keep the block and sky light.
in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform int FogShape;

uniform vec3 Light0_Direction;
uniform vec3 Light1_Direction;

out float vertexDistance;
out vec4 tintColor;
out vec4 shadeColor;
out vec4 lightMapColor;
out vec2 texCoord0;
flat out vec3 appearanceHsl;
flat out vec2 appearanceBrightnessContrast;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);

    vertexDistance = fog_distance(Position, FogShape);
    tintColor = Color;
    shadeColor = minecraft_mix_light(Light0_Direction, Light1_Direction, Normal, vec4(1.0));
    lightMapColor = texelFetch(Sampler2, (UV2 & 255) / 16, 0);
    texCoord0 = UV0;

    int packedAppearance = (UV1.x & 65535) | ((UV1.y & 65535) << 16);
    appearanceHsl = vec3(
        float(packedAppearance & 511),
        float((packedAppearance >> 9) & 511),
        float(((packedAppearance >> 18) & 255) - 100)
    );
    appearanceBrightnessContrast = vec2(
        float(((UV2.x >> 8) & 255) - 100),
        float(((UV2.y >> 8) & 255) - 100)
    );
}
