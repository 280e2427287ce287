/*
 * Builds a fixed, seeded star field on a sphere of radius 100 in the constructor, gives stars
 * inside a Milky Way band an extra nearby companion, and puts every star into one of 64 twinkle
 * buckets. tick decides whether stars are active, rebuilds the per-bucket vertex buffers from a
 * density-sized prefix of the stars when needed, and computes one alpha per bucket from two sine
 * waves times the day-phase, moon and rain fades. render draws each bucket whose alpha is at least
 * 0.01, tinted by that alpha, so it relies on tick having run first to fill the buffers and
 * alphas. close releases the buffers, and the next active tick rebuilds them.
 */
package dev.kairos.mod.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.compat.IrisCompat;
import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereManager;
import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.AtmosphereSubsystem;
import dev.kairos.mod.core.RenderHelper;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Random;

import net.minecraft.class_11282;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders up to 16,000 procedural stars with multi-frequency twinkle across 64 phase buckets.
 * Each bucket has its own GPU vertex buffer; they are rebuilt when the star density setting changes.
 */
public class StarRenderer implements AtmosphereSubsystem {

    /**
     * MAX_STARS is the capacity of every per-star array; MIN_STARS is how many stars stay active
     * at density 0.
     */
    public static final int MAX_STARS    = 16000;
    private static final int MIN_STARS   = 10000;
    public static final int PHASE_BUCKETS = 64;

    /**
     * Parallel per-star arrays, all indexed by the same star index up to starCount; positions lie
     * on the radius-100 sphere and starBucket holds values 0 to 63.
     */
    private final float[] starX      = new float[MAX_STARS];
    private final float[] starY      = new float[MAX_STARS];
    private final float[] starZ      = new float[MAX_STARS];
    private final float[] starSize   = new float[MAX_STARS];
    private final float[] starBrightness = new float[MAX_STARS];

    private final int[]   starBucket  = new int[MAX_STARS];
    private final float[] twinklePhase = new float[MAX_STARS];

    private int starCount;
    private boolean active;

    /**
     * Per-bucket twinkle parameters, fixed at construction; bucketAlpha is rewritten on every
     * active tick and read by render.
     */
    private final float[] bucketSlowFreq = new float[PHASE_BUCKETS];
    private final float[] bucketFastFreq = new float[PHASE_BUCKETS];
    private final float[] bucketDepth    = new float[PHASE_BUCKETS];
    private final float[] bucketPhaseA   = new float[PHASE_BUCKETS];
    private final float[] bucketPhaseB   = new float[PHASE_BUCKETS];
    private final float[] bucketAlpha    = new float[PHASE_BUCKETS];

    /**
     * A null entry means the bucket has not been built or was released; a bucket with no stars
     * stays null with a count of 0.
     */
    private GpuBuffer[] bucketBuffers  = new GpuBuffer[PHASE_BUCKETS];
    private int[]       bucketVertexCounts = new int[PHASE_BUCKETS];

    private float skyRotationAngle;

    /**
     * -1 never equals a real density, so the first active tick always builds the buffers.
     */
    private int lastStarDensity = -1;
    /**
     * Incremented before the active check, so twinkle time keeps advancing while stars are hidden.
     */
    private long tickCount;

    /**
     * Reused for every draw to avoid allocating per bucket; only the color changes, while the
     * offset stays zero and the matrix stays identity.
     */
    private final Vector4f   transformColor  = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
    private final Vector3f   transformOffset = new Vector3f(0.0f, 0.0f, 0.0f);
    private final Matrix4f   transformExtra  = new Matrix4f();

    public StarRenderer() {
        // Both generators use the same fixed seed, so the sky and its twinkle pattern are
        // identical every time the class is created.
        initBucketParams(10842L);
        generateStarField(10842L);
    }

