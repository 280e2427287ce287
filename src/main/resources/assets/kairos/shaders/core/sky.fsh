#version 330

#moj_import <minecraft:dynamictransforms.glsl>

// The sky dome's colour, computed as SkyGradient.getColorAtElevation computes it, with its tables
// and its steps in the same order. SkyColorSystem packs ColorModulator = (sun direction x, sun
// direction y, rain, vividness 0..1) and ModelOffset = the biome tint. The per-day variation needs
// the day number, which the shader is not given, so it is left out.

in vec3 direction;

out vec4 fragColor;

// SkyGradient's elevation palettes, one row {elevation, hue, saturation, brightness} each, highest
// elevation first, all in one array; PALETTE_START and PALETTE_COUNT say where each one lies.
const vec4 PALETTE[57] = vec4[](
    // 0: SUNRISE_BASE
    vec4(90, 228, 0.82, 0.50), vec4(60, 222, 0.70, 0.66), vec4(35, 215, 0.54, 0.80), vec4(18, 208, 0.42, 0.86),
    vec4(10, 340, 0.38, 0.84), vec4(4, 12, 0.68, 0.86), vec4(0, 30, 0.80, 0.94), vec4(-10, 35, 0.74, 0.78),
    // 1: MIDDAY
    vec4(90, 210, 0.92, 0.82), vec4(60, 206, 0.75, 0.92), vec4(30, 202, 0.48, 0.97), vec4(8, 198, 0.26, 0.99),
    vec4(0, 195, 0.18, 1.00), vec4(-10, 195, 0.15, 0.96),
    // 2: GOLDEN_HOUR_BASE
    vec4(90, 216, 0.90, 0.62), vec4(60, 210, 0.80, 0.76), vec4(40, 204, 0.64, 0.88), vec4(22, 198, 0.46, 0.90),
    vec4(10, 340, 0.42, 0.86), vec4(4, 16, 0.74, 0.88), vec4(0, 34, 0.84, 0.98), vec4(-10, 38, 0.76, 0.84),
    // 3: SUNSET_BASE
    vec4(90, 232, 0.80, 0.36), vec4(65, 238, 0.72, 0.46), vec4(45, 250, 0.62, 0.52), vec4(28, 285, 0.55, 0.52),
    vec4(16, 335, 0.58, 0.60), vec4(8, 358, 0.72, 0.72), vec4(3, 20, 0.82, 0.84), vec4(0, 30, 0.88, 0.96),
    vec4(-10, 34, 0.82, 0.80),
    // 4: AFTERGLOW_BASE
    vec4(90, 245, 0.84, 0.30), vec4(65, 248, 0.74, 0.40), vec4(45, 252, 0.62, 0.50), vec4(28, 308, 0.55, 0.54),
    vec4(14, 338, 0.60, 0.58), vec4(6, 12, 0.58, 0.62), vec4(0, 22, 0.68, 0.74), vec4(-10, 28, 0.62, 0.58),
    // 5: BLUE_HOUR_DUSK
    vec4(90, 242, 0.85, 0.30), vec4(45, 265, 0.75, 0.40), vec4(15, 242, 0.82, 0.28), vec4(0, 236, 0.88, 0.18),
    vec4(-10, 235, 0.85, 0.08),
    // 6: NIGHT
    vec4(90, 238, 0.12, 0.022), vec4(45, 234, 0.14, 0.030), vec4(0, 222, 0.18, 0.048), vec4(-10, 220, 0.15, 0.020),
    // 7: BLUE_HOUR_DAWN
    vec4(90, 238, 0.82, 0.28), vec4(45, 210, 0.32, 0.50), vec4(15, 338, 0.35, 0.72), vec4(0, 235, 0.85, 0.18),
    vec4(-10, 235, 0.82, 0.08),
    // 8: OVERCAST
    vec4(90, 215, 0.15, 0.55), vec4(45, 213, 0.12, 0.57), vec4(0, 210, 0.10, 0.60), vec4(-10, 210, 0.10, 0.55)
);
const int PALETTE_START[9] = int[](0, 8, 14, 22, 31, 39, 44, 48, 53);
const int PALETTE_COUNT[9] = int[](8, 6, 8, 9, 8, 5, 4, 5, 4);
const int OVERCAST = 8;

