/*
 * Adds Kairos sky drawing to class_9975 by cancelling, wrapping or following its vanilla calls.
 * Each hook first checks KairosMod.atmosphereManager and the renderer it needs, and some also
 * check config flags and IrisCompat shader state; when a check fails the vanilla call runs
 * unchanged. Head injections cancel method_62305 and method_62306, and replace method_62302 with
 * SkyColorSystem.renderSky. Within method_62307, wrappers put glow and core around the solar disc,
 * add moon glow and ring halo after the moon, and swap the star call for Kairos stars and milky
 * way; a tail hook then draws shooting stars. Exceptions from Kairos drawing are logged, and the
 * sky, sun and star hooks fall back to the vanilla drawing.
 */
package dev.kairos.mod.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.compat.IrisCompat;
import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.sky.MilkyWayRenderer;
import dev.kairos.mod.sky.MoonEnhancer;
import dev.kairos.mod.sky.ShootingStarSystem;
import dev.kairos.mod.sky.SkyColorSystem;
import dev.kairos.mod.sky.StarRenderer;
import dev.kairos.mod.sky.SunRenderer;

import net.minecraft.class_12131;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9975;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9975.class)
public class SkyRenderingMixin {

    // === CANCEL VANILLA GEOMETRY (dark disc + sunrise overlay) ===

    @Inject(method = "method_62305", at = @At("HEAD"), cancellable = true)
    private void kairos$cancelVanillaDarkDisc(CallbackInfo ci) {
        // Any one of four conditions leaves vanilla drawing in place: sky disabled, shaders active
        // without forceEnableSkyColors, no atmosphere manager, or a missing or inactive sky
        // system. The other cancel hook and the sky hook use the same checks.
        if (!KairosConfig.sky().enabled) return;
        if (IrisCompat.areShadersActive() && !KairosConfig.foundation().forceEnableSkyColors) return;

        if (KairosMod.atmosphereManager == null) return;
        SkyColorSystem skySystem = KairosMod.atmosphereManager.getSkyColorSystem();
        if (skySystem == null || !skySystem.isActive()) return;

        // Cancelling at HEAD skips all of method_62305, so none of it is drawn while the Kairos
        // sky is active.
        ci.cancel();
    }

    @Inject(method = "method_62306", at = @At("HEAD"), cancellable = true)
    private void kairos$cancelVanillaSunriseOverlay(CallbackInfo ci) {
        if (!KairosConfig.sky().enabled) return;
        if (IrisCompat.areShadersActive() && !KairosConfig.foundation().forceEnableSkyColors) return;

        if (KairosMod.atmosphereManager == null) return;
        SkyColorSystem skySystem = KairosMod.atmosphereManager.getSkyColorSystem();
        if (skySystem == null || !skySystem.isActive()) return;

        ci.cancel();
    }

    // === RENDER CUSTOM SKY (gradient dome) ===

    @Inject(method = "method_62302", at = @At("HEAD"), cancellable = true)
    private void kairos$renderCustomSky(int packedColor, CallbackInfo ci) {
        if (!KairosConfig.sky().enabled) return;
        if (IrisCompat.areShadersActive() && !KairosConfig.foundation().forceEnableSkyColors) return;

        if (KairosMod.atmosphereManager == null) return;
        SkyColorSystem skySystem = KairosMod.atmosphereManager.getSkyColorSystem();
        if (skySystem == null || !skySystem.isActive()) return;

        // If anything in this block throws, ci.cancel() is never reached, so vanilla method_62302
        // still draws after the error is logged.
        try {
            class_310 client = class_310.method_1551();
            class_4184 camera = client.field_1773.method_19418();
            float tickDelta = client.method_61966().method_60637(true);
            // renderSky gets a new pose stack and an identity projection rather than matrices from
            // the vanilla call, and receives the camera and client alongside them.
            class_4587 poseStack = new class_4587();
            // Fresh, writable identity matrix
            Matrix4f projectionMatrix = new Matrix4f();
            skySystem.renderSky(poseStack, projectionMatrix, tickDelta, camera, client);
            ci.cancel();
        } catch (Exception e) {
            KairosMod.LOGGER.error("Kairos sky render failed, falling back to vanilla", e);
        }
    }