    private void initBucketParams(long seed) {
        // XOR-ing the seed gives this generator a different random stream from the star field's
        // generator, even though both start from the same seed.
        Random rng = new Random(seed ^ 0xDEADBEEFL);
        for (int b = 0; b < PHASE_BUCKETS; b++) {
            // Ranges per bucket: slow frequency 0.025 to 0.055 and fast frequency 0.15 to 0.35
            // radians per tick, depth 0.18 to 0.42.
            bucketSlowFreq[b] = 0.025f + rng.nextFloat() * 0.03f;
            bucketFastFreq[b] = 0.15f  + rng.nextFloat() * 0.2f;
            bucketDepth[b]    = 0.18f  + rng.nextFloat() * 0.24f;
            bucketPhaseA[b]   = rng.nextFloat() * (float)(Math.PI * 2);
            bucketPhaseB[b]   = rng.nextFloat() * (float)(Math.PI * 2);
        }
    }

    private void generateStarField(long seed) {
        Random rng = new Random(seed);
        int count = 0;
        // Every attempt stores at least one star, so count reaches MAX_STARS after at most 16000
        // attempts and the attempt limit never stops the loop.
        for (int attempt = 0; attempt < MAX_STARS * 2 && count < MAX_STARS; attempt++) {
            // Taking acos of a uniform value in -1 to 1 spreads points evenly over the sphere
            // instead of bunching them at the poles.
            double theta = Math.acos(1.0 - 2.0 * rng.nextDouble());
            double phi   = 2.0 * Math.PI * rng.nextDouble();

            float x = (float)(Math.sin(theta) * Math.cos(phi) * 100.0);
            float y = (float)(Math.cos(theta) * 100.0);
            float z = (float)(Math.sin(theta) * Math.sin(phi) * 100.0);

            // Raising a uniform value to the power 2.5 skews stars toward dim: an input of 0.5
            // gives about 0.177 brightness and a size of about 0.23.
            float brightness = (float) Math.pow(rng.nextFloat(), 2.5);
            float size       = 0.15f + brightness * 0.45f;
            float phase      = rng.nextFloat() * (float)(Math.PI * 2);
            // The bucket is the phase's share of a full turn times 64, for example a phase of pi
            // gives bucket 32; the modulo turns a rounded result of 64 back into 0.
            int   bucket     = (int)((phase / (Math.PI * 2)) * PHASE_BUCKETS) % PHASE_BUCKETS;

            starX[count] = x; starY[count] = y; starZ[count] = z;
            starSize[count] = size; starBrightness[count] = brightness;
            starBucket[count] = bucket; twinklePhase[count] = phase;
            count++;

            // The count check keeps the companion inside the arrays; the companion is jittered by
            // up to 4 units per axis and then projected back onto the radius-100 sphere.
            if (count < MAX_STARS && isInMilkyWayBand(x, y, z)) {
                float ox = x + (rng.nextFloat() - 0.5f) * 8.0f;
                float oy = y + (rng.nextFloat() - 0.5f) * 8.0f;
                float oz = z + (rng.nextFloat() - 0.5f) * 8.0f;
                float len = (float) Math.sqrt(ox*ox + oy*oy + oz*oz);
                if (len > 0.01f) {
                    ox = (ox/len)*100f; oy = (oy/len)*100f; oz = (oz/len)*100f;

                    // Companions use a cube instead of 2.5 and a smaller size range of 0.15 to
                    // 0.50, so band stars add mostly faint points.
                    float eBrightness = (float) Math.pow(rng.nextFloat(), 3.0);
                    float ePhase      = rng.nextFloat() * (float)(Math.PI * 2);
                    int   eBucket     = (int)((ePhase / (Math.PI * 2)) * PHASE_BUCKETS) % PHASE_BUCKETS;
                    starX[count] = ox; starY[count] = oy; starZ[count] = oz;
                    starSize[count] = 0.15f + eBrightness * 0.35f;
                    starBrightness[count] = eBrightness; starBucket[count] = eBucket;
                    twinklePhase[count] = ePhase;
                    count++;
                }
            }
        }
        starCount = count;
    }

    /**
     * The band is every direction whose dot product with this normalized vector is below 0.34 in
     * magnitude, a strip about 20 degrees either side of the great circle perpendicular to it.
     */
    static final Vector3f MW_CENTER_DIR = new Vector3f(0.3f, 0.8f, -0.5f).normalize();
    private static final float MILKY_WAY_DENSITY_BONUS = 1.5f;