// SkyGradient's forward-scattering glow tables, one row {dot, hue, saturation, brightness} each,
// highest dot first, with each row's intensity in GLOW_INTENSITY: GLOW_NONE, GLOW_SUNRISE,
// GLOW_GOLDEN_HOUR, GLOW_SUNSET and GLOW_AFTERGLOW.
const vec4 GLOW[32] = vec4[](
    vec4(1.0, 0, 0.0, 0.0), vec4(0.0, 0, 0.0, 0.0),
    vec4(1.0, 52, 0.88, 1.0), vec4(0.85, 42, 0.90, 1.0), vec4(0.68, 30, 0.90, 0.98), vec4(0.48, 20, 0.86, 0.92),
    vec4(0.28, 8, 0.76, 0.82), vec4(0.10, 358, 0.60, 0.70), vec4(0.0, 0, 0.0, 0.0),
    vec4(1.00, 52, 0.82, 1.0), vec4(0.90, 44, 0.92, 1.0), vec4(0.76, 32, 0.96, 1.0), vec4(0.58, 20, 0.95, 1.0),
    vec4(0.38, 8, 0.90, 0.96), vec4(0.18, 358, 0.78, 0.86), vec4(0.05, 345, 0.60, 0.74), vec4(0.00, 0, 0.00, 0.00),
    vec4(1.0, 54, 0.76, 1.0), vec4(0.92, 46, 0.88, 1.0), vec4(0.80, 34, 0.96, 1.0), vec4(0.64, 20, 0.97, 1.0),
    vec4(0.48, 6, 0.94, 0.98), vec4(0.32, 354, 0.88, 0.94), vec4(0.16, 340, 0.76, 0.84), vec4(0.05, 325, 0.56, 0.72),
    vec4(0.00, 0, 0.00, 0.00),
    vec4(1.0, 24, 0.86, 0.96), vec4(0.85, 14, 0.84, 0.88), vec4(0.65, 4, 0.78, 0.76), vec4(0.42, 352, 0.68, 0.62),
    vec4(0.20, 338, 0.54, 0.50), vec4(0.0, 0, 0.00, 0.00)
);
const float GLOW_INTENSITY[32] = float[](
    0.0, 0.0,
    0.80, 0.68, 0.52, 0.34, 0.16, 0.05, 0.0,
    0.92, 0.84, 0.72, 0.56, 0.36, 0.16, 0.05, 0.00,
    0.97, 0.92, 0.84, 0.72, 0.58, 0.40, 0.22, 0.06, 0.00,
    0.72, 0.56, 0.36, 0.18, 0.07, 0.00
);
const int GLOW_START[5] = int[](0, 2, 9, 17, 26);
const int GLOW_COUNT[5] = int[](2, 7, 8, 9, 6);

// SkyGradient's time anchors (0 sunrise, 0.25 noon, 0.5 sunset) with the palette and the glow table
// of each, as in TIME_KEYFRAMES and TIME_GLOW_KEYFRAMES.
const float TIME_ANCHORS[9] = float[](0.0, 0.25, 0.43, 0.5, 0.525, 0.62, 0.75, 0.94, 1.0);
const int TIME_PALETTE[9] = int[](0, 1, 2, 3, 4, 5, 6, 7, 0);
const int TIME_GLOW[9] = int[](1, 0, 2, 3, 4, 0, 0, 0, 1);

float smoothstep01(float t) {
    t = clamp(t, 0.0, 1.0);
    return t * t * (3.0 - 2.0 * t);
}

// RenderHelper.lerpHsb: the hue takes the shorter arc.
vec3 lerpHsb(vec3 a, vec3 b, float t) {
    float hue1 = a.x;
    float hue2 = b.x;
    if (hue2 - hue1 > 180.0) hue1 += 360.0;
    else if (hue2 - hue1 < -180.0) hue2 += 360.0;
    return vec3(mod(mix(hue1, hue2, t), 360.0), mix(a.yz, b.yz, t));
}

// RenderHelper.hsbToRgb, with the hue in degrees.
vec3 hsbToRgb(vec3 hsb) {
    float b = hsb.z;
    if (hsb.y <= 0.0) return vec3(b);
    float sector = mod(hsb.x, 360.0) / 60.0;
    int i = int(sector);
    float f = sector - float(i);
    float p = b * (1.0 - hsb.y);
    float q = b * (1.0 - hsb.y * f);
    float t = b * (1.0 - hsb.y * (1.0 - f));
    if (i == 0) return vec3(b, t, p);
    if (i == 1) return vec3(q, b, p);
    if (i == 2) return vec3(p, b, t);
    if (i == 3) return vec3(p, q, b);
    if (i == 4) return vec3(t, p, b);
    return vec3(b, p, q);
}

// SkyGradient.interpolateElevation: outside the table the nearest end row's colour.
vec3 paletteAt(int palette, float elevation) {
    int first = PALETTE_START[palette];
    int last = first + PALETTE_COUNT[palette] - 1;
    if (elevation >= PALETTE[first].x) return PALETTE[first].yzw;
    if (elevation <= PALETTE[last].x) return PALETTE[last].yzw;
    for (int i = first; i < last; i++) {
        float upper = PALETTE[i].x;
        float lower = PALETTE[i + 1].x;
        if (elevation <= upper && elevation >= lower) {
            float tv = smoothstep01(upper > lower ? (upper - elevation) / (upper - lower) : 0.0);
            return lerpHsb(PALETTE[i].yzw, PALETTE[i + 1].yzw, tv);
        }
    }
    return PALETTE[first].yzw;
}