    // === ENHANCE SUN (atmospheric glow + hot core) ===

    /**
     * Wrap the method_62303 (solar disc) call so we can inject atmospheric glow
     * BEFORE the disc and hot core AFTER it, all within the same poseStack transform.
     */
    @WrapOperation(
        method = "method_62307",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_9975;method_62303(FLnet/minecraft/class_4587;)V")
    )
    private void kairos$enhanceSun(class_9975 instance, float brightness, class_4587 poseStack,
                                   Operation<Void> original) {
        // enhanced needs three things: enhancedSun on, shaders off or forceEnableSunRendering set,
        // and an atmosphere manager. When it is false, sunRenderer is null and only the plain disc
        // call at the end runs.
        boolean enhanced = KairosConfig.sky().enhancedSun
            && (!IrisCompat.areShadersActive() || KairosConfig.foundation().forceEnableSunRendering)
            && KairosMod.atmosphereManager != null;

        SunRenderer sunRenderer = enhanced ? KairosMod.atmosphereManager.getSunRenderer() : null;

        // Capture the sun direction even when the sun enhancements are off
        if (KairosMod.atmosphereManager != null) {
            // Captured before any drawing, from the same pose matrix the disc is drawn with, and
            // outside the enhanced check, so the sky color system receives the sun direction
            // whatever the sun flags are.
            KairosMod.atmosphereManager.getSkyColorSystem()
                .captureSunDirFromPoseMatrix(poseStack.method_23760().method_23761());
        }

        if (sunRenderer != null && sunRenderer.isActive()) {
            try {
                class_310 client = class_310.method_1551();
                float tickDelta = client.method_61966().method_60637(true);
                // Fraction of a 24000 cycle taken from method_8532: a value of 30000 gives 6000 /
                // 24000 = 0.25, the same value used when field_1687 is null.
                float sunAngle = (client.field_1687 != null)
                    ? (client.field_1687.method_8532() % 24000L) / 24000.0f
                    : 0.25f;
                // With no field_1687 there is no rain to read, so the glow is computed with
                // rainLevel 0.
                float rainLevel = (client.field_1687 != null)
                    ? client.field_1687.method_8430(tickDelta) : 0.0f;

                // Atmospheric glow goes BEFORE vanilla sun (rendered underneath)
                sunRenderer.renderAtmosphericGlow(poseStack, tickDelta, sunAngle, rainLevel);

                // Vanilla solar disc
                original.call(instance, brightness, poseStack);

                // Hot core goes AFTER vanilla disc (rendered on top)
                sunRenderer.renderHotCore(poseStack);
            } catch (Exception e) {
                KairosMod.LOGGER.error("Kairos sun render failed", e);
                // Issues the vanilla disc again after a failure, so the sun is still drawn when
                // renderAtmosphericGlow throws before the original call.
                original.call(instance, brightness, poseStack);
            }
        } else {
            original.call(instance, brightness, poseStack);
        }
    }

    // === ENHANCE MOON ===

