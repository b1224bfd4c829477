// Stand-in for Slidr (not served by any registry): how a swipe-back is started.
package com.r0adkll.slidr.model;

public class SlidrConfig {
    /** Only a swipe that starts at the left edge closes the screen. */
    public final boolean edge;

    private SlidrConfig(boolean edge) {
        this.edge = edge;
    }

    public static class Builder {
        private boolean edge;

        public Builder edge(boolean edge) {
            this.edge = edge;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(edge);
        }
    }
}
