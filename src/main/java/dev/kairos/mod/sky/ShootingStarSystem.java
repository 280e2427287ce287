/*
 * Spawns, moves and draws short-lived shooting-star trails on a sky sphere of radius 100 during
 * clear nights. tick runs once per game tick: it decides whether the effect is active, reseeds the
 * random generator and picks meteor-shower status when the day number changes, counts down a spawn
 * cooldown, and advances every live star in a fixed pool. spawnStar fills the first free pool slot
 * with a position and a tangent velocity drawn from that generator. render reads the pool left by
 * tick, interpolates each head with tickDelta, builds a tapered triangle strip per star and hands
 * it to drawMesh, which uploads it and issues one draw into the main framebuffer.
 */
package dev.kairos.mod.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereState;
import dev.kairos.mod.core.AtmosphereSubsystem;
import dev.kairos.mod.core.DaySeed;
import dev.kairos.mod.core.RenderHelper;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5819;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Shooting star system: line trails streaking across the night sky.
 * Only active at night when rain intensity is below 0.5. Meteor shower nights
 * have higher spawn frequency.
 *
 * Each star is rendered as a strip of thin quads (2 triangles each) from head
 * to tail with a bright-to-dark gradient.
 */
public class ShootingStarSystem implements AtmosphereSubsystem {

    /**
     * Caps how many stars can be alive at once; it also sizes the vertex buffer in render, 12
     * stars × 5 segments × 6 vertices = 360 vertices.
     */
    private static final int POOL_SIZE = 12;
    private static final float SKY_RADIUS = 100f;
    private static final float TRAIL_LENGTH = 8f; // world units
    private static final float TRAIL_HEAD_WIDTH = 0.3f;
    private static final float TRAIL_TAIL_WIDTH = 0.1f;
    /**
     * Each trail is split into this many quads so that width and brightness can step down from
     * head to tail; raising it grows the render buffer in proportion.
     */
    private static final int TRAIL_SEGMENTS = 5; // segments along trail for gradient

    /**
     * A single shooting star with direction vector.
     */
    static class ShootingStar {
        float headX, headY, headZ;
        /**
         * Head position before the latest update, kept so render can blend between the two
         * positions with tickDelta.
         */
        float prevHeadX, prevHeadY, prevHeadZ;
        /**
         * Added to the head once per update, so the speed is in world units per tick.
         */
        float velX, velY, velZ; // direction * speed per tick
        /**
         * Counted in ticks and compared against maxAge by update.
         */
        float age;
        float maxAge;
        float brightness;
        boolean alive = false;

        /**
         * Both the current and previous head start at the spawn point, so the first rendered frame
         * shows no jump from a stale position.
         */
        void spawn(float x, float y, float z, float vx, float vy, float vz, float maxAge) {
            headX = x; headY = y; headZ = z;
            prevHeadX = x; prevHeadY = y; prevHeadZ = z;
            velX = vx; velY = vy; velZ = vz;
            age = 0f;
            this.maxAge = maxAge;
            brightness = 1f;
            alive = true;
        }

        void update() {
            prevHeadX = headX;
            prevHeadY = headY;
            prevHeadZ = headZ;
            headX += velX;
            headY += velY;
            headZ += velZ;
            age++;
            // A star dies on the update where age reaches maxAge; its brightness is not recomputed
            // on that final update because render skips dead stars.
            if (age >= maxAge) {
                alive = false;
            } else {
                // Fade out quadratically over the lifetime
                float t = age / maxAge;
                // Worked example: with maxAge 40, at age 20 t is 0.5 and brightness is 0.75; at
                // age 36 it is 0.19.
                brightness = 1f - t * t;
            }
        }
    }

    private final ShootingStar[] pool;

    private boolean active;
    private boolean isMeteorShowerNight;
    private int spawnCooldown;
    private float weatherVisibility;
    private long currentDayNumber;
    private long cachedWorldSeed;
    private class_5819 random;

    // Reusable uniform values
    private final Vector4f transformColor = new Vector4f(1f, 1f, 1f, 1f);
    private final Vector3f transformOffset = new Vector3f(0f, 0f, 0f);
    private final Matrix4f transformExtra = new Matrix4f();

    public ShootingStarSystem() {
        pool = new ShootingStar[POOL_SIZE];
        for (int i = 0; i < POOL_SIZE; i++) {
            pool[i] = new ShootingStar();
        }
        // currentDayNumber starts at -1, so unless the day number is -1 the first active tick
        // takes the new-day branch and reseeds the generator.
        active = false;
        isMeteorShowerNight = false;
        spawnCooldown = 100;
        weatherVisibility = 1.0f;
        currentDayNumber = -1;
        cachedWorldSeed = 0;
        // Seeded with 0 only as a placeholder; tick replaces it with a per-day seed before any
        // spawn can happen.
        random = class_5819.method_43049(0);
    }