    /**
     * After the vanilla moon renders (method_62304), draws the Kairos moon glow
     * and the moon ring halo on the same pose stack.
     */
    @WrapOperation(
        method = "method_62307",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/class_9975;method_62304(Lnet/minecraft/class_12131;FLnet/minecraft/class_4587;)V")
    )
    private void kairos$enhanceMoon(class_9975 instance, class_12131 moonPhase, float brightness, class_4587 poseStack,
                                    Operation<Void> original) {
        // The vanilla moon is drawn first and unconditionally, so the Kairos glow and halo come
        // after it and their failures cannot remove it.
        original.call(instance, moonPhase, brightness, poseStack);

        // Same gate as the sun hook, so moon glow follows enhancedSun and forceEnableSunRendering.
        boolean enhanced = KairosConfig.sky().enhancedSun
            && (!IrisCompat.areShadersActive() || KairosConfig.foundation().forceEnableSunRendering)
            && KairosMod.atmosphereManager != null;

        if (enhanced) {
            SunRenderer sunRenderer = KairosMod.atmosphereManager.getSunRenderer();
            if (sunRenderer != null && sunRenderer.isActive()) {
                try {
                    // The phase is passed by its ordinal index, so renderMoonGlow depends on the
                    // declaration order of class_12131.
                    sunRenderer.renderMoonGlow(poseStack, moonPhase.ordinal());
                } catch (Exception e) {
                    KairosMod.LOGGER.error("Kairos moon glow render failed", e);
                }
            }
        }

        // Ring + halo does not depend on enhancedSun
        if (KairosMod.atmosphereManager != null) {
            // The halo needs only an atmosphere manager and a moon enhancer; neither config nor
            // shader state is checked here.
            MoonEnhancer moonEnhancer = KairosMod.atmosphereManager.getMoonEnhancer();
            if (moonEnhancer != null) {
                try {
                    class_310 client = class_310.method_1551();
                    float rainIntensity = (client.field_1687 != null)
                        ? client.field_1687.method_8430(client.method_61966().method_60637(true)) : 0.0f;
                    moonEnhancer.renderRingHalo(poseStack, moonPhase.ordinal(), rainIntensity);
                } catch (Exception e) {
                    KairosMod.LOGGER.error("Kairos moon ring halo render failed", e);
                }
            }
        }
    }

    /**
     * Replace the vanilla star render entirely when Kairos stars are enabled.
     * Skips the original star call and renders Kairos stars + milky way instead.
     */
    @WrapOperation(
        method = "method_62307",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_9975;method_62310(FLnet/minecraft/class_4587;)V")
    )
    private void kairos$renderCustomStars(class_9975 instance, float brightness, class_4587 poseStack,
                                          Operation<Void> original) {
        if (KairosMod.atmosphereManager != null) {
            StarRenderer stars = KairosMod.atmosphereManager.getStarRenderer();
            // Returning after the Kairos draws skips the vanilla stars. The milky way is drawn
            // only on this path, after the stars, and only when its own renderer is active.
            if (stars != null && stars.isActive()) {
                try {
                    class_310 client = class_310.method_1551();
                    float tickDelta = client.method_61966().method_60637(true);
                    stars.render(poseStack, tickDelta);

                    MilkyWayRenderer milkyWay = KairosMod.atmosphereManager.getMilkyWayRenderer();
                    if (milkyWay != null && milkyWay.isActive()) {
                        milkyWay.render(poseStack, tickDelta);
                    }
                    // Skip original vanilla star call entirely
                    return;
                } catch (Exception e) {
                    // A failure in either the stars or the milky way drops through to the vanilla
                    // star call below, even if part of the Kairos stars was already drawn.
                    KairosMod.LOGGER.error("Kairos star render failed, falling back to vanilla", e);
                }
            }
        }
        // Fallback to vanilla if Kairos stars aren't active
        original.call(instance, brightness, poseStack);
    }

    // === RENDER SHOOTING STARS ===

    // Runs at TAIL with its own fresh pose stack.

    @Inject(method = "method_62307", at = @At("TAIL"))
    private void kairos$renderShootingStars(CallbackInfo ci) {
        // Only the manager and the system's isActive flag gate this hook; sky config and shader
        // checks do not apply.
        if (KairosMod.atmosphereManager == null) return;

        class_310 client = class_310.method_1551();
        float tickDelta = client.method_61966().method_60637(true);

        ShootingStarSystem system = KairosMod.atmosphereManager.getShootingStarSystem();
        if (system != null && system.isActive()) {
            try {
                // The pose stack that method_62307 used is not available at TAIL, so system.render
                // starts from a new identity stack instead.
                class_4587 shootingPoseStack = new class_4587();
                system.render(shootingPoseStack, tickDelta);
            } catch (Exception e) {
                KairosMod.LOGGER.error("Kairos shooting star render failed", e);
            }
        }
    }
}
