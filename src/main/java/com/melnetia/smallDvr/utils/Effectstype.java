/*
 * Each constant holds a BaseEffects subclass. getAnimator builds a new instance of it by
 * reflection through its no-argument constructor, so two callers never share one AnimatorSet.
 */
package com.melnetia.smallDvr.utils;

/**
 * The available dialog animations; getAnimator() makes a fresh effect each time.
 */
public enum Effectstype {

    Fall(com.melnetia.smallDvr.utils.Fall.class),
    FallOut(com.melnetia.smallDvr.utils.FallOut.class);

    private final Class<? extends BaseEffects> effectsClazz;

    Effectstype(Class<? extends BaseEffects> clazz) {
        effectsClazz = clazz;
    }

    public BaseEffects getAnimator() {
        try {
            return effectsClazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Can not init animatorClazz instance", e);
        }
    }
}
