package com.tencent.mtt.video.export;

/**
 * The features an environment lets its players use, as bits: 1 download, 2 switch, 8 episodes and
 * next, 16 duration statistics, 32 sniff id, 64 "loading only" for proxy type 2, 128 back to full
 * screen on resume, 256 floating window, 512 local-file lister, 1024 metered-network confirmation,
 * 2048 standard full screen.
 */
public class FeatureSupport {
    private final long features;

    public FeatureSupport(long features) {
        this.features = features;
    }

    /** True when every bit of feature is supported. */
    public boolean support(long feature) {
        return (features & feature) == feature;
    }
}
