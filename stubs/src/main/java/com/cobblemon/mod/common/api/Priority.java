// Stand-in for Cobblemon's Priority: the order an ability is applied in; this mod only passes NORMAL.
package com.cobblemon.mod.common.api;

public enum Priority {
    NORMAL
}