// SkyGradient.interpolateGlow: the glow's hue, saturation, brightness and intensity at this dot.
vec4 glowAt(int table, float dotValue) {
    int first = GLOW_START[table];
    int last = first + GLOW_COUNT[table] - 1;
    if (dotValue >= GLOW[first].x) return vec4(GLOW[first].yzw, GLOW_INTENSITY[first]);
    if (dotValue <= GLOW[last].x) return vec4(GLOW[last].yzw, GLOW_INTENSITY[last]);
    for (int i = first; i < last; i++) {
        float upper = GLOW[i].x;
        float lower = GLOW[i + 1].x;
        if (dotValue <= upper && dotValue >= lower) {
            float tv = smoothstep01(upper > lower ? (upper - dotValue) / (upper - lower) : 0.0);
            float hueA = GLOW[i].y;
            float hueB = GLOW[i + 1].y;
            if (hueB - hueA > 180.0) hueA += 360.0;
            else if (hueB - hueA < -180.0) hueB += 360.0;
            return vec4(mod(mix(hueA, hueB, tv), 360.0), mix(GLOW[i].zw, GLOW[i + 1].zw, tv),
                    mix(GLOW_INTENSITY[i], GLOW_INTENSITY[i + 1], tv));
        }
    }
    return vec4(0.0);
}

void main() {
    vec3 view = normalize(direction);
    vec2 sunDir = ColorModulator.xy;
    float rain = ColorModulator.z;

    // The sun angle on SkyGradient's scale, from the captured direction: overhead is 0.25 (noon),
    // rising in +x is 0 and setting in -x is 0.5.
    float sunAngle = fract(atan(-sunDir.x, sunDir.y) / 6.2831853 + 0.25);
    float elevation = degrees(asin(clamp(view.y, -1.0, 1.0)));

    // Step 1: the two surrounding time anchors and the eased factor between them.
    int lowerIdx = 0;
    for (int i = 7; i >= 0; i--) {
        if (sunAngle >= TIME_ANCHORS[i]) {
            lowerIdx = i;
            break;
        }
    }
    int upperIdx = lowerIdx + 1;
    float range = TIME_ANCHORS[upperIdx] - TIME_ANCHORS[lowerIdx];
    float t = smoothstep01(range > 0.0 ? (sunAngle - TIME_ANCHORS[lowerIdx]) / range : 0.0);

    // Step 2: both palettes at this elevation, then blended over time.
    vec3 hsb = lerpHsb(paletteAt(TIME_PALETTE[lowerIdx], elevation), paletteAt(TIME_PALETTE[upperIdx], elevation), t);

    // The AM/PM hue shift: the morning runs from sunrise (0) to sunset (0.5).
    hsb.x = mod(hsb.x + (sunAngle < 0.5 ? 2.0 : -2.0), 360.0);

    // Step 4: rain moves the colour toward the overcast palette, from none at 0.1 to all at 0.8.
    if (rain > 0.1) {
        float ramp = (rain - 0.1) / 0.7;
        hsb = lerpHsb(hsb, paletteAt(OVERCAST, elevation), rain >= 0.8 ? 1.0 : ramp * ramp);
    }

    // Steps 5 and 6: vividness scales the saturation, then to RGB.
    hsb.y *= ColorModulator.w;
    vec3 rgb = hsbToRgb(vec3(mod(hsb.x, 360.0), clamp(hsb.yz, 0.0, 1.0)));

    // Step 7: the forward-scattering glow, looked up by the squared dot with the sun's direction.
    float glowDot = max(0.0, dot(view, vec3(sunDir, 0.0)));
    vec4 glow1 = glowAt(TIME_GLOW[lowerIdx], glowDot * glowDot);
    vec4 glow2 = glowAt(TIME_GLOW[upperIdx], glowDot * glowDot);
    float glowIntensity = mix(glow1.w, glow2.w, t);
    // Rain dampens the glow: halved at 0.3, gone from 0.5.
    if (rain > 0.1) {
        glowIntensity *= 1.0 - clamp((rain - 0.1) / 0.4, 0.0, 1.0);
    }

    // Step 8: the glow's colour mixed in, weighted by its intensity.
    if (glowIntensity > 0.005) {
        rgb = mix(rgb, hsbToRgb(lerpHsb(glow1.xyz, glow2.xyz, t)), glowIntensity);
    }

    fragColor = vec4(rgb + ModelOffset, 1.0);
}
