package net.fabricmc.loader.impl;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for the Mixin weaving that the loader runs at start. No Mixin service can run here, so
 * the stand-in vanilla methods call this class where the real Mixin would have woven a handler in.
 * The handlers are found in the mixin classes that the mods' mixins files list, by their @Inject
 * or @WrapOperation annotation. @Mixin itself stays in the class file only, but intermediary method
 * names are unique across the game, so the targeted method's name is enough to find them.
 *
 * <p>A handler runs on an instance of its mixin class, not on the vanilla object: {@code this}
 * inside a handler is the mixin, so a handler that looks at its own class never sees the target.
 */
public final class MixinHandlers {
    private record Handler(Object mixin, Method method) {
        Object call(Object... args) {
            try {
                return method.invoke(mixin, args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<Handler> handlers;

    private MixinHandlers() {}

    /**
     * Runs the @Inject handlers at HEAD or TAIL of a method, each given as many of the method's
     * arguments as it takes and then its CallbackInfo. Returns true when one cancelled the method.
     */
    public static boolean inject(String method, String at, Object... args) {
        for (Handler handler : handlers()) {
            Inject inject = handler.method().getAnnotation(Inject.class);
            if (inject == null || !targets(inject.method(), method) || !has(inject.at(), at, false)) continue;
            CallbackInfo ci = new CallbackInfo(method, inject.cancellable());
            Object[] handlerArgs = Arrays.copyOf(args, handler.method().getParameterCount());
            handlerArgs[handlerArgs.length - 1] = ci;
            handler.call(handlerArgs);
            if (ci.isCancelled()) return true;
        }
        return false;
    }

    /**
     * Makes a call that a method contains through the @WrapOperation handlers of that call: the
     * receiver and arguments come first, then an Operation that goes on to the original call.
     */
    public static Object wrap(String method, String target, Operation<?> original, Object... args) {
        Operation<?> call = original;
        for (Handler handler : handlers()) {
            WrapOperation wrap = handler.method().getAnnotation(WrapOperation.class);
            if (wrap == null || !targets(wrap.method(), method) || !has(wrap.at(), target, true)) continue;
            Operation<?> inner = call;
            call = callArgs -> {
                Object[] handlerArgs = Arrays.copyOf(callArgs, callArgs.length + 1);
                handlerArgs[callArgs.length] = inner;
                return handler.call(handlerArgs);
            };
        }
        return call.call(args);
    }

    private static boolean targets(String[] methods, String method) {
        return Arrays.asList(methods).contains(method);
    }

    private static boolean has(At[] ats, String point, boolean invoke) {
        for (At at : ats) {
            if (invoke ? at.value().equals("INVOKE") && at.target().equals(point) : at.value().equals(point)) return true;
        }
        return false;
    }

    private static synchronized List<Handler> handlers() {
        if (handlers == null) {
            handlers = new ArrayList<>();
            for (String name : FabricLoader.getInstance().getMixinClasses()) {
                try {
                    Class<?> mixinClass = Class.forName(name);
                    Object mixin = mixinClass.getDeclaredConstructor().newInstance();
                    for (Method method : mixinClass.getDeclaredMethods()) {
                        method.setAccessible(true);
                        handlers.add(new Handler(mixin, method));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot load mixin " + name, e);
                }
            }
        }
        return handlers;
    }
}