    private boolean isInMilkyWayBand(float x, float y, float z) {
        float len = (float) Math.sqrt(x*x + y*y + z*z);
        if (len < 0.01f) return false;
        float nx = x/len, ny = y/len, nz = z/len;
        float dot = nx*MW_CENTER_DIR.x + ny*MW_CENTER_DIR.y + nz*MW_CENTER_DIR.z;
        return Math.abs(dot) < 0.34f;
    }

    /**
     * Closes and clears the old buffers first, then fills one GPU buffer per non-empty bucket with
     * two triangles for each active star.
     */
    private void buildBucketBuffers() {
        for (int b = 0; b < PHASE_BUCKETS; b++) {
            if (bucketBuffers[b] != null) { bucketBuffers[b].close(); bucketBuffers[b] = null; }
            bucketVertexCounts[b] = 0;
        }

        int density = KairosConfig.nightSky().starDensity;
        // Active stars are a prefix of the star arrays, and generation order is random, so a lower
        // density drops a random subset; with 16000 stars a density of 50 gives 10000 + 3000 =
        // 13000.
        int activeStars = MIN_STARS + (int)((starCount - MIN_STARS) * (density / 100.0f));
        activeStars = Math.min(activeStars, starCount);

        // Counting stars per bucket first lets each byte builder be sized exactly: six vertices
        // per star times the vertex size.
        int[] bucketCounts = new int[PHASE_BUCKETS];
        for (int i = 0; i < activeStars; i++) bucketCounts[starBucket[i]]++;

        for (int b = 0; b < PHASE_BUCKETS; b++) {
            if (bucketCounts[b] == 0) continue;

            int vertexSize  = class_290.field_1576.getVertexSize();
            int totalVertices = bucketCounts[b] * 6;
            class_9799 byteBuilder = new class_9799(totalVertices * vertexSize);
            class_287 buffer = new class_287(byteBuilder,
                    VertexFormat.class_5596.field_27379,
                    class_290.field_1576);

            for (int i = 0; i < activeStars; i++) {
                if (starBucket[i] != b) continue;

                float cx = starX[i], cy = starY[i], cz = starZ[i];
                float size = starSize[i], brightness = starBrightness[i];

                // Color is interpolated between the two triples by brightness and then multiplied
                // by brightness, so dim stars are also darker.
                float cr = RenderHelper.lerp(0.98f, 0.86f, brightness);
                float cg = RenderHelper.lerp(0.95f, 0.91f, brightness);
                float cb = RenderHelper.lerp(0.84f, 1.00f, brightness);
                cr *= brightness; cg *= brightness; cb *= brightness;

                float len = (float) Math.sqrt(cx*cx + cy*cy + cz*cz);
                float nx  = cx/len, ny = cy/len, nz = cz/len;

                // Builds a tangent perpendicular to the star direction: it uses the world Y axis
                // unless the star is within about 8 degrees of a pole, where that choice would
                // degenerate and the other axis is used.
                float ax, ay, az;
                if (Math.abs(ny) < 0.99f) { ax = -nz; ay = 0f; az = nx; }
                else                      { ax = 0f;  ay = nz; az = -ny; }
                float aLen = (float) Math.sqrt(ax*ax + ay*ay + az*az);
                if (aLen > 0.001f) { ax /= aLen; ay /= aLen; az /= aLen; }

                // The second tangent is the direction crossed with the first, so the quad faces
                // the sphere's center.
                float bx = ny*az - nz*ay;
                float by = nz*ax - nx*az;
                float bz = nx*ay - ny*ax;

                ax *= size; ay *= size; az *= size;
                bx *= size; by *= size; bz *= size;

                // Corners are center plus or minus each tangent, so each quad is 2 times size on a
                // side.
                float x0 = cx - ax - bx, y0 = cy - ay - by, z0 = cz - az - bz;
                float x1 = cx + ax - bx, y1 = cy + ay - by, z1 = cz + az - bz;
                float x2 = cx + ax + bx, y2 = cy + ay + by, z2 = cz + az + bz;
                float x3 = cx - ax + bx, y3 = cy - ay + by, z3 = cz - az + bz;

                buffer.method_22912(x0,y0,z0).method_22915(cr,cg,cb,1f);
                buffer.method_22912(x1,y1,z1).method_22915(cr,cg,cb,1f);
                buffer.method_22912(x2,y2,z2).method_22915(cr,cg,cb,1f);

                buffer.method_22912(x0,y0,z0).method_22915(cr,cg,cb,1f);
                buffer.method_22912(x2,y2,z2).method_22915(cr,cg,cb,1f);
                buffer.method_22912(x3,y3,z3).method_22915(cr,cg,cb,1f);
            }

            class_9801 meshData   = buffer.method_60800();
            // The vertex count is read from the finished mesh rather than recomputed, and render
            // uses it directly as the draw count.
            int        vertCount  = meshData.method_60822().comp_750();
            final int  bucketIndex = b;

            GpuBuffer gpuBuffer = RenderSystem.getDevice().createBuffer(
                    () -> "StarRenderer bucket " + bucketIndex,
                    GpuBuffer.USAGE_VERTEX,
                    meshData.method_60818());

            // The mesh data and byte builder are closed only after createBuffer has been given the
            // data.
            meshData.close();
            byteBuilder.close();

            bucketBuffers[b]      = gpuBuffer;
            bucketVertexCounts[b] = vertCount;
        }

        // Recording the density here lets tick skip rebuilding until the setting changes.
        lastStarDensity = density;
    }

