/*
 * Gives the mod menu API a config screen factory that delegates to ConfigScreenFactory.create in
 * this package.
 */
package dev.kairos.mod.config;

import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public com.terraformersmc.modmenu.api.ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigScreenFactory::create;
    }
}