    @Override
    public void tick(AtmosphereState state) {
        boolean nightPhase = state.dayPhase() == AtmosphereState.DayPhase.NIGHT;
        active = KairosConfig.nightSky().shootingStarsEnabled
                && nightPhase
                && state.rainIntensity() < 0.5f;

        // Killing every star when inactive keeps trails from reappearing mid-flight once night or
        // clear weather returns; the cooldown and day tracking are left as they are.
        if (!active) {
            for (ShootingStar star : pool) {
                star.alive = false;
            }
            return;
        }

        // Rain dims the trails linearly: intensity 0.3 gives visibility 0.4, and because active
        // needs intensity below 0.5 this value stays above zero here.
        weatherVisibility = Math.max(0f, 1f - state.rainIntensity() * 2f);

        long dayNumber = state.dayNumber();
        if (dayNumber != currentDayNumber) {
            currentDayNumber = dayNumber;

            var client = class_310.method_1551();
            // When field_1687 is null the previous cachedWorldSeed is kept, so the day seed still
            // combines the last known value with the new day number.
            if (client.field_1687 != null) {
                cachedWorldSeed = client.field_1687.method_8597().hashCode();
            }

            long daySeed = DaySeed.computeSeed(cachedWorldSeed, dayNumber);

            // 1 in 20 chance for meteor shower night
            isMeteorShowerNight = (Math.abs(daySeed % 20) == 0);

            // Reseeding from the day seed makes the spawn times and star paths for a given day
            // repeat whenever the same seed inputs recur.
            random = class_5819.method_43049(daySeed);

            if (isMeteorShowerNight) {
                spawnCooldown = 200 + random.method_43048(400);
            } else {
                spawnCooldown = 1200 + random.method_43048(2400);
            }
        }

        // Tick cooldown and maybe spawn
        spawnCooldown--;
        // A shower trigger launches several stars at once, each taking its own free slot; when the
        // pool is full spawnStar silently drops the extra requests.
        if (spawnCooldown <= 0) {
            if (isMeteorShowerNight) {
                int toSpawn = 2 + random.method_43048(3);
                for (int i = 0; i < toSpawn; i++) {
                    spawnStar();
                }
                spawnCooldown = 200 + random.method_43048(400);
            } else {
                spawnStar();
                spawnCooldown = 2400 + random.method_43048(3600);
            }
        }

        // Update and despawn stars
        for (ShootingStar star : pool) {
            // Update runs after spawning, so a star spawned this tick already moves once before
            // its first render.
            if (star.alive) {
                star.update();
            }
        }
    }

