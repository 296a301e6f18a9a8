// Stand-in for Blaze3D's PoseStack: nothing is drawn, so no transform is kept.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void scale(float x, float y, float z) {
    }

    public void translate(float x, float y, float z) {
    }
}
