/*
 * Simulates a tunnel whose capacity percentage fluctuates. setLimits stores a range and a
 * probability of staying at 100. adjust picks a new value, and a TunnelTask submitted to
 * BackgroundTasks calls adjust every ten seconds until reset cancels it. Each change fires a
 * "tunnel" property change, and scaleToTunnel applies the current value to the byte budgets the
 * stats classes report. Static reflection helpers also find the class bound to a generic
 * interface's type parameter.
 */
package com.xk72.throttle;

import com.xk72.util.BackgroundTasks;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Future;

public class TunnelController {

    private static long updateInterval = 10000L;

    private Random random;

    private int minTunnel;
    private int maxTunnel;
    private int probability;
    /**
     * Volatile because the background task writes it while transfer threads read it in
     * scaleToTunnel.
     */
    private volatile int tunnel;

    private Future<?> future;
    private Runnable task;
    private PropertyChangeSupport changeSupport;

    /**
     * Starting everything at 100 means full capacity and no background adjusting until setLimits
     * asks for it.
     */
    public TunnelController(PropertyChangeSupport changeSupport) {
        random = new Random();
        minTunnel = 100;
        maxTunnel = 100;
        probability = 100;
        tunnel = 100;
        task = new TunnelTask(this);
        this.changeSupport = changeSupport;
    }

    public TunnelController() {
    }

    public final void setLimits(int minTunnel, int maxTunnel, int probability) {
        this.minTunnel = minTunnel;
        this.maxTunnel = maxTunnel;
        this.probability = probability;
        // With probability 100 adjust would always choose 100, so the task is stopped and the
        // tunnel restored instead.
        if (this.probability == 100) {
            reset();
        } else {
            adjust();
            // Submits only when no task is running, so repeated calls keep one loop, which picks
            // up new limits through the shared fields.
            if (future == null || future.isDone()) {
                future = BackgroundTasks.submit(task);
            }
        }
    }

    /**
     * Cancelling with interrupt ends the TunnelTask sleep loop. A change event fires only if the
     * value was below 100.
     */
    public final void reset() {
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        if (tunnel < 100) {
            final int old = this.tunnel;
            tunnel = 100;
            changeSupport.firePropertyChange("tunnel", old, 100);
        }
    }

    final void adjust() {
        final int old = this.tunnel;
        // nextInt(100) yields 0 to 99, so with probability 70, draws 0 to 69 keep 100 and the
        // other 30 percent reduce it.
        if (random.nextInt(100) >= probability) {
            if (minTunnel >= maxTunnel) {
                tunnel = maxTunnel;
            } else {
                // The bound is inclusive. For example, min 20 and max 50 draw from nextInt(31),
                // giving 20 to 50. An empty or inverted range collapses to maxTunnel.
                tunnel = minTunnel + random.nextInt(1 + maxTunnel - minTunnel);
            }
        } else {
            tunnel = 100;
        }
        final int current = this.tunnel;
        if (old != current) {
            changeSupport.firePropertyChange("tunnel", old, current);
        }
    }

    /**
     * Multiplies before dividing to keep integer precision. For example, 1000 bytes at tunnel 50
     * gives 1000 * 50 / 100 = 500.
     */
    public final int scaleToTunnel(int bytes) {
        return bytes * tunnel / 100;
    }

    /**
     * Returns null when the resolved type is not a plain Class, such as a parameterized type or an
     * unresolved variable.
     */
    public static Class<?> findTypeArgument(Class<?> base, Class<?> baseInterface) {
        Type type = resolveTypeArgumentAt(base, baseInterface, 0);
        return type instanceof Class<?> ? (Class<?>) type : null;
    }

    public static Class<?> findTypeArgumentAt(Class<?> base, Class<?> baseInterface, int argIndex) {
        Type type = resolveTypeArgumentAt(base, baseInterface, argIndex);
        return type instanceof Class<?> ? (Class<?>) type : null;
    }

    private static Type resolveTypeArgument(Class<?> base, Class<?> baseInterface) {
        return resolveTypeArgumentAt(base, baseInterface, 0);
    }

    /**
     * Walks from base up its superclasses. At each level it records a parameterized superclass's
     * actual arguments against that superclass's type variables, and checks the directly
     * implemented interfaces for a parameterization of baseInterface. It returns null if the top
     * of the hierarchy is reached without a match.
     */
    public static Type resolveTypeArgumentAt(Class<?> base, Class<?> baseInterface, int argIndex) {
        Class cursor = base;
        Map<TypeVariable<?>, Type> typeArgumentsMap = new HashMap<TypeVariable<?>, Type>();

        while (cursor != null) {

            final Type[] interfaces = cursor.getGenericInterfaces();
            for (Type type : interfaces) {
                if (type instanceof ParameterizedType) {
                    final ParameterizedType t = (ParameterizedType) type;
                    if (t.getRawType().equals(baseInterface)) {
                        // An argIndex past the declared arguments throws
                        // ArrayIndexOutOfBoundsException.
                        Type ret = t.getActualTypeArguments()[argIndex];
                        // follow type variables bound further down the hierarchy
                        while (ret instanceof TypeVariable<?>) {
                            // A variable missing from the map yields null, which ends the loop and
                            // is returned.
                            ret = typeArgumentsMap.get(ret);
                        }
                        return ret;
                    }
                }
            }

            final Class superclass = cursor.getSuperclass();
            if (superclass != null) {
                final Type type = cursor.getGenericSuperclass();
                if (type instanceof ParameterizedType) {
                    final Type[] actualTypeArgs = ((ParameterizedType) type).getActualTypeArguments();
                    final TypeVariable<?>[] typeParams = superclass.getTypeParameters();
                    for (int i = 0; i < actualTypeArgs.length; i++) {
                        typeArgumentsMap.put(typeParams[i], actualTypeArgs[i]);

                    }
                }
            }
            cursor = superclass;
        }
        return null;
    }
}