    @Override
    public void tick(AtmosphereState state) {
        tickCount++;

        // When inactive, tick returns before touching the buffers or alphas, and render draws
        // nothing.
        active = KairosConfig.nightSky().starsEnabled
                && showsStars(state.dayPhase())
                && !IrisCompat.shouldDisableStars();
        if (!active) return;

        int currentDensity = KairosConfig.nightSky().starDensity;
        // The bucketBuffers[0] check also rebuilds after close() has cleared the buffers.
        if (lastStarDensity != currentDensity || bucketBuffers[0] == null) {
            buildBucketBuffers();
        }

        float visibility = visibility(state);

        // Time of day maps to one turn per 24000 ticks, offset by a quarter turn: 6000 gives an
        // angle of 0 and 18000 gives pi.
        skyRotationAngle = (state.timeOfDay() / 24000.0f - 0.25f) * 2.0f * (float) Math.PI;

        int moonPhase = state.moonPhase();
        // Moon phase 0 dims stars to 0.65, phases 3 to 5 leave them at full strength, and all
        // other phases give 0.85.
        float moonPhaseDim = (moonPhase == 0 ? 0.65f :
                              moonPhase > 2 && moonPhase < 6 ? 1.0f :
                              0.85f);

        float weatherFade = weatherFade(state.rainIntensity());
        float globalFade = visibility * moonPhaseDim * weatherFade;

        for (int b = 0; b < PHASE_BUCKETS; b++) {
            // Two sines with bucket-specific frequencies and offsets are mixed 55/45, giving a
            // value in -1 to 1.
            float slow    = (float) Math.sin(tickCount * bucketSlowFreq[b] + bucketPhaseA[b]);
            float fast    = (float) Math.sin(tickCount * bucketFastFreq[b] + bucketPhaseB[b]);
            float combined = slow * 0.55f + fast * 0.45f;
            float t01      = (combined + 1.0f) * 0.5f;
            // The exponent 0.6 pushes values toward 1 so stars spend longer near full brightness;
            // twinkle then ranges from 1 minus depth up to 1, for example 0.7 at the bottom of the
            // wave when depth is 0.3.
            float biased   = (float) Math.pow(t01, 0.6f);
            float twinkle  = 1.0f - bucketDepth[b] * (1.0f - biased);
            bucketAlpha[b] = RenderHelper.clamp(twinkle * globalFade, 0f, 1f);
        }
    }

    /**
     * Stars show from sunset to sunrise: the twilight phases and the night. The Milky Way follows
     * the same phases.
     */
    static boolean showsStars(AtmosphereState.DayPhase phase) {
        return phase == AtmosphereState.DayPhase.SUNSET
                || phase == AtmosphereState.DayPhase.BLUE_HOUR_DUSK
                || phase == AtmosphereState.DayPhase.NIGHT
                || phase == AtmosphereState.DayPhase.BLUE_HOUR_DAWN
                || phase == AtmosphereState.DayPhase.PRE_SUNRISE;
    }

