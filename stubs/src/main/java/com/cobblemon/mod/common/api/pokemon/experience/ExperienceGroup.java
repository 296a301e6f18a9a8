// Stand-in for Cobblemon's experience groups: the six main-series curves of total experience per level.
package com.cobblemon.mod.common.api.pokemon.experience;

public enum ExperienceGroup {
    ERRATIC, FAST, MEDIUM_FAST, MEDIUM_SLOW, SLOW, FLUCTUATING;

    /**
     * Total experience at the start of a level; level 1 is 0.
     */
    public int getExperience(int level) {
        if (level <= 1) {
            return 0;
        }
        long n = level;
        long cube = n * n * n;
        return (int) switch (this) {
            case ERRATIC -> n < 50 ? cube * (100 - n) / 50
                    : n < 68 ? cube * (150 - n) / 100
                    : n < 98 ? cube * ((1911 - 10 * n) / 3) / 500
                    : cube * (160 - n) / 100;
            case FAST -> 4 * cube / 5;
            case MEDIUM_FAST -> cube;
            case MEDIUM_SLOW -> 6 * cube / 5 - 15 * n * n + 100 * n - 140;
            case SLOW -> 5 * cube / 4;
            case FLUCTUATING -> n < 15 ? cube * ((n + 1) / 3 + 24) / 50
                    : n < 36 ? cube * (n + 14) / 50
                    : cube * (n / 2 + 32) / 50;
        };
    }
}