    /**
     * Spawn a shooting star on the upper part of the sky sphere (y >= 20).
     */
    private void spawnStar() {
        ShootingStar slot = null;
        for (ShootingStar star : pool) {
            if (!star.alive) {
                slot = star;
                break;
            }
        }
        // No free slot means the spawn is skipped; the caller has already scheduled the next
        // cooldown either way.
        if (slot == null) return;

        // Generate random position on sky sphere, rejecting points below y = 20
        float x, y, z;
        do {
            // Uniform distribution on sphere
            float theta = (float) Math.acos(1.0 - 2.0 * random.method_43057());
            float phi = 2f * (float) Math.PI * random.method_43057();

            x = SKY_RADIUS * (float) (Math.sin(theta) * Math.cos(phi));
            y = SKY_RADIUS * (float) Math.cos(theta);
            z = SKY_RADIUS * (float) (Math.sin(theta) * Math.sin(phi));
        } while (y < 20f);

        // Normalize to sphere position
        float nx = x / SKY_RADIUS;
        float ny = y / SKY_RADIUS;
        float nz = z / SKY_RADIUS;

        // Random trail direction tangent to sphere
        // Pick perpendicular direction: cross product of normal with a fixed axis
        float tx, ty, tz;
        // Near the poles the normal is almost parallel to the up axis and their cross product
        // would shrink toward zero, so the x axis is used instead.
        if (Math.abs(ny) < 0.99f) {
            // Cross with up (0,1,0)
            tx = -nz;
            ty = 0f;
            tz = nx;
        } else {
            // Cross with (1,0,0)
            tx = 0f;
            ty = nz;
            tz = -ny;
        }
        // Normalize tangent
        float tLen = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
        // After normalisation the tangent is a unit vector perpendicular to the normal, which the
        // rotation below relies on.
        if (tLen > 0.001f) {
            tx /= tLen; ty /= tLen; tz /= tLen;
        }

        // Rotate tangent by random amount around the surface normal
        float angle = random.method_43057() * (float) Math.PI * 2f;
        // Rotation around normal: rotate (tx, ty, tz) by angle around (nx, ny, nz)
        float t2x = ny * tz - nz * ty; // cross(normal, tangent)
        float t2y = nz * tx - nx * tz;
        float t2z = nx * ty - ny * tx;
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        // Because the tangent is perpendicular to the normal, t·cos + (n×t)·sin turns it by the
        // angle within the tangent plane while keeping unit length.
        float vx = tx * cosA + t2x * sinA;
        float vy = ty * cosA + t2y * sinA;
        float vz = tz * cosA + t2z * sinA;

        // Speed: random between 1.5 and 3.0 units per tick
        float speed = 1.5f + random.method_43057() * 1.5f;
        vx *= speed;
        vy *= speed;
        vz *= speed;

        // Lifetime is counted in ticks; with 20 ticks per second the comment's range follows.
        float maxAge = 20 + random.method_43048(40); // 1-3 seconds lifetime

        slot.spawn(x, y, z, vx, vy, vz, maxAge);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Render all active shooting stars as line trails.
     */
    public void render(class_4587 poseStack, float tickDelta) {
        // Checking visibility first skips all buffer allocation when rain would make every trail
        // invisible.
        if (!active || weatherVisibility < 0.01f) return;

        boolean anyAlive = false;
        for (ShootingStar star : pool) {
            if (star.alive) { anyAlive = true; break; }
        }
        if (!anyAlive) return;

        // Estimate vertices: pool_size * segments * 6 verts (2 triangles per segment)
        int maxVertices = POOL_SIZE * TRAIL_SEGMENTS * 6;
        int vertexSize = class_290.field_1576.getVertexSize();
        class_9799 byteBuilder = new class_9799(maxVertices * vertexSize);
        class_287 buffer = new class_287(
                byteBuilder,
                VertexFormat.class_5596.field_27379,
                class_290.field_1576
        );

        boolean hasGeometry = false;

        for (ShootingStar star : pool) {
            if (!star.alive) continue;

            // Interpolate between prev and current position
            float hx = star.prevHeadX + (star.headX - star.prevHeadX) * tickDelta;
            float hy = star.prevHeadY + (star.headY - star.prevHeadY) * tickDelta;
            float hz = star.prevHeadZ + (star.headZ - star.prevHeadZ) * tickDelta;

            float effectiveBrightness = star.brightness * weatherVisibility;
            if (effectiveBrightness < 0.01f) continue;

            // Trail direction (normalized velocity)
            float velLen = (float) Math.sqrt(star.velX * star.velX + star.velY * star.velY + star.velZ * star.velZ);
            if (velLen < 0.001f) continue;
            float dirX = star.velX / velLen;
            float dirY = star.velY / velLen;
            float dirZ = star.velZ / velLen;

            // View direction approximation: pointing from head position toward the origin
            float hLen = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
            // The head lies on a sphere centred at the origin and y stays at or above 20 at spawn,
            // so hLen is not expected to be zero here.
            float viewX = -hx / hLen;
            float viewY = -hy / hLen;
            float viewZ = -hz / hLen;

            // Cross product of trail direction and view direction for billboard width
            float crossX = dirY * viewZ - dirZ * viewY;
            float crossY = dirZ * viewX - dirX * viewZ;
            float crossZ = dirX * viewY - dirY * viewX;
            float crossLen = (float) Math.sqrt(crossX * crossX + crossY * crossY + crossZ * crossZ);
            // When the trail points straight at or away from the origin the side vector vanishes
            // and the quad would have no width, so the star is skipped for this frame.
            if (crossLen < 0.001f) continue; // viewing straight down trail
            crossX /= crossLen;
            crossY /= crossLen;
            crossZ /= crossLen;

            for (int seg = 0; seg < TRAIL_SEGMENTS; seg++) {
                float t0 = (float) seg / TRAIL_SEGMENTS;
                float t1 = (float) (seg + 1) / TRAIL_SEGMENTS;

                // Segment start and end along trail
                float p0x = hx - dirX * TRAIL_LENGTH * t0;
                float p0y = hy - dirY * TRAIL_LENGTH * t0;
                float p0z = hz - dirZ * TRAIL_LENGTH * t0;

                float p1x = hx - dirX * TRAIL_LENGTH * t1;
                float p1y = hy - dirY * TRAIL_LENGTH * t1;
                float p1z = hz - dirZ * TRAIL_LENGTH * t1;

                // Width interpolation
                float w0 = RenderHelper.lerp(TRAIL_HEAD_WIDTH, TRAIL_TAIL_WIDTH, t0);
                float w1 = RenderHelper.lerp(TRAIL_HEAD_WIDTH, TRAIL_TAIL_WIDTH, t1);

                // Brightness decays from head to tail
                float trailAlpha0 = effectiveBrightness * (1f - t0);
                float trailAlpha1 = effectiveBrightness * (1f - t1);

                // Slightly blue-white tint
                float cr0 = 1.0f * trailAlpha0;
                float cg0 = 1.0f * trailAlpha0;
                float cb0 = 0.95f * trailAlpha0;

                float cr1 = 1.0f * trailAlpha1;
                float cg1 = 1.0f * trailAlpha1;
                float cb1 = 0.95f * trailAlpha1;

                // Quad vertices: 4 corners
                // Left-0, Right-0 (at segment start)
                float l0x = p0x - crossX * w0, l0y = p0y - crossY * w0, l0z = p0z - crossZ * w0;
                float r0x = p0x + crossX * w0, r0y = p0y + crossY * w0, r0z = p0z + crossZ * w0;
                // Left-1, Right-1 (at segment end)
                float l1x = p1x - crossX * w1, l1y = p1y - crossY * w1, l1z = p1z - crossZ * w1;
                float r1x = p1x + crossX * w1, r1y = p1y + crossY * w1, r1z = p1z + crossZ * w1;

                // Triangle 1: Left0 -> Right0 -> Right1
                buffer.method_22912(l0x, l0y, l0z).method_22915(cr0, cg0, cb0, 1f);
                buffer.method_22912(r0x, r0y, r0z).method_22915(cr0, cg0, cb0, 1f);
                buffer.method_22912(r1x, r1y, r1z).method_22915(cr1, cg1, cb1, 1f);

                // Triangle 2: Left0 -> Right1 -> Left1
                buffer.method_22912(l0x, l0y, l0z).method_22915(cr0, cg0, cb0, 1f);
                buffer.method_22912(r1x, r1y, r1z).method_22915(cr1, cg1, cb1, 1f);
                buffer.method_22912(l1x, l1y, l1z).method_22915(cr1, cg1, cb1, 1f);

                hasGeometry = true;
            }
        }

        // The builder is closed on this path too, because no mesh was built and drawMesh never
        // runs.
        if (!hasGeometry) {
            byteBuilder.close();
            return;
        }

        class_9801 mesh = buffer.method_60800();
        drawMesh(mesh, KairosNightPipeline.ADDITIVE, poseStack.method_23760().method_23761());

        // Closing the byte builder comes after drawMesh, since the mesh bytes are uploaded inside
        // drawMesh.
        byteBuilder.close();
    }

    private void drawMesh(class_9801 meshData, RenderPipeline pipeline, Matrix4f modelView) {
        // The vertex count is read before meshData is closed just below, because closing ends
        // access to the built mesh.
        int vertexCount = meshData.method_60822().comp_750();
        var device = RenderSystem.getDevice();

        GpuBuffer vertexBuffer = device.createBuffer(() -> "ShootingStarSystem vertex buffer", GpuBuffer.USAGE_VERTEX,
                meshData.method_60818());
        meshData.close();

        // Apply camera-relative transform
        var mgr = KairosMod.atmosphereManager;
        // The cached camera matrix from the sky color system is preferred when the atmosphere
        // manager exists, with the render system's model-view matrix as the fallback.
        Matrix4f cameraMatrix = mgr != null
                ? mgr.getSkyColorSystem().getCachedCameraMatrix()
                : RenderSystem.getModelViewMatrix();
        // Copying into a new matrix keeps the uniform upload separate from the cached instance
        // owned by the sky color system.
        Matrix4f combined = new Matrix4f(cameraMatrix);
        var dynamicUniforms = RenderSystem.getDynamicUniforms();
        GpuBufferSlice transformSlice = dynamicUniforms.method_71106(
                combined, transformColor, transformOffset, transformExtra);

        var mc = class_310.method_1551();
        var colorTarget = mc.method_1522().method_71639();
        var depthTarget = mc.method_1522().method_71640();
        var encoder = device.createCommandEncoder();

        // No clear color or depth value is passed, so the pass draws over what is already in the
        // main color and depth targets.
        try (var renderPass = encoder.createRenderPass(
                () -> "ShootingStarSystem",
                colorTarget, OptionalInt.empty(),
                depthTarget, OptionalDouble.empty())) {

            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", transformSlice);
            renderPass.setVertexBuffer(0, vertexBuffer);
            renderPass.draw(0, vertexCount);
        }

        // The vertex buffer is created and closed per call, after the render pass has ended.
        vertexBuffer.close();
    }
}
