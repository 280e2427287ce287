/*
 * Contract for parts that take a fresh AtmosphereState each tick and report whether they are
 * active.
 */
package dev.kairos.mod.core;

public interface AtmosphereSubsystem {
    void tick(AtmosphereState state);
    boolean isActive();
}
