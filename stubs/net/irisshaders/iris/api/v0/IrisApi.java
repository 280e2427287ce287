package net.irisshaders.iris.api.v0;

/** Stand-in for Iris's API: whether a shader pack is in use, which the host switches (stand-in only). */
public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return false;
    }

    public void setShaderPackInUse(boolean inUse) {
        shaderPackInUse = inUse;
    }
}