    /**
     * The two ramps meet at 0.4: SUNSET scales the smoothstep of phase progress by 0.4, and
     * BLUE_HOUR_DUSK adds up to 0.6 on top of that; the dawn cases use one minus the smoothstep so
     * the fade runs in reverse.
     */
    static float visibility(AtmosphereState state) {
        return switch (state.dayPhase()) {
            case NIGHT -> 1.0f;
            case SUNSET -> RenderHelper.smoothstep(state.dayPhaseProgress()) * 0.4f;
            case BLUE_HOUR_DUSK -> 0.4f + RenderHelper.smoothstep(state.dayPhaseProgress()) * 0.6f;
            case BLUE_HOUR_DAWN -> 0.4f + (1f - RenderHelper.smoothstep(state.dayPhaseProgress())) * 0.6f;
            case PRE_SUNRISE -> (1f - RenderHelper.smoothstep(state.dayPhaseProgress())) * 0.4f;
            default -> 0f;
        };
    }

    /**
     * Rain fades stars 1.5 times as fast as its intensity: 0.4 gives 0.4, and anything at or above
     * about 0.67 hides them completely.
     */
    static float weatherFade(float rainIntensity) {
        return Math.max(0.0f, 1.0f - (rainIntensity * 1.5f));
    }

    @Override
    public boolean isActive() { return active; }

    public void render(class_4587 poseStack, float tickDelta) {
        if (!active) return;

        AtmosphereManager mgr = KairosMod.atmosphereManager;
        // Uses the camera matrix cached by the sky color system when the manager exists, and
        // otherwise falls back to the current model-view matrix.
        Matrix4f cameraMatrix = mgr != null
                ? mgr.getSkyColorSystem().getCachedCameraMatrix()
                : RenderSystem.getModelViewMatrix();

        // A fixed -90 degree turn about Y, followed by the per-tick sky angle about X, turns the
        // whole star sphere with the time of day.
        Matrix4f starRotation = new Matrix4f()
                .rotationY((float) Math.toRadians(-90.0))
                .rotateX(skyRotationAngle);
        Matrix4f combined = new Matrix4f(cameraMatrix).mul(starRotation);

        GpuTextureView colorTarget = class_310.method_1551().method_1522().method_71639();
        GpuTextureView depthTarget = class_310.method_1551().method_1522().method_71640();
        
        class_11282 dynamicUniforms = RenderSystem.getDynamicUniforms();

        for (int b = 0; b < PHASE_BUCKETS; b++) {
            if (bucketBuffers[b] == null || bucketVertexCounts[b] == 0) continue;
            // Buckets below 0.01 alpha are skipped entirely, which also saves a render pass.
            if (bucketAlpha[b] < 0.01f) continue;

            transformColor.set(bucketAlpha[b], bucketAlpha[b], bucketAlpha[b], 1.0f);

            // Each bucket needs its own uniform slice because the color, which carries the
            // bucket's alpha, differs between draws.
            GpuBufferSlice transformSlice = dynamicUniforms.method_71106(
                    combined,
                    transformColor,
                    transformOffset,
                    transformExtra);

            final int bucket = b;

            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            try (RenderPass renderPass = encoder.createRenderPass(() -> "StarRenderer bucket " + bucket, colorTarget, OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
                renderPass.setPipeline(KairosNightPipeline.ADDITIVE);
                RenderSystem.bindDefaultUniforms(renderPass);
                renderPass.setUniform("DynamicTransforms", transformSlice);
                renderPass.setVertexBuffer(0, bucketBuffers[b]);
                renderPass.draw(0, bucketVertexCounts[b]);
            }
        }
    }

    /**
     * Entries are nulled after closing so buildBucketBuffers does not close them a second time.
     */
    public void close() {
        for (int b = 0; b < PHASE_BUCKETS; b++) {
            if (bucketBuffers[b] != null) {
                bucketBuffers[b].close();
                bucketBuffers[b] = null;
            }
        }
    }
}
